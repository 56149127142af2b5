package com.teltario.sbinlibs.compound_control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

import com.teltario.sbinlibs.R;

// A radio button drawn as its background with its text in the middle: RadioTextColor_n when not checked, RadioTextColor_d when checked.
public class TextRadioButton extends RadioButton
{
	public TextRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray m_Attrs = context.obtainStyledAttributes(attrs, R.styleable.TextRadioButton);
		String strText = m_Attrs.getString(R.styleable.TextRadioButton_RadioText);
		// 0 when unset, which keeps the theme's text size.
		int iTextSize = m_Attrs.getDimensionPixelSize(R.styleable.TextRadioButton_RadioTextSize, 0);
		int iTextColor_n = m_Attrs.getColor(R.styleable.TextRadioButton_RadioTextColor_n, getCurrentTextColor());
		// Defaults to the unchecked colour, so without RadioTextColor_d the text colour does not
		// change when checked.
		int iTextColor_d = m_Attrs.getColor(R.styleable.TextRadioButton_RadioTextColor_d, iTextColor_n);
		int iBackResID = m_Attrs.getResourceId(R.styleable.TextRadioButton_BackResource, 0);
		m_Attrs.recycle();
		
		setButtonDrawable(null); // No radio circle: the background and the text show the state
		setGravity(Gravity.CENTER);
		if (iBackResID != 0)
			setBackgroundResource(iBackResID);
		if (iTextSize > 0)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		// The first matching state set wins, so the checked entry must come before the empty
		// catch-all.
		setTextColor(new ColorStateList(new int[][]{ {android.R.attr.state_checked}, {} }, new int[]{ iTextColor_d, iTextColor_n }));
		if (strText != null)
			setRadioText(strText);
	}
	
	public void setRadioText(String strText)
	{
		setText(strText);
	}
}
