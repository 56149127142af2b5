/*
 * Spinner that forwards every constructor to the framework's and adds only a log line when it is
 * detached from its window.
 */
package com.example.mymedia.ui.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.example.mymedia.globalFunction.GlobalFunction;

public class mySpinner extends Spinner 
{
	public mySpinner( Context context )
	{
		super( context );
	}
	
	public mySpinner(Context context, 
					 AttributeSet attrs, 
					 int defStyle,
					 int mode) 
	{
		super(context, attrs, defStyle, mode);
	}

	public mySpinner(Context context, int mode) 
	{
		super(context, mode);
	}

	public mySpinner(Context context, 
					 AttributeSet attrs,
					 int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public mySpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The log is written before super is called, so the entry appears before the framework's
		// detach handling runs.
		GlobalFunction.getInstance().Log( "[mySpinner-onDetachedFromWindow]" );
		super.onDetachedFromWindow();
	}
}
