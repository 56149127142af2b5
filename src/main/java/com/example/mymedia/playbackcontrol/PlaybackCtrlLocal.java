/*
 * Plays media on the local device: audio and video go through one MediaPlayer, while images are
 * queued, loaded on a worker thread by an image loader, and timed by a slide-show timer.
 * Initialize must run before anything else, because it creates the player, the progress and image
 * threads, the timer, the volume observer and the loader; Destroy tears them down. One status
 * value (stop, preparing, playing, pause) decides what Play, Pause and Stop do, and ChangeStatus
 * reports every change of it to the playback listener. Player callbacks, both threads and the
 * timer all call that listener while holding one shared lock. A flag that is set when preparing or
 * seeking completes, and cleared by stop, seek and unbind, switches the once-a-second progress
 * polling on and off.
 */
package com.example.mymedia.playbackcontrol;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;

import com.teltario.sbinlibs.synchonizeItem.SynchonizeIntEx;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderBase;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;

import java.io.File;
import java.util.LinkedList;

public class PlaybackCtrlLocal extends PlaybackCtrlBase
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, 
					MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
					MediaPlayer.OnVideoSizeChangedListener, ThreadCtrlBase.ThreadRunListener, ImageLoaderBase.ImgLoaderListener, 
					PlaybackCtrlLocalVolume.LocalVolumeListener, TimerControl.TriggerListener {

	/**
	 * Thread IDs passed to ThreadCtrlBase; ThreadRun switches on them to choose which loop body to
	 * run, so the two values must differ.
	 */
	private final static int iTH_UpdateProgress = 0x1001;
	private final static int iTH_PlayImage = 0x1002;
	
	/**
	 * Static, so every instance of this class shares one player; every call on it here is made
	 * while holding objLockMediaPlayer.
	 */
	private static MediaPlayer myMediaPlayer = null;
	
	private Object objLockMediaPlayer = new Object();
	/**
	 * Held while calling the playback listener, so that callbacks coming from the player, the
	 * worker threads and the timer reach it one at a time.
	 */
	private Object objLockPbListener = new Object();
		
	private int iStatusCurrent = PlaybackCtrlDefine.STATUS_STOP;
	
	private ThreadCtrlBase mTH_UpdateProgress = null;
	private ThreadCtrlBase mTH_PlayImage = null;
	/**
	 * FIFO of image URIs; PlayNewMedia appends to it and the image thread takes one URI per pass.
	 */
	private LinkedList<String> listPlayImageQueue = null;
	
	/**
	 * When 1, the progress thread polls the position. onPrepared, onSeekComplete and Bind (while
	 * playing or paused) set it; Stop, Seek, Unbind and onCompletion clear it.
	 */
	private SynchonizeIntEx syncintIsUpdateProgress = new SynchonizeIntEx(0); 
		
	private PlaybackCtrlImgLoader m_ImgLoader = null; 
	
	// Volume
	private PlaybackCtrlLocalVolume m_LocalVolumeCtrl = null;
	
	// Timer
	private TimerControl m_SlideShowTimer = null;
	/**
	 * RESTART and STOP clear the accumulated slide time, while CONTINUE and PAUSE keep it, so a
	 * paused slide resumes with the time it had left.
	 */
	private final int STARTTYPE_RESTART = 1, STARTTYPE_CONTINUE = 2;
	private final int STOPTYPE_STOP = 1, STOPTYPE_PAUSE = 2;
	private int iIDSlideShowTmr = 1;
	private Object objLockSlideTime = new Object();
	/**
	 * lLastCulmulativeTime is the wall-clock ms of the last start or tick, with 0 meaning not
	 * counting; lCumulativePlayTime is the ms the slide has been shown. Both are guarded by
	 * objLockSlideTime.
	 */
	private long lLastCulmulativeTime = 0, lCumulativePlayTime = 0;
	/**
	 * The last values sent, used to suppress duplicates; iLastProgress starts at -1 so that the
	 * first poll, even at second 0, is reported.
	 */
	private int iLastPercent = 0, iLastProgress = -1;
	
	public PlaybackCtrlLocal(Service m_Service, int iID) {
		super(m_Service, iID);
	}

	/**
	 * The listener is told OnPlaybackReady at the end, and only if it was set before this call.
	 */
	@Override
	public void Initialize() {
		// mediaplayer
		InitializePlayer();
		
		// slide show
		int iSlideTmrPeriod = 800;
		// Trigger measures real elapsed time on each tick, so the period only decides how often
		// slide progress and the 5000 ms limit are checked; it does not set how long a slide is
		// shown.
		m_SlideShowTimer = new TimerControl(); 
		m_SlideShowTimer.SetTriggerType(iIDSlideShowTmr);
		m_SlideShowTimer.setTriggerListener(this);
		m_SlideShowTimer.SetFirstDelaySec(iSlideTmrPeriod);
		m_SlideShowTimer.SetTimerPeriod(iSlideTmrPeriod);
		
		// volume
		m_LocalVolumeCtrl = new PlaybackCtrlLocalVolume(m_Service.getApplicationContext(), new Handler(), this);
	    // Registered on all of Settings.System, including descendants, so that volume changes made
	    // outside this class reach m_LocalVolumeCtrl; Destroy unregisters it.
	    m_Service.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, m_LocalVolumeCtrl);
	    
	    // image loader
	    ImageLoaderInfo m_ImageLoaderInfo = new ImageLoaderInfo();
	    // 10 MiB disk cache and no memory cache.
	    m_ImageLoaderInfo.iDiskCacheSize = 10 * 1024 * 1024;
	    m_ImageLoaderInfo.iMemoryCacheSize = 0;
	    m_ImageLoaderInfo.strCacheFolder = GlobalFunction.getInstance().GetImageCacheFolder() + "PlaybackCtrlLocal" + File.separator;
	    m_ImageLoaderInfo.strImageTempFile = m_ImageLoaderInfo.strCacheFolder + "ImgTemp.jpg";
	    m_ImgLoader = new PlaybackCtrlImgLoader(GlobalData.getInstance().GetMainActivity(), m_ImageLoaderInfo);
	    m_ImgLoader.SetImgLoaderListener(this);
	    
	    // notify to playback list if initialize is ok
	    if (m_PlaybackListener != null) {
		    m_PlaybackListener.OnPlaybackReady(iID);
	    }
	    
	}

	@Override
	public void Bind() {
		// Turns polling back on when media is loaded and resends the current status, so a newly
		// attached listener sees the present state.
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				if (iStatusCurrent == PlaybackCtrlDefine.STATUS_PALYING || iStatusCurrent == PlaybackCtrlDefine.STATUS_PAUSE) {
					syncintIsUpdateProgress.SetValue(1);
				}
				// Refresh playback status
				m_PlaybackListener.OnStatusChanged(iStatusCurrent);
			}
		}
	}
	@Override
	public void Unbind() {
		// Progress updates stop. Audio keeps playing with nothing bound, but video and image
		// playback are stopped.
		syncintIsUpdateProgress.SetValue(0);
		if (m_MediaInfo == null) {
			// do nothing
		}
		else if (m_MediaInfo.iMediaType != MediaItem.MEDIATYPE_AUDIO) {
			Stop(); 
		}
	}
	@Override
	public void Destroy() {
		if (m_ImgLoader != null) { m_ImgLoader.Destroy(); }
		StopSlideShowTmr(STOPTYPE_STOP);
		m_Service.getApplicationContext().getContentResolver().unregisterContentObserver(m_LocalVolumeCtrl);
		DestroyPlayer();
	}
	
	@Override
	public void SetPlayToDevice(DeviceItemBase m_DevicePlayto) {
		super.SetPlayToDevice(m_DevicePlayto);
		// Pushes the current mute state and volume to the listener for the new target.
		if (this.m_DevicePlayto != null) {
			GetMute();
			GetVolume();
		}
	}
	
	@Override
	public int GetStatus() {
		return iStatusCurrent;
	}
	
	@Override
	public void PlayNewMedia(PlaybackMediaInfo m_MediaInfo) {
		try {
			// Stops whatever was playing before the status moves to PREPARING. Images then finish
			// in the image thread; other media finish in onPrepared or onError.
			Stop();
			
			ChangeStatus(PlaybackCtrlDefine.STATUS_PREPARING);
			
			this.m_MediaInfo = (PlaybackMediaInfo)m_MediaInfo.clone();
			
			if (this.m_MediaInfo.iMediaType == MediaItem.MEDIATYPE_IMAGE) {
				// 加入显示队列中进行显示处理
				synchronized (listPlayImageQueue) {
					listPlayImageQueue.add(this.m_MediaInfo.strUri);
				}
			}
			else {
				synchronized (objLockMediaPlayer) {
					// reset returns the player to the idle state, so setDataSource is legal
					// whatever state the previous media left it in.
					myMediaPlayer.reset();
					myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					myMediaPlayer.setDataSource(m_MediaInfo.strUri);
					myMediaPlayer.setDisplay(m_MediaInfo.sholderPlayback);
					// Returns at once; playback starts in onPrepared, and a failure arrives in
					// onError while the status is still PREPARING.
					myMediaPlayer.prepareAsync();
				}
			}
		} catch (Exception e) {
			// The media was refused (a missing or unreadable file): reported as the player reports
			// an error, from the main looper, so the listener's next item does not start in here,
			// and only while no other media was given since.
			final PlaybackMediaInfo m_RefusedMediaInfo = this.m_MediaInfo;
			new Handler(m_Service.getMainLooper()).post(new Runnable() {
				public void run() {
					if (PlaybackCtrlLocal.this.m_MediaInfo == m_RefusedMediaInfo) {
						onError(myMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	@Override
	public void Play() {
		// From STOP the listener is asked to replay its current item; from PAUSE playback resumes
		// here; PREPARING and PLAYING are left unchanged.
		if (iStatusCurrent == PlaybackCtrlDefine.STATUS_STOP) {
			synchronized (objLockPbListener) {
				if (m_PlaybackListener != null) {
					m_PlaybackListener.OnPlayCurrent();
				}
			}
		}
		else if (iStatusCurrent == PlaybackCtrlDefine.STATUS_PAUSE ) {
			if (m_MediaInfo.iMediaType == MediaItem.MEDIATYPE_IMAGE) {
				// CONTINUE keeps the slide's accumulated time, so only the rest of its 5000 ms
				// remains.
				StartSlideShowTmr(STARTTYPE_CONTINUE);
			}
			else {
				synchronized (objLockMediaPlayer) {
					myMediaPlayer.start();
				}				
			}
			ChangeStatus(PlaybackCtrlDefine.STATUS_PALYING);
		}
	}

	@Override
	public void Pause() {
		// Has effect only while PLAYING; otherwise nothing is paused and no status is sent.
		if (iStatusCurrent == PlaybackCtrlDefine.STATUS_PALYING) {
			if (m_MediaInfo.iMediaType == MediaItem.MEDIATYPE_IMAGE) {
				StopSlideShowTmr(STOPTYPE_PAUSE);
			}
			else {
				synchronized (objLockMediaPlayer) {
					myMediaPlayer.pause();
				}
			}
			ChangeStatus(PlaybackCtrlDefine.STATUS_PAUSE);
		}
	}

	@Override
	public void Stop() {
		// Polling is switched off even when the status is already STOP.
		syncintIsUpdateProgress.SetValue(0);
		if (iStatusCurrent != PlaybackCtrlDefine.STATUS_STOP) {
			if (m_MediaInfo.iMediaType == MediaItem.MEDIATYPE_IMAGE) {
				StopSlideShowTmr(STOPTYPE_STOP);
			}
			else {
				synchronized (objLockMediaPlayer) {
					myMediaPlayer.stop();
					// After stop, reset puts the player back in idle, ready for the next
					// setDataSource.
					myMediaPlayer.reset();
				}				
			}
			ChangeStatus(PlaybackCtrlDefine.STATUS_STOP);
		}
	}
	
	@Override
	public void Seek(int iSecond) {
		// Polling stays off until onSeekComplete turns it back on. Seconds are converted to ms;
		// e.g. Seek(90) seeks to 90000.
		syncintIsUpdateProgress.SetValue(0);
		synchronized (objLockMediaPlayer) {
			int iMillisecond = (iSecond * 1000);
			myMediaPlayer.seekTo(iMillisecond);
		}
	}
	
	@Override
	public void GetVolume() {
        // The result goes to the listener rather than being returned.
        AudioManager am = (AudioManager) m_Service.getSystemService(Context.AUDIO_SERVICE);
		int iVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnVolumeChanged(iVolume);
			}	
		}
	}
	@Override
	public void SetVolume(int iVolume) {
        AudioManager am = (AudioManager) m_Service.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: no volume panel is shown and no sound is played.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, 0);
	}
	
	@Override
	public void GetMute() {
		// Mute is inferred only from the music stream volume being 0.
		AudioManager am = (AudioManager) m_Service.getSystemService(Context.AUDIO_SERVICE);
		int iVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				if (iVolume == 0) {
					m_PlaybackListener.OnMuteChanged(true);
				}	
				else {
					m_PlaybackListener.OnMuteChanged(false);
				}	
			}
		}
	}
	@Override
	public void SetMute(boolean bIsMute) {
        AudioManager am = (AudioManager) m_Service.getSystemService(Context.AUDIO_SERVICE);
        // The requested state is reported at once, without waiting for the volume observer.
        am.setStreamMute(AudioManager.STREAM_MUSIC, bIsMute);

		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnMuteChanged(bIsMute);
			}	
		}
	}	
	
	private void ChangeStatus(int iStatus) {
		
		// Only a real change notifies the listener, so repeated Stop calls report STOP once.
		if (iStatusCurrent != iStatus) {
			iStatusCurrent = iStatus;
			
			synchronized (objLockPbListener) {
				if (m_PlaybackListener != null) {
					m_PlaybackListener.OnStatusChanged(iStatusCurrent);
				}					
			}
		}
	}
	
	@Override
	public void SetPlaybackListener(PlaybackListener m_PlaybackListener) {
		super.SetPlaybackListener(m_PlaybackListener);
	}

	@Override
	public void OnImageLoaded(Bitmap m_Img, ImageInfo m_ImageInfo) {
		// Same steps as the image thread takes when loadImage returns a bitmap: status PLAYING,
		// bitmap and success sent to the listener, then a fresh slide timer. With no listener,
		// nothing happens.
		GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-OnImageLoaded] Url:" + m_ImageInfo.strUrl + ", Width:" + m_Img.getWidth() + ", Height:" + m_Img.getHeight());
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				ChangeStatus(PlaybackCtrlDefine.STATUS_PALYING);
				m_PlaybackListener.OnImageLoaded(m_Img, m_ImageInfo.strUrl);
				m_PlaybackListener.OnPlayNewOk();

				// Start timer -> slide show
				StartSlideShowTmr(STARTTYPE_RESTART);
			}			
		}
	}
	@Override
	public void OnImageLoadedFailed(ImageInfo m_ImageInfo) {
		// The status returns to STOP before the failure is reported.
		ChangeStatus(PlaybackCtrlDefine.STATUS_STOP);
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnPlayNewFailed();
			}			
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		syncintIsUpdateProgress.SetValue(0);
		// Stop resets the player and sets STOP before the listener hears of completion, so the
		// listener can start its next item from this state.
		Stop();
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.onCompletion();
			}			
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-onPrepared]");
		
		// The player is started before the resume offset is applied; e.g. iSeekTimeSec 30 seeks to
		// 30000 ms, while 0 or less skips the seek.
		synchronized (objLockMediaPlayer) {				
			myMediaPlayer.start();
			GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-onPrepared] SeekTo :" + m_MediaInfo.iSeekTimeSec);
			int iSeekTime = (m_MediaInfo.iSeekTimeSec * 1000);
			if (iSeekTime > 0) {
				myMediaPlayer.seekTo(iSeekTime);
			}			
		}
		
		ChangeStatus(PlaybackCtrlDefine.STATUS_PALYING);
		
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnPlayNewOk();
			}				
		}

		// Polling is enabled last, after the status and success have been sent.
		syncintIsUpdateProgress.SetValue(1);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {		
		GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-onSeekComplete]");
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnSeekComplete();
			}				
		}

		syncintIsUpdateProgress.SetValue(1);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		String strLog = "[PlaybackCtrlLocal-onInfo] what:" + what + " extra:" + extra;
		GlobalFunction.getInstance().Log(strLog);
				
		// Returning false means the info was not handled; it is only logged.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {	
		// Only a changed percentage is forwarded.
		if (iLastPercent != percent) {
			iLastPercent = percent;
			synchronized (objLockPbListener) {
				if (m_PlaybackListener != null) {
					m_PlaybackListener.OnBufferingUpdate(percent);
				}
			}
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		String strLog = "[PlaybackCtrlLocal-onError] what:" + what + " extra:" + extra;
		GlobalFunction.getInstance().Log(strLog);
		
		// Only a failure while preparing is reported as a failed new item; errors at other times
		// are just logged. Returning true marks the error as handled, so MediaPlayer does not also
		// call onCompletion.
		if (iStatusCurrent == PlaybackCtrlDefine.STATUS_PREPARING) {
			ChangeStatus(PlaybackCtrlDefine.STATUS_STOP);			
			synchronized (objLockPbListener) {
				if (m_PlaybackListener != null) {
					m_PlaybackListener.OnPlayNewFailed();
				}				
			}
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes, which MediaPlayer gives while the size is unknown or there is no video, are
		// ignored.
		if (width > 0 && height > 0 && m_PlaybackListener != null) {
			m_PlaybackListener.OnVideoSizeChanged(width, height);
		}
	}
	
	private void InitializePlayer() {

		// Destroys any previous player and threads first, so calling this again replaces them.
		DestroyPlayer();
		
		synchronized (objLockMediaPlayer) {
			myMediaPlayer = new MediaPlayer();

			myMediaPlayer.setOnPreparedListener(this);
			myMediaPlayer.setOnCompletionListener(this);
			myMediaPlayer.setOnErrorListener(this);		
			myMediaPlayer.setOnBufferingUpdateListener(this);	
			myMediaPlayer.setOnInfoListener(this);
			myMediaPlayer.setOnSeekCompleteListener(this);
			myMediaPlayer.setOnVideoSizeChangedListener(this);
		}
		
		ChangeStatus(PlaybackCtrlDefine.STATUS_STOP);
		
		// ThreadRun does one pass per call and sleeps at its end: 1000 for progress, 100 for
		// images.
		mTH_UpdateProgress = new ThreadCtrlBase(iTH_UpdateProgress, this, false);
		mTH_UpdateProgress.startThread();
		
		// The queue has to exist before the image thread starts, because its pass locks it.
		listPlayImageQueue = new LinkedList<String>();
		mTH_PlayImage = new ThreadCtrlBase(iTH_PlayImage, this, false); 
		mTH_PlayImage.startThread();		
	}
	
	/**
	 * Each thread is stopped before the queue or player it uses is dropped. STOP is reported only
	 * if a player existed.
	 */
	private void DestroyPlayer() {
		boolean bIsNeedCallback = false;
		
		if (mTH_PlayImage != null) {
			mTH_PlayImage.stopThread();
			mTH_PlayImage = null;
		}
		
		if (listPlayImageQueue != null) {
			synchronized (listPlayImageQueue) {
				listPlayImageQueue.clear();
				listPlayImageQueue = null;
			}	
		}
		
		if (mTH_UpdateProgress != null) {
			mTH_UpdateProgress.stopThread();
			mTH_UpdateProgress = null;
		}
		
		synchronized (objLockMediaPlayer) {
			if (myMediaPlayer != null) {
				myMediaPlayer.stop();
				myMediaPlayer.release();
				myMediaPlayer = null;
 
				bIsNeedCallback = true;
			}				
		}
		
		if (bIsNeedCallback == true) {
			ChangeStatus(PlaybackCtrlDefine.STATUS_STOP);	
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Thread
	// 		- iTH_UpdateProgress
	//		- iTH_PlayImage
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void ThreadRun(int iID) {
		switch (iID) {
			case iTH_UpdateProgress:
				if (syncintIsUpdateProgress.GetValue() == 1) {
					boolean bIsNeedCallback = false;
					synchronized (objLockMediaPlayer) {				
						if (myMediaPlayer != null) {
							// Milliseconds are cut to whole seconds (61500 becomes 61), and a
							// value is reported only when the second changes.
							int iCurProgress = (myMediaPlayer.getCurrentPosition() / 1000);
							if (iLastProgress != iCurProgress) {
								iLastProgress = iCurProgress;
								bIsNeedCallback = true;
						    }
						}
					}
					// The listener is called after the player lock has been released.
					synchronized (objLockPbListener) {
						if (bIsNeedCallback == true) {
							if (m_PlaybackListener != null) {
								m_PlaybackListener.OnProgressUpdate(iLastProgress);
							}
						}								
					}
				}
				GlobalFunction.getInstance().Sleep(1000);
				break;
				
			case iTH_PlayImage:
				// An empty string means the queue held nothing in this pass.
				String strWaitPlayUri = "";
				synchronized (listPlayImageQueue) {		
					if (listPlayImageQueue.size() > 0) {
						strWaitPlayUri = listPlayImageQueue.removeFirst();
					}
				}
				if (strWaitPlayUri.compareTo("") != 0) {
					ImageInfo m_ImageInfo = new ImageInfo();
					// The image is sized to the display view when one is given; otherwise
					// ImageInfo keeps its defaults.
					if (m_MediaInfo.ivPlayback != null) { // 根据显示控件的大小
						m_ImageInfo.iHeight = m_MediaInfo.ivPlayback.getHeight();
						m_ImageInfo.iWidth = m_MediaInfo.ivPlayback.getWidth();						
					}
					m_ImageInfo.strId = strWaitPlayUri;
					m_ImageInfo.strUrl = strWaitPlayUri;
					
					Bitmap m_Img = m_ImgLoader.loadImage(m_ImageInfo);

					// A null bitmap does nothing here, and the status stays PREPARING.
					if (m_Img != null) {
						GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-ThreadRun] NoDownload Url:");
						
						synchronized (objLockPbListener) {
							if (m_PlaybackListener != null) {
								ChangeStatus(PlaybackCtrlDefine.STATUS_PALYING);
								m_PlaybackListener.OnImageLoaded(m_Img, strWaitPlayUri);
								m_PlaybackListener.OnPlayNewOk();

								// Start timer -> slide show
								StartSlideShowTmr(STARTTYPE_RESTART);
							}			
						}							
					}
				}
				GlobalFunction.getInstance().Sleep(100);
				break;
				
			default:
				break;
		}
	}

	@Override
	public void OnVolumeChanged(int iVolume) {
		GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-OnVolumeChanged] Volume:" + iVolume);
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnVolumeChanged(iVolume);
			}			
		}
	}

	@Override
	public void OnMuteChanged(boolean bMute) {
		GlobalFunction.getInstance().Log("[PlaybackCtrlLocal-OnMuteChanged] Mute:" + bMute);
		synchronized (objLockPbListener) {
			if (m_PlaybackListener != null) {
				m_PlaybackListener.OnMuteChanged(bMute);
			}			
		}
	}
	
	/**
	 * The timer is stopped before starting, so it never runs twice. The time is then stamped so
	 * the first tick measures from now.
	 */
	private void StartSlideShowTmr(int iType) {
		if (iType == STARTTYPE_RESTART) {
			StopSlideShowTmr(STOPTYPE_STOP); // Stop first
		}
		else {
			StopSlideShowTmr(STOPTYPE_PAUSE); // Stop first
		}
		
		// set curuulative time = current time
		synchronized (objLockSlideTime) {
			lLastCulmulativeTime = System.currentTimeMillis();
		}
		
		synchronized (m_SlideShowTimer) {							
			if (m_SlideShowTimer != null) {
				m_SlideShowTimer.StartTimer();
			}
		}
	}
	/**
	 * STOP clears both slide times, while PAUSE keeps lCumulativePlayTime for CONTINUE.
	 */
	private void StopSlideShowTmr(int iType) {
		if (iType == STOPTYPE_STOP) {
			synchronized (objLockSlideTime) {
				lCumulativePlayTime = 0;
				lLastCulmulativeTime = 0;
			}
		}
		
		synchronized (m_SlideShowTimer) {							
			if (m_SlideShowTimer != null) {
				m_SlideShowTimer.StopTimer();
			}
		}
	}

	@Override
	public void Trigger(int iType, int iValue) {
		if (iType == iIDSlideShowTmr) {
			synchronized (objLockSlideTime) {
				
				// Time counts only while PLAYING and after a start stamp. With ticks 800 ms apart,
				// the sums go 800 through 4800, reporting progress 0 to 4, and the seventh tick
				// (5600) reaches 5000 and ends the slide.
				if (lLastCulmulativeTime > 0 && iStatusCurrent == PlaybackCtrlDefine.STATUS_PALYING) {
					long lCurTime = System.currentTimeMillis();
					long lDiffTime = (lCurTime - lLastCulmulativeTime);
					lCumulativePlayTime += lDiffTime; // Add time
					lLastCulmulativeTime = lCurTime; // Reset cumulative time
					
					if (lCumulativePlayTime > 0) {
						synchronized (objLockPbListener) {
							if (lCumulativePlayTime >= 5000) {
								if (m_PlaybackListener != null) {
									lCumulativePlayTime = 0;
									lLastCulmulativeTime = 0;
									// Stop runs before onCompletion, so the listener already sees
									// STOP when it moves to the next item.
									Stop();
									m_PlaybackListener.onCompletion();
								}
							}
							else {
								if (m_PlaybackListener != null) {
									m_PlaybackListener.OnProgressUpdate((int)(lCumulativePlayTime / 1000));
								}
							}						
						}							
					}
				}
			}
		}
	}
	
	/**
	 * Needs Initialize first, because m_ImgLoader is null until then.
	 */
	public void RecreateImageCache() {
		m_ImgLoader.RecreateImageCache();
	}
}
