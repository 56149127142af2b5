/*
 * Caches the child views of one device row in the expandable list: type icon, title, status icon,
 * reserved button and bottom divider. Each getter looks its view up by id in the row once, keeps
 * it in a field and returns the cached view on later calls.
 */
package com.example.mymedia.ui.listviewexpanable;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;

public class ItemHolderDMS
{
	private View baseView = null;
	private ImageView ivType = null;
	private TextView tvDeviceTitle = null;
	private ImageView ivStatus = null;
	private ImageButton btnReserved = null;
	private ImageView ivBottomLine = null;
	
	/**
	 * baseView must be the inflated device row holding the elvi_ ids. A missing id leaves its
	 * field null, so that getter returns null and searches again on every call.
	 */
	public ItemHolderDMS(View baseView)
	{
		this.baseView = baseView;
		
		return;
	}

	//---------------------------------------------------------
	//public get functions:
	//---------------------------------------------------------
	public TextView getTextView_DeviceTitle()
	{
		if (tvDeviceTitle == null)
		{
			tvDeviceTitle = (TextView) baseView.findViewById(R.id.elvi_tvDeviceTitle);
		}
		
		return tvDeviceTitle;
	}
	
	public ImageView getImageView_Type()
	{
		if (ivType == null)
		{
			// The layout id here is elvi_ivDeviceType, which does not follow the getter's name. A
			// layout change must keep this id for the lookup to find the view.
			ivType = (ImageView) baseView.findViewById(R.id.elvi_ivDeviceType);
		}
		
		return ivType;
	}
	
	public ImageView getImageView_Status()
	{
		if (ivStatus == null)
		{
			// This getter looks up elvi_ivDeviceStatus, so that id must stay in the row layout for
			// the lookup to succeed.
			ivStatus = (ImageView) baseView.findViewById(R.id.elvi_ivDeviceStatus);
		}
		
		return ivStatus;
	}
	
	public ImageButton getImageButton_Reserved()
	{
		if (btnReserved == null)
		{
			btnReserved = (ImageButton) baseView.findViewById(R.id.elvi_btnReserved);
		}
		
		return btnReserved;
	}

	public ImageView getImageView_BottomLine()
	{
		if (ivBottomLine == null)
		{
			ivBottomLine = (ImageView) baseView.findViewById(R.id.elvi_ivBottomLine);
		}
		
		return ivBottomLine;
	}
}
