/*
 * Singleton of helpers that configure views the caller has already created: image, id, text,
 * colour, size, background and listener. Button helpers skip setting an id or background when it
 * is 0 or less. Listeners come in as Object and are cast to View.OnClickListener or
 * repeateButton.RepeatListener by bIsRepeate, so a listener of the wrong type throws
 * ClassCastException. CreateImage decodes a raw resource into a Bitmap and DestroyImage recycles
 * one.
 */
package com.teltario.sbinlibs.uiMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.TextRadioButton;

import java.io.IOException;
import java.io.InputStream;

public class UIMaker {
	protected static UIMaker m_instance = null;
	protected UIMaker(){
	}
	public synchronized static UIMaker getInstance() {
	    if (m_instance == null) {
	    	m_instance = new UIMaker();
	    }
	    return m_instance;
    }
	public void Destroy()
	{
	 	if (m_instance != null) 
		{
		 	m_instance =  null;
		}
	}


	public void MakeImageView(ImageView mImageView,int iID,int iResID,ImageView.ScaleType sType)
	{
		mImageView.setImageResource(iResID);		
		mImageView.setScaleType(sType);
		mImageView.setId(iID);
		
	}

	public void MakeTextView(TextView mTextView,String strText,int iID,int iTextColor,int iTextSize)
	{
		mTextView.setText(strText);
		mTextView.setTextColor(iTextColor);
		// The int overload of setTextSize takes the value in scaled pixels.
		mTextView.setTextSize(iTextSize);
		mTextView.setId(iID);
		
	}	

	/**
	 * iTextColorResID must name a colour state list resource; the button gets wrap-content size,
	 * zero padding and repeat timings of 500 then 100.
	 */
	public void MakeRepeateButton(Context mParent,Object m_Listener,repeateTextButton btn,String strText,int iID,int iResID,int iTextColorResID,int iTextSize,boolean bIsRepeate)
	{
		
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		btn.setBtnText(strText);
		
		if (iResID > 0)
		{
		    btn.setBackgroundResource(iResID);	
		}
		
    	
		btn.setTextColor(mParent.getResources().getColorStateList(iTextColorResID));
		btn.setTextSize(iTextSize);
		btn.setPadding(0, 0, 0, 0);
		
		int iRepeateFirstDelay = 500;
		int iRepeatePeriod = 100;
    	btn.SetFirstDelaySec(iRepeateFirstDelay);
    	btn.SetTimerPeriod(iRepeatePeriod);
		
		if (iID > 0)
			btn.setId(iID);
		
		// Not repeating: a click listener is set; repeating: the object must be a
		// repeateButton.RepeatListener.
		if (bIsRepeate == false)
		{
			btn.setOnClickListener((View.OnClickListener)m_Listener);	
		}
		else
		{
		    btn.setRepeatListener((repeateButton.RepeatListener)m_Listener);
		}
		 
	}
	
	/**
	 * Same setup as MakeRepeateButton without text, colour or size.
	 */
	public void MakeRepeateButton_NonText(Context mParent,Object m_Listener,repeateButton btn,int iID,int iResID,boolean bIsRepeate)
	{
		
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (iResID > 0)
		{
		    btn.setBackgroundResource(iResID);	
		}
		
    	
		
		int iRepeateFirstDelay = 500;
		int iRepeatePeriod = 100;
    	btn.SetFirstDelaySec(iRepeateFirstDelay);
    	btn.SetTimerPeriod(iRepeatePeriod);
		
		if (iID > 0)
			btn.setId(iID);
		
		if (bIsRepeate == false)
		{
			btn.setOnClickListener((View.OnClickListener)m_Listener);	
		}
		else
		{
		    btn.setRepeatListener((repeateButton.RepeatListener)m_Listener);
		}
		 
	}
	
	public void MakeImageButton(Context mParent,Object m_Listener,ImageButton btn,String strText,int iID,int iResID,int iTextColorResID,int iTextSize,boolean bIsRepeate)
	{
		
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (iResID > 0)
		{
		    // The background is cleared so only the image resource is drawn.
		    btn.setBackgroundResource(0);	
		    btn.setImageResource(iResID);
		}
		
		
		if (iID > 0)
			btn.setId(iID);
		
		// Always a click listener, whatever bIsRepeate is.
		btn.setOnClickListener((View.OnClickListener)m_Listener);	
		 
	}	
	
	public void MakeTextRadioButton(Context mParent,TextRadioButton mRadioButton,String strText,int iID,int iBackRes)
	{
		mRadioButton.setRadioText(strText);
		mRadioButton.setBackgroundResource(iBackRes);
		mRadioButton.setId(iID);
		// The Context is itself cast to the click listener, so the passed activity must implement
		// View.OnClickListener.
		mRadioButton.setOnClickListener((View.OnClickListener)mParent);           
	}
	
	
	public void MakeRadioButton(Context mParent,RadioButton mRadioButton,int iID,int iBackRes)
	{		
		mRadioButton.setBackgroundResource(iBackRes);
		mRadioButton.setId(iID);
		mRadioButton.setOnClickListener((View.OnClickListener)mParent);           
	}	 

	/**
	 * Null options decode with defaults; BitmapFactory returns null if the stream cannot be
	 * decoded, and a failure closing the stream is ignored.
	 */
	public Bitmap CreateImage(Context mParent,int iResId,BitmapFactory.Options options){
		InputStream isBuf = mParent.getResources().openRawResource(iResId);
		Bitmap mBitmap;
		if (options == null)
		{
		    mBitmap = BitmapFactory.decodeStream(isBuf);	
		}
		else
		{
		    mBitmap = BitmapFactory.decodeStream(isBuf, null, options);	
		}    	
		try { isBuf.close(); } catch (IOException e) {}
		return mBitmap;
    }
	
	public void DestroyImage(Bitmap mBitmap){

		// Frees the pixel memory; the bitmap must not be drawn afterwards.
		mBitmap.recycle();
    }
}
