/*
 * Caches the child views of one group header row. Each view is looked up by id in the row the
 * first time it is requested and reused after that, so binding the row again skips findViewById.
 */
package com.example.mymedia.ui.listviewexpanable;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;

public class GroupHolderDMS
{
	private View baseView = null;
	private ImageView ivExpandStatus = null;
	private ImageButton btnRefresh = null;
	private TextView tvGroupTitle = null;
	
	/**
	 * baseView must be the inflated group row holding the elvg_ ids. If an id is absent, the
	 * getter returns null and repeats the lookup on the next call, since null is never cached.
	 */
	public GroupHolderDMS(View baseView)
	{
		this.baseView = baseView;
		return;
	}

	//---------------------------------------------------------
	//public get functions:
	//---------------------------------------------------------
	public TextView getTextView_GroupTitle()
	{
		if (tvGroupTitle == null)
		{
			tvGroupTitle = (TextView) baseView.findViewById(R.id.elvg_tvGroupTitle);
		}
		
		return tvGroupTitle;
	}
	
	public ImageButton getButton_Refresh()
	{
		if (btnRefresh == null)
		{
			btnRefresh = (ImageButton) baseView.findViewById(R.id.elvg_btnRefresh);
		}
		
		return btnRefresh;
	}
	
	public ImageView getImageView_ExpandStatus()
	{
		if (ivExpandStatus == null)
		{
			ivExpandStatus = (ImageView) baseView.findViewById(R.id.elvg_ivExpandStatus);
		}
		
		return ivExpandStatus;
	}
}
