package com.teltario.sbinlibs.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Input bundle for DrawMultiLineText; an iMaxWidth of -1 turns wrapping off entirely.
 */
public class CDrawInfo
{
	// Draw information
	public Canvas canvas = null;
	public Paint mTextPaint = null;
	
	public String strText = "";
	public int iTextPosX = 0;
	public int iTextPosY = 0;
	
	// Information for text drawing style
	public int iMaxWidth = 100; // Maximum width to show text
	public int iMaxLines = 1; // Maximum lines for showing long text
	public boolean bIsVertialCenter = false; // Force Vertical Center, this is available only when it is multi-lines
}
