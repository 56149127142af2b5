/*
 * Caches the child views of one list row, looked up under the mainarealist ids: a playing
 * indicator, a thumbnail, and text views for title, artist, Splash, album, duration and date. Each
 * getter calls findViewById on the row's root only while its field is null, then returns the
 * stored view. ListAdapterMedia creates one holder per inflated row and keeps it in the row's tag.
 */
package com.example.mymedia.ui.listviewlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;

public class ItemHolderListMedia
{
	/**
	 * This is the row root passed to the constructor; every lookup searches under it, so it must
	 * be the inflated row view.
	 */
	private View baseView = null;
	private ImageView ivPlaying = null;
	private ImageView ivImage = null;
	
	private TextView tvTitle  = null;
	private TextView tvArtist  = null;
	private TextView tvSplash  = null;		
	private TextView tvAlbum  = null;
	private TextView tvDuration  = null;
	private TextView tvDate  = null;
	
	public ItemHolderListMedia(View baseView) 
	{
		this.baseView = baseView;
	}
	
	public ImageView getImageView_Playing()
	{
		if(ivPlaying == null)
		{
			ivPlaying = (ImageView)baseView.findViewById(R.id.mainarealist_ivPlaying);
		}
		return ivPlaying;
	}
	
	public ImageView getImageView_Image()
	{
		if(ivImage == null)
		{
			ivImage = (ImageView)baseView.findViewById(R.id.mainarealist_ivImage);
		}
		return ivImage;
	}
	
	public TextView getTextView_Title()
	{
		if(tvTitle == null)
		{
			tvTitle = (TextView)baseView.findViewById(R.id.mainarealist_tvTitle);
		}
		return tvTitle;
	}

	public TextView getTextView_Artist()
	{
		if(tvArtist == null)
		{
			tvArtist = (TextView)baseView.findViewById(R.id.mainarealist_tvArtist);
		}
		return tvArtist;
	}
	
	public TextView getTextView_Splash()
	{
		if(tvSplash == null)
		{
			tvSplash = (TextView)baseView.findViewById(R.id.mainarealist_tvSplash);
		}
		return tvSplash;
	}
	
	public TextView getTextView_Album()
	{
		if(tvAlbum == null)
		{
			tvAlbum = (TextView)baseView.findViewById(R.id.mainarealist_tvAlbum);
		}
		return tvAlbum;
	}
	
	public TextView getTextView_Duration()
	{
		if(tvDuration == null)
		{
			tvDuration = (TextView)baseView.findViewById(R.id.mainarealist_tvDuration);
		}
		return tvDuration;
	}
	
	public TextView getTextView_Date()
	{
		if(tvDate == null)
		{
			tvDate = (TextView)baseView.findViewById(R.id.mainarealist_tvDate);
		}
		return tvDate;
	}
	
}
