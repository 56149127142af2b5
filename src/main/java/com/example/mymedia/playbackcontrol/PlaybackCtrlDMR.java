/*
 * Drives a networked UPnP media renderer through the Cling control point: it binds to UPnPService,
 * then sends AVTransport and RenderingControl actions to the chosen play-to device and reports the
 * results to a playback listener. Two background threads poll the device: one asks for the
 * transport state about every 500 ms and feeds it to OnStatusChanged, and the other asks for
 * position, volume and mute about every second, or counts slide time for images. Playing new media
 * is a chain of steps. PlayNewMedia sends Stop, a stopped report sends SetAVTransportURI, its
 * success sends Play, and a later PLAYING report or a 15 s timeout ends the chain. Each flag in
 * that chain has its own lock, taken inside the listener lock. Initialize must run first because
 * it creates the timer and binds the service, and actions need upnpService, which is set only once
 * the connection reports in.
 */
package com.example.mymedia.playbackcontrol;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltario.sbinlibs.synchonizeItem.SynchonizeIntEx;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.example.mymedia.UPnPService;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.eventing.Eventing;
import com.example.mymedia.eventing.EventingXmlParser;
import com.example.mymedia.globalFunction.GlobalFunction;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

public class PlaybackCtrlDMR extends PlaybackCtrlBase
								implements ThreadCtrlBase.ThreadRunListener, TimerControl.TriggerListener, Eventing.EventingListener{
	/**
	 * Holds this instance so it can be passed to ThreadCtrlBase as the run listener for both poll
	 * threads.
	 */
	private PlaybackCtrlDMR m_This = null;
	//[Service]-----------------------------------------------------------------
	private AndroidUpnpService upnpService = null;
	//[Status]------------------------------------------------------------------
	private DeviceItemBase m_DevicePlayto = null;
	/**
	 * Guards m_DevicePlayto; FindService holds it for the whole lookup, so a device swap in
	 * SetPlayToDevice cannot happen halfway through.
	 */
	private Object objLockDevicePlayto = new Object();
	//[Thread]------------------------------------------------------------------
	private static final int iTH_GTI = 8193;
	/**
	 * Thread ids passed to ThreadCtrlBase and compared in ThreadRun to pick which poll loop body
	 * runs.
	 */
	private static final int iTH_GPI = 8194;
	/**
	 * Media type of the current item, starting at 0 until PlayNewMedia sets it; it selects the
	 * image or audio/video path in ThreadRun, GetPositionInfo and OnStatusChanged.
	 */
	private SynchonizeIntEx syncintMediaType = new SynchonizeIntEx(0);
	private ThreadCtrlBase mTH_GTI = null;
	/**
	 * Monitor that GetTransportInfo waits on until its reply or failure callback clears
	 * syncintIsDoingGTI and notifies.
	 */
	private Object objLockGTI = new Object();
	private ThreadCtrlBase mTH_GPI = null;
	private Object objLockGPI = new Object();
	//[Playback Status]---------------------------------------------------------
	private Object objLockPbListener = new Object();
	/**
	 * Last transport state seen, starting at STOP; only OnStatusChanged changes it.
	 */
	private SynchonizeIntEx syncintStatusCurrent = new SynchonizeIntEx(PlaybackCtrlDefine.STATUS_STOP);
	// Each flag has a lock of its own: a Boolean field holds the shared Boolean.TRUE or FALSE,
	// which is no lock. A thread that holds one of these with another lock took the listener
	// lock first, so no two threads wait on each other.
	private Object objLockStopAndPlay = new Object();
	/**
	 * Set by PlayNewMedia and cleared by whichever comes first, a STOP/NOMEDIA report or a failed
	 * Stop, which then sends SetAVTransportURI; clearing under the lock means only one of them
	 * sends it.
	 */
	private Boolean bIsStopAndPlay = false;
	private Object objLockPrepareNewMedia = new Object();
	/**
	 * True from just before SetAVTransportURI is sent until a PLAYING report, a failed URI call,
	 * or the timeout trigger clears it.
	 */
	private Boolean bIsPrepareNewMedia = false;
	private Object objLockSeeking = new Object();
	/**
	 * Set when a Seek is sent; the next PLAYING report outside preparation clears it and reports
	 * OnSeekComplete.
	 */
	private Boolean bIsSeeking = false;
	private Object objLockInEndHotZone = new Object();
	/**
	 * Worked out on each position poll; a STOP report that arrives while it is set is taken as the
	 * track ending and reported as onCompletion.
	 */
	private boolean bIsInEndHotZone = false;
	private Object objLockSlideTime = new Object();
	/**
	 * Wall-clock ms of the last image tick, where 0 means slide timing has not started;
	 * lCumulativePlayTime holds the ms the current image has been shown.
	 */
	private long lLastCulmulativeTime = 0;
	private long lCumulativePlayTime = 0;
	//[Timer]-------------------------------------------------------------------
	private TimerControl m_PrepPlayTimeoutTimer = null;
	/**
	 * Trigger type given to the timer and matched in Trigger.
	 */
	private int iIDPrepPlayTimeoutTmr = 1;
	//[Value]-------------------------------------------------------------------
	private SynchonizeIntEx syncintIsDoingGPI = new SynchonizeIntEx(0);
	/**
	 * Position in seconds from the previous poll, used by the end-zone check to spot a wrap back
	 * to 0.
	 */
	private int iLastProgress = 0;
	private SynchonizeIntEx syncintIsDoingGTI = new SynchonizeIntEx(0);
    // Service Connection of Cling Lib
	private ServiceConnection serviceConnectionUPnP = new ServiceConnection(){
    	@Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            synchronized(objLockPbListener){
            	if(m_PlaybackListener != null){
            		m_PlaybackListener.OnPlaybackReady(iID);
            	}
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
	//[Eventing]----------------------------------------------------------------
	private EventingXmlParser m_EventingXmlParser = new EventingXmlParser();
	//[Lifecycle]---------------------------------------------------------------
	public PlaybackCtrlDMR(Service Service, int iID){
		super(Service, iID);
		m_This = this;
	}
	
	//[Function]----------------------------------------------------------------
	@Override
	public void Initialize(){
		// Binding is asynchronous, so upnpService is still null when this returns and is set later
		// by the connection callback.
		m_Service.bindService(new Intent(m_Service, UPnPService.class),
				serviceConnectionUPnP, Context.BIND_AUTO_CREATE);
		//Start threads.
		StartDoGTI();
		StartDoGPI();		
		//Timer
		int iPrepPlayTimeout = 15 * 1000;
		m_PrepPlayTimeoutTimer = new TimerControl();
		m_PrepPlayTimeoutTimer.SetTriggerType(iIDPrepPlayTimeoutTmr);
		m_PrepPlayTimeoutTimer.setTriggerListener(this);
		m_PrepPlayTimeoutTimer.SetFirstDelaySec(iPrepPlayTimeout);
		m_PrepPlayTimeoutTimer.SetTimerPeriod(iPrepPlayTimeout);
	}

	@Override
	public void Bind() {
		// Replays the current status so a newly attached listener sees the state without waiting
		// for it to change.
		if(m_PlaybackListener != null){
			int iStatus = syncintStatusCurrent.GetValue();
			m_PlaybackListener.OnStatusChanged(iStatus);
		}
	}

	@Override
	public void Unbind() {
	}

	@Override
	public void Destroy(){
		//[Stop timer]------------------------
		StopPrepPlayTimeoutTmr();
		//[Stop threads]----------------------
		StopDoGTI();
    	StopDoGPI();
		m_Service.unbindService(serviceConnectionUPnP);
	}
	
	@Override
	public void SetPlayToDevice(DeviceItemBase deviceItem) {
		super.SetPlayToDevice(deviceItem);
		if(deviceItem != null) {
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetPlayToDevice] Device Name:" + deviceItem.GetDisplayName());
		}else {
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetPlayToDevice] Device Name:null");
		}
		
		// The base class gets the device too; this copy is what FindService reads.
		synchronized (objLockDevicePlayto) {
			m_DevicePlayto = deviceItem;
		}
	}
	
	@Override
	public int GetStatus(){
		return syncintStatusCurrent.GetValue();
	}
	private DeviceItemBase GetPlayToDevice(){
		synchronized (objLockDevicePlayto) {
			return m_DevicePlayto;	
		}
	}
	
	/**
	 * Returns null when there is no device, the device is not UPnP, or it lacks the service. Every
	 * action method skips its call on null, so nothing is sent until a UPnP device is set.
	 */
	private org.teleal.cling.model.meta.Service FindService(String strServiceType){
		org.teleal.cling.model.meta.Service rService = null;
		synchronized (objLockDevicePlayto) {
			if (null != m_DevicePlayto) {
				if (DeviceItemBase.DEVICETYPE_UPNP == m_DevicePlayto.GetDeviceType()) {
					rService = ((DeviceItemUpnp) m_DevicePlayto)
							.getDevice().findService(new UDAServiceType(strServiceType));
				}
			}			
		}
		return rService;
	}
	//[Play]--------------------------------------------------------------------
	@Override
	public void PlayNewMedia(PlaybackMediaInfo MediaInfo){
		try {
			// On CloneNotSupportedException only the stack trace is printed and m_MediaInfo keeps
			// its previous value, while the media type below is still read from MediaInfo.
			m_MediaInfo = (PlaybackMediaInfo) MediaInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		syncintMediaType.SetValue(MediaInfo.iMediaType);
		
		// Resets slide timing so a new image starts counting from zero.
		synchronized (objLockSlideTime) {
			lLastCulmulativeTime = 0;
			lCumulativePlayTime = 0;
		}
		
		// Set before Stop is sent so that the STOP report or the Stop failure finds it. For
		// example, Stop is sent, the next transport poll reports STOP, and OnStatusChanged clears
		// this flag and sends SetAVTransportURI.
		synchronized (objLockStopAndPlay) {
			bIsStopAndPlay = true;
		}
		
		Stop();
	}
	
	/**
	 * Loads m_MediaInfo's URI and metadata into the renderer; success goes on to Play, and failure
	 * ends a pending preparation with OnPlayNewFailed.
	 */
	public void SetAVTransportURI(){
		org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
		if(service_AVT != null){			
			SetAVTransportURI avtransport = new SetAVTransportURI(service_AVT, m_MediaInfo.strUri, m_MediaInfo.strMetaData) {
				@Override
				public void success(ActionInvocation invocation) {
					GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetAVTransportURI] success:");
					Play();
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetAVTransportURI] failure : " + defaultMsg);
					synchronized(objLockPbListener){
					synchronized (objLockPrepareNewMedia) {
						if(bIsPrepareNewMedia == true){
							bIsPrepareNewMedia = false;
							synchronized(objLockPbListener){
								if(m_PlaybackListener != null) {
									m_PlaybackListener.OnPlayNewFailed();
								}
							}
						}
					}				
					}
					
				}
			};
			upnpService.getControlPoint().execute(avtransport);
		}
	}
	
	@Override
	public void Play() {
		// While stopped with nothing being prepared, no action is sent; the listener is asked to
		// play its current item instead. After SetAVTransportURI succeeds the status may still be
		// STOP, but bIsPrepareNewMedia is true, so the Play action goes out.
		int iStatus = syncintStatusCurrent.GetValue();
		boolean bCurIsPrepareNewMedia = false;
		synchronized (objLockPrepareNewMedia) {
			bCurIsPrepareNewMedia = bIsPrepareNewMedia;
		}		
		if(((iStatus == PlaybackCtrlDefine.STATUS_STOP ||
			 iStatus == PlaybackCtrlDefine.STATUS_NOMEDIA)) 
			&& bCurIsPrepareNewMedia == false){
			synchronized(objLockPbListener){
				if(m_PlaybackListener != null){
					m_PlaybackListener.OnPlayCurrent();
				}
			}
		}else{
			org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
			if(service_AVT != null){
				upnpService.getControlPoint().execute(
						new Play(service_AVT) {
							@Override
							public void success(ActionInvocation invocation) {	
								GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Play] success");
								// Starts the 15 s timeout only for new media; if no PLAYING report
								// clears bIsPrepareNewMedia in time, Trigger reports the failure.
								synchronized (objLockPrepareNewMedia) {
									if(bIsPrepareNewMedia == true){
										StartPrepPlayTimeoutTmr();
									}
								}								
							}					
							@Override
							public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
								GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Play] failure : " + defaultMsg);
							}
						});
			}
		}
	}
	//[Pause]------------------------------------------------------------------
	@Override
	public void Pause() {
		// Only logs the result; the paused state reaches the listener through the next transport
		// poll.
		org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
		if(service_AVT != null){
			upnpService.getControlPoint().execute(
					new Pause(service_AVT) {
						@Override
						public void success(ActionInvocation invocation) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Pause] success:");
						}
				
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Pause] failure : " + defaultMsg);
						}
					});
		}
	}
	//[Stop]-------------------------------------------------------------------
	@Override
	public void Stop() {
		// State changes from Stop are seen through the transport poll, not here.
		org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
		if(service_AVT != null){
			upnpService.getControlPoint().execute(
					new Stop(service_AVT) {
						@Override
						public void success(ActionInvocation invocation) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Stop] success");
						}
				
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Stop] failure : " + defaultMsg);
							// A failed Stop with stop-and-play pending continues the chain at once
							// instead of waiting for a poll; it clears the flag under the same
							// lock as OnStatusChanged, so SetAVTransportURI goes out once.
							synchronized (objLockPbListener) {
							synchronized (objLockStopAndPlay) {
								if(bIsStopAndPlay == true){
									bIsStopAndPlay = false;
									synchronized (objLockPrepareNewMedia) {
										bIsPrepareNewMedia = true;
									}
									SetAVTransportURI();
								}
							}
							}
						}
					});
		}
	}
	//[Seek]-------------------------------------------------------------------
	@Override
	public void Seek(int iSecond) {
		// The seek flag is set before sending and stays set if the action fails, so the next
		// PLAYING report outside preparation still reports OnSeekComplete.
		org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
		if(service_AVT != null){
			synchronized (objLockSeeking) {
				bIsSeeking = true;
			}
			String strTime = GlobalFunction.getInstance().ConvertTimeToString(iSecond);
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Seek] Time:" + strTime);
			upnpService.getControlPoint().execute(
					new Seek(service_AVT, strTime) {						
						@Override
						public void success(ActionInvocation invocation){
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Seek] success");
						}
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-Seek] failure : " + defaultMsg);
						}
					});
		}
	}
	//[Volume]-----------------------------------------------------------------
	@Override
	public void GetVolume(){
		// Called on each audio/video position poll; the level arrives in received and goes to
		// OnVolumeChanged.
		org.teleal.cling.model.meta.Service service = FindService("RenderingControl");
		if(service != null){
			GlobalFunction.getInstance().QuickLog("[PlaybackCtrlDMR-GetVolume]");
			upnpService.getControlPoint().execute(
					new GetVolume(service){
						@Override
						public void success(ActionInvocation invocation){
							super.success(invocation);
						}
						@Override
						public void failure(ActionInvocation actionInvocation, final UpnpResponse operation, final String defaultMsg){
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-GetVolume] failure : " + defaultMsg);
						}
						@Override
						public void received(ActionInvocation actionInvocation, final int currentVolume){
							GlobalFunction.getInstance().QuickLog("[PlaybackCtrlDMR-GetVolume] received : " + currentVolume);
							if(m_PlaybackListener != null){
								m_PlaybackListener.OnVolumeChanged(currentVolume);
							}
						}
					});
		}
	}
	@Override
	public void SetVolume(final int iValue){
		// The new level reaches the listener through the next GetVolume poll.
		org.teleal.cling.model.meta.Service service = FindService("RenderingControl");
		if(service != null){
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetVolume] Volume:" + iValue);
			upnpService.getControlPoint().execute(
					new SetVolume(service, iValue) {
						@Override
						public void success(ActionInvocation invocation) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetVolume] success");
						}
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetVolume] failure : " + defaultMsg);
						}		
					});
		}
	}
	//[Mute]-------------------------------------------------------------------
	@Override
	public void GetMute(){
		// Called on each audio/video position poll; the reply goes to OnMuteChanged under the
		// listener lock.
		org.teleal.cling.model.meta.Service service = FindService("RenderingControl");
		if(service != null){
			GlobalFunction.getInstance().QuickLog("[PlaybackCtrlDMR-GetMute]");
			upnpService.getControlPoint().execute(
					new GetMute(service){
						@Override
						public void success(ActionInvocation invocation){
							super.success(invocation);
						}
						@Override
						public void failure(ActionInvocation actionInvocation, final UpnpResponse operation, final String defaultMsg){
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-GetMute] failure : " + defaultMsg);
						}
						@Override
						public void received(ActionInvocation actionInvocation, final boolean currentMute){
							GlobalFunction.getInstance().QuickLog("[PlaybackCtrlDMR-GetMute] received : " + currentMute);
							synchronized(objLockPbListener){
								if(m_PlaybackListener != null){
									m_PlaybackListener.OnMuteChanged(currentMute);
								}
							}
						}
					});
		}
	}
	@Override
	public void SetMute(boolean bMute){
		// The new state reaches the listener through the next GetMute poll.
		org.teleal.cling.model.meta.Service service = FindService("RenderingControl");
		if(service != null){
			GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetMute] Mute : " + bMute);
			upnpService.getControlPoint().execute(
					new SetMute(service, bMute) {
						@Override
						public void success(ActionInvocation invocation) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetMute] success");
							super.success(invocation);
						}
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SetMute] failure : " + defaultMsg);
						}		
					});
		}
	}
	//[PositionInfo]-----------------------------------------------------------
	public void GetPositionInfo(){
		// Blocks the calling poll thread until the reply or failure arrives, for at most 10 s, so
		// only one position request is outstanding at a time.
		org.teleal.cling.model.meta.Service service = FindService("AVTransport");
		if(service != null){
			// Set before execute so a fast reply that clears it is not overwritten afterwards.
			syncintIsDoingGPI.SetValue(1);
			upnpService.getControlPoint().execute(
					new GetPositionInfo(service) {
						@Override
						public void success(ActionInvocation invocation){
							super.success(invocation);
						}
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-GetPositionInfo] failure : " + defaultMsg);
							syncintIsDoingGPI.SetValue(0);
							GlobalFunction.getInstance().Notify(objLockGPI);
						}
						@Override
						public void received(ActionInvocation invocation, PositionInfo positionInfo) {
							String strRealTime = positionInfo.getRelTime();
							String strDuration = positionInfo.getTrackDuration();
							String strLastProgress = GlobalFunction.getInstance().ConvertTimeToString(iLastProgress);
							GlobalFunction.getInstance().QuickLog("[AVTransport-GetPositionInfo] RealTime : " + strRealTime
									+ ", Duration : " + strDuration
									+ ", LastProgress : " + strLastProgress);
							int iProgress = GlobalFunction.getInstance().ConvertTimeToSecond(strRealTime);
							int iMediaType = syncintMediaType.GetValue();
							
							if(iMediaType == MediaItem.MEDIATYPE_AUDIO ||
							   iMediaType == MediaItem.MEDIATYPE_VIDEO){
								// Track is within 3 seconds of its end (or past it / just wrapped to 0)
								synchronized (objLockInEndHotZone) {
									int iDuration = GlobalFunction.getInstance().ConvertTimeToSecond(positionInfo.getTrackDuration());
									// With a duration of 180 s: last 179 and now 0 gives |180-179|
									// = 1, so the track wrapped and is in the zone. Now 178 gives
									// 2 ≤ 3, so in the zone. Now 100 gives 80 > 3 and 100 ≤ 180,
									// so out. Now 200 is past the end, so in.
									if(iProgress == 0 && 
									   (Math.abs(iDuration - iLastProgress) <= 3 
											   || iLastProgress > iDuration)){
										bIsInEndHotZone = true;
									}else if(Math.abs(iDuration - iProgress) > 3){
										if(iProgress <= iDuration){
											bIsInEndHotZone = false;
										}else{
											bIsInEndHotZone = true;
										}										
									}else{
										bIsInEndHotZone = true;
									}
								}
							}
							
							// Saved after the end-zone check, which needs the previous value.
							if (iLastProgress != iProgress) {							
								iLastProgress = iProgress;
							}
							
							synchronized (objLockPbListener) {
								if(m_PlaybackListener != null){
									m_PlaybackListener.OnProgressUpdate(iProgress);
								}
							}
							
							// Clears the busy flag and notifies so the waiting poll thread returns
							// before the 10 s limit.
							syncintIsDoingGPI.SetValue(0);
							GlobalFunction.getInstance().Notify(objLockGPI);
						}
					});
			// A reply that lands between this check and Wait is not lost: the check is made holding
			// the lock that Notify takes, and Wait lets it go only once waiting.
			synchronized (objLockGPI) {
			if(syncintIsDoingGPI.GetValue() == 1){
				// The 10 s limit keeps the poll thread moving if no callback ever arrives.
				GlobalFunction.getInstance().Wait(objLockGPI, 10000);
			}
			}
		}
	}
	/**
	 * Image slide timing: while PLAYING, each tick adds the elapsed wall time. At 5000 ms or more
	 * it resets, sends Stop and reports onCompletion; below that it reports whole seconds. Ticks
	 * every 500 ms reaching 2300 ms report progress 2.
	 */
	public void GetPositionInfo_IMG() {
		// The listener lock comes first, as in OnStatusChanged, which takes the slide lock inside it.
		synchronized (objLockPbListener) {
		synchronized (objLockSlideTime) {
			int iStatus = syncintStatusCurrent.GetValue();
			// Nothing is counted until OnStatusChanged stamps lLastCulmulativeTime on a status
			// change for an image.
			if( lLastCulmulativeTime > 0 && 
				iStatus == PlaybackCtrlDefine.STATUS_PALYING){
				long lCurTime = System.currentTimeMillis();
				long lDiffTime = lCurTime - lLastCulmulativeTime;
				lCumulativePlayTime += lDiffTime;
				lLastCulmulativeTime = lCurTime;
				if(lCumulativePlayTime > 0){
					synchronized (objLockPbListener) {
						if(lCumulativePlayTime >= 5000){
							if(m_PlaybackListener != null){
								// Both values are zeroed before Stop, so counting resumes only
								// when a later status change stamps a new start time.
								lCumulativePlayTime = 0;
								lLastCulmulativeTime = 0;
								Stop();
								m_PlaybackListener.onCompletion();
							}
						}else{
							if(m_PlaybackListener != null){
								m_PlaybackListener.OnProgressUpdate((int)(lCumulativePlayTime / 1000));
							}
						}
					}
				}
			}
		}
		}
	}
	//[TransportInfo]----------------------------------------------------------
	public void GetTransportInfo(){
		// Blocks the poll thread the same way GetPositionInfo does; the state string is
		// upper-cased, mapped to a status code and handed to OnStatusChanged on the callback
		// thread.
		org.teleal.cling.model.meta.Service service_AVT = FindService("AVTransport");
		if(service_AVT != null){
			syncintIsDoingGTI.SetValue(1);
			upnpService.getControlPoint().execute(
					new GetTransportInfo(service_AVT){
						@Override
						public void success(ActionInvocation invocation) {
							super.success(invocation);
						}
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-GetTransportInfo] failure :" + defaultMsg);
							syncintIsDoingGTI.SetValue(0);
            				GlobalFunction.getInstance().Notify(objLockGTI);
						}
						@Override
						public void received(ActionInvocation invocation, TransportInfo transportInfo) {
							String strStatus = transportInfo.getCurrentTransportState().getValue();
							GlobalFunction.getInstance().QuickLog("[AVTransport-GetTransportInfo] received : " + strStatus);
							String strStatusUpper = strStatus.toUpperCase();
							int iStatus = PlaybackCtrlDefine.ChangeStatusToInteger(strStatusUpper);
							OnStatusChanged(iStatus);
							syncintIsDoingGTI.SetValue(0);
            				GlobalFunction.getInstance().Notify(objLockGTI);
						}
					});
			synchronized (objLockGTI) {
			if(syncintIsDoingGTI.GetValue() == 1){
				GlobalFunction.getInstance().Wait(objLockGTI, 10000);
			}
			}
		}
	}
	//[Private Method]----------------------------------------------------------
	private void OnStatusChanged(int iStatus){
		// Has two parts. The first runs only when the status differs from the stored one: it
		// stores it, tells the listener, and handles completion or the slide timer. The second
		// runs on every report and acts on the pending flags, so a flag set while the state is
		// unchanged is still handled at the next poll.
		GlobalFunction.getInstance().QuickLog("[AVTransport-OnStatusChanged] Status : " + PlaybackCtrlDefine.ChangeStatusToString(iStatus));
		synchronized(objLockPbListener){
			int iStatusCurrent = syncintStatusCurrent.GetValue();
			if(iStatusCurrent != iStatus){
				iStatusCurrent = iStatus;
				syncintStatusCurrent.SetValue(iStatusCurrent);
				if(m_PlaybackListener != null){
					m_PlaybackListener.OnStatusChanged(iStatusCurrent);
				}
				int iMediaType = syncintMediaType.GetValue();
				if(iMediaType == MediaItem.MEDIATYPE_AUDIO ||
				   iMediaType == MediaItem.MEDIATYPE_VIDEO){
					// STOP with the end zone set is reported as onCompletion; a STOP away from the
					// end zone is reported only as a status change.
					if(iStatusCurrent == PlaybackCtrlDefine.STATUS_STOP){
						synchronized (objLockInEndHotZone) {
							if(bIsInEndHotZone == true){
								bIsInEndHotZone = false;
								GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-GetTransportInfo] OnCompletion");
								if(m_PlaybackListener != null){
									m_PlaybackListener.onCompletion();
								}
							}
						}
					}
				}else if(iMediaType == MediaItem.MEDIATYPE_IMAGE){
					// Image: restart the slide timer
					synchronized (objLockSlideTime) {
						// For images every status change restarts slide timing from now.
						lLastCulmulativeTime = System.currentTimeMillis();
					}
				}
			}
			//[Process new media]---------------------------------------------
			if(iStatusCurrent == PlaybackCtrlDefine.STATUS_PALYING){
				//[Prepare new media when playing]--------------------------------
				synchronized (objLockPrepareNewMedia) {
					// A PLAYING report ends preparation: the timeout stops, the start offset is
					// sought if above 0, and OnPlayNewOk is sent.
					if(bIsPrepareNewMedia == true){
						StopPrepPlayTimeoutTmr();
						bIsPrepareNewMedia = false;
						if(m_MediaInfo.iSeekTimeSec > 0){
							Seek(m_MediaInfo.iSeekTimeSec);
						}
						if(m_PlaybackListener != null){
							m_PlaybackListener.OnPlayNewOk();
						}
						// A seek sent just now completes on a later PLAYING report, not this one.
						return;
					}
				}
				//[Signal seeking complete]--------------------------------------
				synchronized (objLockSeeking) {
					if(bIsSeeking == true){
						bIsSeeking = false;
						if(m_PlaybackListener != null){
							m_PlaybackListener.OnSeekComplete();
						}
					}
				}
				
			}else if(iStatusCurrent == PlaybackCtrlDefine.STATUS_STOP || 
					 iStatusCurrent == PlaybackCtrlDefine.STATUS_NOMEDIA){
				// STOP/NOMEDIA with stop-and-play pending continues the chain. The prepare flag is
				// set before SetAVTransportURI so that Play, called on its success, sends the
				// action rather than OnPlayCurrent.
				synchronized (objLockStopAndPlay) {
					if(bIsStopAndPlay == true){
						bIsStopAndPlay = false;						
						synchronized (objLockPrepareNewMedia) {
							bIsPrepareNewMedia = true;
						}
						SetAVTransportURI();
					}
				}
			}
		}
	}
	//[Method for the thread for getting position information]------------------
	private void StartDoGPI(){
		// Any running GPI thread is stopped before a new one is made, so only one position poll
		// thread exists.
		if(mTH_GPI != null){
			StopDoGPI();
		}	
		mTH_GPI = new ThreadCtrlBase(iTH_GPI, m_This, false);			
		mTH_GPI.startThread();
	}
	private void StopDoGPI(){
		if(mTH_GPI != null){
			mTH_GPI.stopThread();
			mTH_GPI = null;
		}
	}
	//[Method for the thread for getting transport information]------------------
	private void StartDoGTI(){
		// Any running GTI thread is stopped first, as with the position poll thread.
		if(mTH_GTI != null){
			StopDoGTI();
		}
		mTH_GTI = new ThreadCtrlBase(iTH_GTI, m_This, false);
		mTH_GTI.startThread();
	}
	private void StopDoGTI(){
		if(mTH_GTI != null){
			mTH_GTI.stopThread();
			mTH_GTI = null;
		}
	}
	//[Thread Listener]---------------------------------------------------------
	@Override
	public void ThreadRun(int iID) {
		// Each branch pads its run out to a fixed period. If an audio poll took 300 ms it sleeps
		// 700 ms; if it took 1200 ms it does not sleep.
		if(iID == iTH_GPI){
			long lBeforeTime = System.currentTimeMillis();
			int iTimeout = 0;
			// Images have no renderer position to ask for, so only the local slide timer runs,
			// twice as often, and volume and mute are not polled.
			if(syncintMediaType.GetValue() == MediaItem.MEDIATYPE_IMAGE){
				iTimeout = 500;
				GetPositionInfo_IMG();
			}else{
				iTimeout = 1000;				
				GetPositionInfo();
				GetVolume();
				GetMute();				
			}
			long lEndTime = System.currentTimeMillis();
			int iDiffTime = (int)(lEndTime - lBeforeTime);
			int iSleepTime = iTimeout - iDiffTime;
			if(iSleepTime > 0 ){
				GlobalFunction.getInstance().Sleep(iSleepTime);	
			}
			
		}else if(iID == iTH_GTI){
			// The transport state is polled every 500 ms, less the time the blocking request took.
			int iTimeout = 500;
			long lBeforeTime = System.currentTimeMillis();
			GetTransportInfo();
			long lEndTime = System.currentTimeMillis();
			int iDiffTime = (int)(lEndTime - lBeforeTime);
			int iSleepTime = iTimeout - iDiffTime;
			if(iSleepTime > 0 ){
				GlobalFunction.getInstance().Sleep(iSleepTime);	
			}
		}
	}
	//[Timer]-------------------------------------------------------------------
	private void StartPrepPlayTimeoutTmr(){
		// Needs the timer created by Initialize.
		synchronized (m_PrepPlayTimeoutTimer) {
			if (m_PrepPlayTimeoutTimer != null) {
				m_PrepPlayTimeoutTimer.StartTimer();
			}
		}
	}
	private void StopPrepPlayTimeoutTmr(){
		synchronized (m_PrepPlayTimeoutTimer) {
			if (m_PrepPlayTimeoutTimer != null) {
				m_PrepPlayTimeoutTimer.StopTimer();
			}
		}
	}
	/**
	 * If preparation is still pending when the timer fires, it is cleared, Stop is sent and the
	 * listener gets OnPlayNewFailed. This Stop does not set bIsStopAndPlay, so the STOP report
	 * after it sends no new SetAVTransportURI.
	 */
	@Override
	public void Trigger(int iType, int iValue) {
		if(iType == iIDPrepPlayTimeoutTmr){
			//If change stop after timeout, re-stop to trigger setavtransportURI again.
			StopPrepPlayTimeoutTmr();
			synchronized (objLockPbListener) {
			synchronized (objLockPrepareNewMedia) {
				if (bIsPrepareNewMedia == true) {
					bIsPrepareNewMedia = false;
					//Change stop to process setavtransporturi for next time.
					Stop(); 
					synchronized (objLockPbListener) {
						if (m_PlaybackListener != null) {
							m_PlaybackListener.OnPlayNewFailed();
						}
					}
				}				
			}
			}
		}
	}
	//[EventingListener]--------------------------------------------------------
	@Override
	public void EventingEstablished(GENASubscription sub) {}
	/**
	 * The eventing callbacks do nothing; all state comes from the poll threads.
	 */
	@Override
	public void EventingFailed(GENASubscription subscription,
			UpnpResponse responseStatus, Exception exception, String defaultMsg) {}
	@Override
	public void EventingEnded(GENASubscription sub, CancelReason reason,
			UpnpResponse response) {}
	@Override
	public void EventingEventReceived(GENASubscription sub) {}
	@Override
	public void EventingEventsMissed(GENASubscription sub,
			int numberOfMissedEvents) {}

}
