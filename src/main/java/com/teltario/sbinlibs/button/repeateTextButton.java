/*
 * Paints a text on top of the image button after ImageButton has drawn itself. The constructor
 * reads the shift and width attributes and the optional text. Each setter only updates m_DrawInfo
 * or the colour list and invalidates. onDraw lets DrawMultiLineText wrap the text within a width
 * and line count taken from the view's size, then centres it using the width breakText returns and
 * the font's ascent and descent.
 */
package com.teltario.sbinlibs.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.teltario.sbinlibs.R;
import com.teltario.sbinlibs.draw.CDrawInfo;
import com.teltario.sbinlibs.draw.DrawMultiLineText;

// A repeateButton with a text drawn in its middle (moved by textShiftX, textShiftY), wrapped to textViewWidth or to the button's width.
public class repeateTextButton extends repeateButton
{
	private DrawMultiLineText m_DrawText = new DrawMultiLineText();
	private CDrawInfo m_DrawInfo = new CDrawInfo();
	private ColorStateList m_TextColor = ColorStateList.valueOf(Color.BLACK);
	private int iTextShiftX = 0;
	private int iTextShiftY = 0;
	private int iTextViewWidth = 0;
	
	public repeateTextButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray m_Attrs = context.obtainStyledAttributes(attrs, R.styleable.repeateTextButton);
		iTextShiftX = m_Attrs.getDimensionPixelOffset(R.styleable.repeateTextButton_textShiftX, 0);
		iTextShiftY = m_Attrs.getDimensionPixelOffset(R.styleable.repeateTextButton_textShiftY, 0);
		iTextViewWidth = m_Attrs.getDimensionPixelSize(R.styleable.repeateTextButton_textViewWidth, 0);
		String strText = m_Attrs.getString(R.styleable.repeateTextButton_textContent);
		m_Attrs.recycle();
		
		// The paint must exist before setTextSize below, which sizes it.
		m_DrawInfo.mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_DrawInfo.bIsVertialCenter = true;
		setTextSize(18);
		if (strText != null)
			setBtnText(strText);
	}
	
	public void setBtnText(String strText)
	{
		m_DrawInfo.strText = strText;
		invalidate();
	}
	
	public void setTextColor(ColorStateList colors)
	{
		m_TextColor = colors;
		invalidate();
	}
	
	// In sp, as TextView.setTextSize
	public void setTextSize(int iTextSize)
	{
		// For example, 18 sp with a scaled density of 2.0 becomes 36 pixels.
		m_DrawInfo.mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iTextSize, getResources().getDisplayMetrics()));
		invalidate();
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		invalidate(); // The text colour follows the pressed state
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_DrawInfo.strText.length() == 0)
			return;
		
		Paint m_Paint = m_DrawInfo.mTextPaint;
		m_Paint.setColor(m_TextColor.getColorForState(getDrawableState(), m_TextColor.getDefaultColor()));
		m_DrawInfo.canvas = canvas;
		m_DrawInfo.iMaxWidth = (iTextViewWidth > 0) ? iTextViewWidth : getWidth();
		// As many lines as fit the height, and at least one: height 100 with font spacing 30 gives
		// 3; height 20 gives 0, which is raised to 1.
		m_DrawInfo.iMaxLines = Math.max(1, (int)(getHeight() / m_Paint.getFontSpacing()));
		int iTextWidth = m_DrawText.breakText(m_DrawInfo);
		// Width 200, text width 120 and textShiftX 5 give x = 40 + 5 = 45.
		m_DrawInfo.iTextPosX = (getWidth() - iTextWidth) / 2 + iTextShiftX;
		// ascent is negative, so this puts the baseline below the middle by half the glyph height:
		// height 100, ascent -28 and descent 7 give 50 + 10.5, truncated to 60.
		m_DrawInfo.iTextPosY = (int)(getHeight() / 2 - (m_Paint.ascent() + m_Paint.descent()) / 2) + iTextShiftY;
		m_DrawText.Draw(m_DrawInfo);
	}
}
