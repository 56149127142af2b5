/*
 * Carries what a player needs to start one item: URI, metadata, start offset in seconds, a media
 * type code and the view to render into.
 */
package com.example.mymedia.playbackcontrol;

import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.Serializable;

public class PlaybackMediaInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	public String strUri;
	public String strMetaData;
	public int    iSeekTimeSec;
	public int    iMediaType;
	public SurfaceHolder sholderPlayback;
	public ImageView ivPlayback;
	
	public PlaybackMediaInfo()   {
		strUri         = "";
		strMetaData    = "";
		iSeekTimeSec   = 0;
		iMediaType     = 0;
		sholderPlayback = null;
		ivPlayback = null;
	}
	
    /**
     * Object.clone is shallow, so a copy shares the original's SurfaceHolder and ImageView.
     */
    @Override
    public Object clone() throws CloneNotSupportedException   {
        return super.clone();
    }
	
}
