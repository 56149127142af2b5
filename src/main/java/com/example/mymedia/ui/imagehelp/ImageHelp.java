package com.example.mymedia.ui.imagehelp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageHelp
{
	protected ImageHelp()
	{
		
	}
	
	private static ImageHelp m_InsImageHelp = null;
	
	/**
	 * Created on first use; synchronized so two threads cannot each create one.
	 */
	public static synchronized ImageHelp getInstance()
	{
		if(m_InsImageHelp == null)
		{
			m_InsImageHelp = new ImageHelp();
		}
		
		return m_InsImageHelp;
	}
	
	/**
	 * Returns a new bitmap of bmpBase's size with bmpOverlay drawn over its centre; both inputs
	 * are left as they are.
	 */
	public Bitmap combineImages(Bitmap bmpBase, Bitmap bmpOverlay)
	{
		Bitmap bmpCombined = Bitmap.createBitmap(bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas m_Canvas = new Canvas(bmpCombined);
		m_Canvas.drawBitmap(bmpBase, 0, 0, null);
		// The offsets go negative when the overlay is larger, which centres and clips it. A
		// 100x100 base and a 40x40 overlay draw the overlay at (30, 30).
		m_Canvas.drawBitmap(bmpOverlay, (bmpBase.getWidth() - bmpOverlay.getWidth()) / 2,
				(bmpBase.getHeight() - bmpOverlay.getHeight()) / 2, null);
		
		return bmpCombined;
	}
}
