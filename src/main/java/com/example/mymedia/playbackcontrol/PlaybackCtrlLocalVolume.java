/*
 * Watches system settings and turns changes in the music stream volume into volume and mute
 * events, comparing each reading with the last one seen.
 */
package com.example.mymedia.playbackcontrol;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class PlaybackCtrlLocalVolume extends ContentObserver {

	protected LocalVolumeListener m_LocalVolumeListener = null;
	
	private int iPrevVolume = 0;
	private Context context = null;

	public PlaybackCtrlLocalVolume(Context context, Handler handler, LocalVolumeListener listener) {
		super(handler);
		this.context = context;
		m_LocalVolumeListener = listener;
		// Seeded with the current volume, so the first change is measured against it.
		iPrevVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		int iCurVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);		
		int iDeltaVolume = iPrevVolume - iCurVolume;
		if (iDeltaVolume != 0) {			
			if (m_LocalVolumeListener != null) {
				// Mute & Volume click event
				if (iPrevVolume == 0 || iCurVolume == 0) {
					if (iPrevVolume == 0) { // Unmuted
						m_LocalVolumeListener.OnMuteChanged(false);
					}
					else if (iCurVolume == 0) { // Mute
						m_LocalVolumeListener.OnMuteChanged(true); 
					}	
				}
				m_LocalVolumeListener.OnVolumeChanged(iCurVolume);
			}
			iPrevVolume = iCurVolume;
		}							
	}
	
	public interface LocalVolumeListener {
		public void OnVolumeChanged(int iVolume);
		public void OnMuteChanged(boolean bMute);
	}

}
