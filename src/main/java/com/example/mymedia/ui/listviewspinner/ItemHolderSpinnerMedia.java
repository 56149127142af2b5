/*
 * Adds the playing marker and the icon of a media row to the device row cache, found lazily under
 * the same root view as the inherited title and divider lines.
 */
package com.example.mymedia.ui.listviewspinner;

import android.view.View;
import android.widget.ImageView;

import com.teltario.mymedia.R;

public class ItemHolderSpinnerMedia extends ItemHolderSpinnerDevice
{
	private ImageView ivPlaying = null;
    private ImageView ivIcon = null;
    
    public ItemHolderSpinnerMedia(View baseView)
    {
    	super(baseView);
    }

    //ImageView
    public ImageView getImageView_Playing()
    {
        // If the lookup finds nothing the field stays null, so the search repeats on the next
        // call.
        if (ivPlaying == null)
        	ivPlaying = (ImageView) baseView.findViewById(R.id.spinneritem_ivPlaying);
        
        return ivPlaying;
    }
    
    
    public ImageView getImageView_Icon()
    {
        if (ivIcon == null) 
        	ivIcon = (ImageView) baseView.findViewById(R.id.spinneritem_ivIcon);
        
        return ivIcon;
    } 
    
}
