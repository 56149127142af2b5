/*
 * Caches the name, time and image views of one grid cell. Each getter looks its view up under the
 * cell's root view while its field is null, stores the result and then returns the stored view, so
 * a recycled cell skips repeated findViewById searches.
 */
package com.example.mymedia.ui.listviewgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;

public class ItemHolderGridMedia
{
	private View baseView = null;
	private ImageView ivImage = null;
	private TextView tvName  = null;
	private TextView tvTime  = null;	
		
	public ItemHolderGridMedia(View baseView) 
	{
		this.baseView = baseView;
	}
	
	public TextView getTextView_Name()
	{
		if(tvName == null)
		{
			tvName = (TextView)baseView.findViewById(R.id.mainareagrid_tvName);
		}
		return tvName;
	}
	
	public TextView getTextView_Time()
	{
		if(tvTime == null)
		{
			tvTime = (TextView)baseView.findViewById(R.id.mainareagrid_tvTime);
		}
		return tvTime;
	}	

	public ImageView getImageView_Image()
	{
		if(ivImage == null)
		{
			ivImage = (ImageView)baseView.findViewById(R.id.mainareagrid_ivImage);
		}
		return ivImage;
	}
}
