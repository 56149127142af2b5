/*
 * Holds the MediaItem given at construction and hands it back through GetMediaItem; run does
 * nothing.
 */
package com.example.mymedia.dmc;

import com.example.mymedia.datatype.MediaItem;

public class GetMediaRunnable implements Runnable
{
	private MediaItem m_MediaItem = null;
	
	public GetMediaRunnable(MediaItem content_directory_item)
	{
		m_MediaItem = content_directory_item;
	}
	
	public MediaItem GetMediaItem()
	{
		return m_MediaItem;
	}
	
	public void run() 
	{
			
	}
	

	
	
	
}
