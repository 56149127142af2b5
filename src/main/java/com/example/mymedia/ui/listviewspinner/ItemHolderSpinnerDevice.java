/*
 * Caches the child views of one inflated device spinner row, looking each up by id under the row's
 * root view on first request and returning the stored reference afterwards, so rebinding a
 * recycled row skips repeated view searches.
 */
package com.example.mymedia.ui.listviewspinner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;

public class ItemHolderSpinnerDevice
{
	/**
	 * Root of the inflated row; every lookup searches beneath it, and the media subclass uses it
	 * directly.
	 */
	protected View baseView = null;
    
    protected TextView tvTitle = null;
    protected ImageView ivLineTop = null;
    protected ImageView ivLineBottom = null;
    
    public ItemHolderSpinnerDevice(View baseView)
    {
        this.baseView = baseView;
    }

    //TextView
    public TextView getTextView_Title()
    {
        if (tvTitle == null)
            tvTitle = (TextView) baseView.findViewById(R.id.spinneritem_tvTitle);
        
        return tvTitle;
    }
    
    //ImageView
    public ImageView getImageView_LineTop()
    {
        if (ivLineTop == null) 
            ivLineTop = (ImageView) baseView.findViewById(R.id.spinneritem_ivLineTop);
        
        return ivLineTop;
    } 
    
    public ImageView getImageView_LineBottom()
    {
        if (ivLineBottom == null) 
            ivLineBottom = (ImageView) baseView.findViewById(R.id.spinneritem_ivLineBottom);
        
        return ivLineBottom;
    } 
}
