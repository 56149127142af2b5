/*
 * Runs as a bound, sticky Android service that owns the playlist store and two playback
 * controllers, one for the local player and one for UPnP renderers, and sends each transport call
 * to one of them by the type of the current play-to device. Clients bind, get the instance through
 * the binder, set a play-to device, then push a media list and start items; most dispatching calls
 * read the device type directly, so a device must be set before they are used. Controller
 * callbacks return through this class, which takes or releases CPU and Wi-Fi locks on status
 * changes, moves to the next item on failure or unhandled completion, and relays everything else
 * to one client listener. A connectivity receiver tracks the local IP and broadcasts when it
 * changes.
 */
package com.example.mymedia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.teltario.sbinlibs.fileHelp.FileHelp;
import com.teltario.sbinlibs.network.NetworkHelp;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.mediadepository.MediaDepository;
import com.example.mymedia.playbackcontrol.PlaybackCtrlBase;
import com.example.mymedia.playbackcontrol.PlaybackCtrlDMR;
import com.example.mymedia.playbackcontrol.PlaybackCtrlDefine;
import com.example.mymedia.playbackcontrol.PlaybackCtrlLocal;
import com.example.mymedia.playbackcontrol.PlaybackMediaInfo;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;

import java.util.List;

public class MediaPlaybackService extends Service 
								  implements PlaybackCtrlBase.PlaybackListener
{
	//Broadcast
	public final static String BORADCASTID_MEDIA_PLAYBACK_SERVICE = "BORADCASTID_MEDIA_PLAYBACK_SERVICE";
	/**
	 * Extra key whose int value holds one of the BORADCAST_TYPE_ constants; broadcasts sent with
	 * the BORADCASTID_MEDIA_PLAYBACK_SERVICE action are told apart by it.
	 */
	public final static String BORADCAST_EXTRAID_TYPE = "BORADCAST_EXTRAID_TYPE";
	public final static String BORADCAST_EXTRAID_NFCINFO = "BORADCAST_EXTRAID_NFCINFO";
	public final static String BORADCAST_EXTRAID_OBJID = "BORADCAST_EXTRAID_OBJID";
	public final static int BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA = 1;
	public final static int BORADCAST_TYPE_ON_GET_NFCINFO = 49;
	public final static int BORADCAST_TYPE_ON_MEDIASTORE_CHANGED = 33;
	public static final int BORADCAST_TYPE_ON_EXIT = 241;
	public static final int BORADCAST_TYPE_RESTART_SERVICE = 242;
	public static final int BORADCAST_TYPE_REBIND_SERVICE = 243;
	public static final String IP_LOCALHOST = "0.0.0.0";
	/**
	 * Held in strHostIP until the first successful address lookup; the connectivity receiver
	 * compares against it so the first address found is recorded without an IP-changed broadcast.
	 */
	public static final String IP_DEFAULT = "IP_DEFAULT";
	public static final int BORADCAST_TYPE_ON_IP_CHANGED = 17;
	
	//PlayID
	private final static int PLAYBACKID_UNKNOWN = 0;
	/**
	 * Ids passed to each controller's constructor and echoed back in OnPlaybackReady, where they
	 * set the matching ready flag.
	 */
	private final static int PLAYBACKID_LOCAL = 1;
	private final static int PLAYBACKID_DMR = 2;
	
	public interface PlaybackServiceListener
	{
	}
	protected PlaybackServiceListener m_PlaybackServiceListener = null;
	
	//CPU Wake lock
	private WifiManager.WifiLock wifiLock = null;
	/**
	 * Both locks are created in LockWakeAndWiFi and released in UnlockWakeAndWiFi; they stay null
	 * until the first playing status that needs them.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	//Playback Controller
	private PlaybackCtrlLocal m_PlaybackLocal = null;
	private PlaybackCtrlDMR m_PlaybackDMR = null;
	/**
	 * The single client listener; each controller callback is forwarded to it when set, and when
	 * it is null onCompletion advances to the next item itself.
	 */
	private PlaybackCtrlBase.PlaybackListener m_PlaybackListener = null;
		
	//Playback status
	private boolean bIsLocalReady = false;
	/**
	 * Set true by OnPlaybackReady for the matching controller id and never reset in this class;
	 * IsPlaybackReady needs both.
	 */
	private boolean bIsDMRReady = false;
	
	//Playto status
	private ArrayAdapter<DeviceItemBase> dmrListAdapter = null;
	/**
	 * Current play-to device; its type picks the controller for each transport call. Null until
	 * SetPlayToDevice is called.
	 */
	private DeviceItemBase m_DevicePlayto = null;
	/**
	 * Type of the item last started by PlayNewMedia; OnStatusChanged uses it to decide whether
	 * local playback holds the locks.
	 */
	private int iMediaType = MediaItem.MEDIATYPE_UNKNOWN;
	
	//Playing media information
	private MediaDepository	m_MediaDepository = null;
	
	//Binder interface
	private final IBinder mBinder = new MediaPlaybackServiceBinder();
	
    //UPnP Devices Container
	protected DeviceItemBase devRender = null;

    //HTTP Host IP
    private String strHostIP = IP_DEFAULT;
    
	@Override
	public void onCreate()
	{
		GlobalFunction.getInstance().Log("[MediaPlaybackService-onCreate]");	
		super.onCreate();
		
		//1.Create media depository
		m_MediaDepository = new MediaDepository();
		
		//2.Playback control
		//Local
		if(m_PlaybackLocal==null)
		{
			// The listener is set before Initialize so any callback the controller raises from
			// Initialize onward already reaches this class.
			m_PlaybackLocal = new PlaybackCtrlLocal(MediaPlaybackService.this, PLAYBACKID_LOCAL);
			m_PlaybackLocal.SetPlaybackListener(this);
			m_PlaybackLocal.Initialize();
		}
		
		//DMR
		if(m_PlaybackDMR==null)
		{
			m_PlaybackDMR = new PlaybackCtrlDMR(MediaPlaybackService.this, PLAYBACKID_DMR);
			m_PlaybackDMR.SetPlaybackListener(this);
			m_PlaybackDMR.Initialize();
		}
		
		//Other initialization
        registerReceiver(myConnectReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION)); 
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		GlobalFunction.getInstance().Log("[MediaPlaybackService-onStartCommand]");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if its process is killed; onCreate
		// then builds a fresh store and fresh controllers.
		return START_STICKY;
	} 
	
	@Override
	public void onDestroy()
	{
		// Undoes onCreate: the connectivity receiver registered there is unregistered, both
		// controllers are destroyed, and any held locks are released.
		GlobalFunction.getInstance().Log("[MediaPlaybackService-onDestroy]");	
		super.onDestroy();
		
		//Other destroy
	    unregisterReceiver(myConnectReceiver);
		
		//Playback destroy
		m_PlaybackLocal.Destroy();
		m_PlaybackDMR.Destroy();
		UnlockWakeAndWiFi();
	}
	
	//Interface
	@Override
	public IBinder onBind(Intent intent)
	{
		GlobalFunction.getInstance().Log("[MediaPlaybackService-onBind]");
		// Every bind gets the same binder, whose getService hands back this instance for direct
		// method calls.
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		GlobalFunction.getInstance().Log("[MediaPlaybackService-onUnbind]");
		return super.onUnbind(intent);
	}

	public void Bind()
	{
		// Forwards the client's bind to both controllers whatever the current device is, local
		// first; UnBind does the same for unbinding.
		m_PlaybackLocal.Bind();
		m_PlaybackDMR.Bind();
	}
	
	public void UnBind()
	{
		m_PlaybackLocal.Unbind();
		m_PlaybackDMR.Unbind();
	}
	
	public void SetPlaybackListener(PlaybackCtrlBase.PlaybackListener m_PlaybackListener)
	{
		// Replacing the listener drops the previous one; passing null makes onCompletion advance
		// to the next item on its own.
		this.m_PlaybackListener = m_PlaybackListener;
	}
	
	public void SetPlaybackServiceListener(PlaybackServiceListener m_PlaybackServiceListener)
	{
		this.m_PlaybackServiceListener = m_PlaybackServiceListener;
	}
	
	/***************************************
	* Media Storage
	* **************************************/
	public void UpdateMediaList(List <MediaItem> listMediaItem, int iBeginMediaPos)
	{
		// The store is created in onCreate; these two wrappers do nothing if it is missing.
		if(m_MediaDepository!=null)
		{
			m_MediaDepository.UpdateMediaList(listMediaItem, iBeginMediaPos);
		}
	}
	
	public void AddMediaToGallery(TnAdapterMediaBase ListAdapterGallery)
	{
		if(m_MediaDepository!=null)
		{
			m_MediaDepository.AddMediaToGallery(ListAdapterGallery);
		}
	}
	
	/************************************
	* Playback Control
	* **********************************/
	public void SetPlayToDevice(DeviceItemBase m_DevicePlayto)
	{
		//if NOT the same device, Stop current type playback
		if(this.m_DevicePlayto!=null)
		{
			// Compared with DeviceItemBase.equals; switching to a different device stops playback
			// through the old device's controller, because m_DevicePlayto still holds the old
			// device when Stop runs. Choosing the same device again keeps playing.
			if(this.m_DevicePlayto.equals(m_DevicePlayto)==false)
			{
				Stop();
			}
		}
		
		//change work state
		this.m_DevicePlayto = m_DevicePlayto;
		// Only one controller holds a device at a time: a UPnP device goes to the DMR controller
		// and any other type to the local one, and the other controller is given null. The
		// argument must be non-null because its type is read here.
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			m_PlaybackLocal.SetPlayToDevice(null);
			m_PlaybackDMR.SetPlayToDevice(m_DevicePlayto);
		}
		else
		{
			m_PlaybackLocal.SetPlayToDevice(m_DevicePlayto);
			m_PlaybackDMR.SetPlayToDevice(null);
		}
	}
	
	public int GetCurPlayToDeviceType()
	{
		// Defaults to the local player when no device has been set, unlike GetStatus and the
		// transport calls, which read the device directly.
		int iCurrendDeviceType = DeviceItemBase.DEVICETYPE_LOCAL_PLAYER;
		
		if(m_DevicePlayto!=null)
		{
			iCurrendDeviceType = m_DevicePlayto.GetDeviceType();
		}
		
		return iCurrendDeviceType;
	}
	
	public int GetStatus()
	{
		// Reads the device type without a null check, so a play-to device must be set first.
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			return m_PlaybackDMR.GetStatus();
		}
		else
		{
			return m_PlaybackLocal.GetStatus();	
		}
	}
	
	public int GetMediaPos(int iPlaySEQ, boolean bIsManual)
	{	
		// The store chooses the position; OnPlayNewFailed and onCompletion pass PLAYSEQ_NEXT with
		// bIsManual false to advance automatically.
		return m_MediaDepository.GetMediaPos(iPlaySEQ, bIsManual);
	}

	public int GetMediaPosById(String strId)
	{	
		return m_MediaDepository.GetMediaPosById(strId);
	}

	public int GetMediaCount()
	{	
		return m_MediaDepository.GetMediaNum();
	}
	
	public int GetPlayingMediaType()
	{
		// Returns MEDIATYPE_UNKNOWN when the store has no playing item.
		int iMediaType = MediaItem.MEDIATYPE_UNKNOWN;
		MediaItem m_MediaItem = m_MediaDepository.GetPlayingMediaItem();
		
		if(m_MediaItem!=null)
		{
			iMediaType = m_MediaItem.GetMediaType();
		}
		
		return iMediaType;
	}
	
	public MediaItem GetPlayingMediaItem()
	{
		return m_MediaDepository.GetPlayingMediaItem();
	}
	
	public void SetPlayingMediaItem(String strId)
	{
		m_MediaDepository.SetPlayingMediaItem(strId);
	}
	
	public void PlayNewMedia(int iMediaPos, SurfaceHolder sholderPlayback, ImageView ivPlayback)
	{
		// A negative position skips playback; otherwise the item played is the one the store
		// reports as playing, not one looked up by iMediaPos, so the store's playing item must be
		// set before this call.
		if(iMediaPos>=0)
		{
			MediaItem m_MediaItem = m_MediaDepository.GetPlayingMediaItem();
			if(m_MediaItem!=null)
			{
				String strUri = m_MediaItem.GetContentUri();
				String strMetaData = m_MediaItem.GetMetadata();
				
				//Log
				String strLog = "[MediaPlaybackService-PlayNewMedia] id:"
						+ m_MediaItem.GetId() + ", title:"
						+ m_MediaItem.toString() + ", Uri:"
						+ m_MediaItem.GetContentUri();
				GlobalFunction.getInstance().Log(strLog);
				
				//Get media type
				this.iMediaType = m_MediaItem.GetMediaType();
				
				//Playback
				String strTempUri = "";
				PlaybackMediaInfo m_MediaInfo = new PlaybackMediaInfo();
				m_MediaInfo.strMetaData = strMetaData;
				// The stored seek time is used once: it is copied into the request and reset to 0
				// on the item, so playing the same item again starts from the beginning unless a
				// new seek time is stored.
				m_MediaInfo.iSeekTimeSec = m_MediaItem.GetSeekTime();
				GlobalFunction.getInstance().Log("[MediaPlaybackService-PlayNewMedia] SeekTime :"+ m_MediaInfo.iSeekTimeSec );
				m_MediaItem.SetSeekTime(0);
				m_MediaInfo.iMediaType = this.iMediaType;
				// Surface and image view are passed on as given; the automatic advances in the
				// callbacks pass null for both.
				m_MediaInfo.ivPlayback = ivPlayback;
				m_MediaInfo.sholderPlayback = sholderPlayback;
				
				// UPnP renderers always get the content URI.
				if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
				{
					//DMR pipe
					strTempUri = strUri;
					m_MediaInfo.strUri = strTempUri;
					m_PlaybackDMR.PlayNewMedia(m_MediaInfo);
				}
				else
				{
					//Local File (Pipe)
					String strId = m_MediaItem.GetId();
					// For local playback an id that names an existing file is played from that
					// path; otherwise the content URI is used.
					if(FileHelp.getInstance().IsPathFileExist(strId))
					{
						strTempUri = strId;
					}
					else
					{
						strTempUri = strUri;
					}
					
					m_MediaInfo.strUri = strTempUri;
					m_PlaybackLocal.PlayNewMedia(m_MediaInfo);
				}
				
				//Broadcast
				Intent intent = new Intent(BORADCASTID_MEDIA_PLAYBACK_SERVICE);
				// Sent once the request is handed to a controller, whatever the outcome; success
				// and failure come back separately through OnPlayNewOk and OnPlayNewFailed.
				intent.putExtra(BORADCAST_EXTRAID_TYPE, BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA);
				sendBroadcast(intent);				
			}
		}
	}
	
	public void Play()
	{
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.Play();
		}
		else
		{
			//Local
			m_PlaybackLocal.Play();
		}
	}
	
	public void Pause()
	{
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.Pause();
		}
		else
		{
			//Local
			m_PlaybackLocal.Pause();
		}
	}
	
	public void Stop()
	{
		// The only transport call that checks for a missing device; it does nothing when none is
		// set.
		if(m_DevicePlayto!=null)
		{
			if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
			{
				//DMR
				m_PlaybackDMR.Stop();
			}
			else
			{
				//Local
				m_PlaybackLocal.Stop();
			}
		}
	}
	
	public void Seek(int iSecond)
	{
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.Seek(iSecond);
		}
		else
		{
			//Local
			m_PlaybackLocal.Seek(iSecond);
		}
	}
	
	public void GetVolume()
	{
		// Returns nothing; the service hands volume values to its listener through
		// OnVolumeChanged.
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.GetVolume();
		}
		else
		{
			//Local
			m_PlaybackLocal.GetVolume();
		}
	}
	
	public void SetVolume(int iVolume)
	{
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.SetVolume(iVolume);
		}
		else
		{
			//Local
			m_PlaybackLocal.SetVolume(iVolume);
		}
	}
	
	public void GetMute()
	{
		// Returns nothing; the service hands mute state to its listener through OnMuteChanged.
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.GetMute();
		}
		else
		{
			m_PlaybackLocal.GetMute();
		}
	}
	public void SetMute(boolean bIsMute)
	{
		if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
		{
			//DMR
			m_PlaybackDMR.SetMute(bIsMute);
		}
		else
		{
			m_PlaybackLocal.SetMute( bIsMute );
		}
	}

	public int GetShuffleMode()
	{
		// Shuffle and repeat modes live in the store, which SetPlayToDevice does not touch, so
		// they carry over when the device changes.
		return m_MediaDepository.GetShuffleMode();
	}
	
	public int GetRepeateMode()
	{
		return m_MediaDepository.GetRepeateMode();
	}
	
	public void ChangePlayMode(int iRepeateMode, int iShuffleMode)
	{
		m_MediaDepository.ChangePlayMode(iRepeateMode, iShuffleMode);
	}
	
	/*****************************************
	* PlaybackListener
	* ***************************************/
	@Override
	public void OnPlaybackReady(int iID) 
	{
		// Ids match the ones given to the controllers in onCreate; an unknown id sets no flag but
		// still runs the check below.
		if(iID==PLAYBACKID_LOCAL)
		{
			bIsLocalReady = true;
		}
		else if(iID==PLAYBACKID_DMR)
		{
			bIsDMRReady = true;
		}
		
		if(bIsLocalReady==true &&
		   bIsDMRReady==true)
		{
			if(m_PlaybackListener!=null)
			{
				// Forwarded with id 0 once both controllers are ready; since the flags are never
				// cleared, each later ready report from either controller forwards again.
				m_PlaybackListener.OnPlaybackReady(0);
			}
		}
	}
	
	public boolean IsPlaybackReady()
	{
		return (bIsLocalReady==true &&
				bIsDMRReady==true);
	}
	
	@Override
	public void OnPlayNewOk() 
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnPlayNewOk();
		}
	}
	
	@Override
	public void OnPlayNewFailed() {
		
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnPlayNewFailed();
		}
		
		// Even after the listener is told, the service moves to the next item itself so a failing
		// entry is skipped; the new request carries a null surface and image view.
		int iMediaPos = m_MediaDepository.GetMediaPos(MediaDepository.PLAYSEQ_NEXT, false);
		PlayNewMedia(iMediaPos, null, null);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void OnStatusChanged(int iStatus) 
	{
		// Only a playing status can take the locks: the DMR path always takes them, the local path
		// only for audio, and every other case, including each non-playing status, releases them
		// before the status is forwarded.
		if(iStatus==PlaybackCtrlDefine.STATUS_PALYING)
		{
			//DMR Renderer
			if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_UPNP)
			{
				LockWakeAndWiFi();
			}
			//Local Renderer, locks only for media type 1
			else if(m_DevicePlayto.GetDeviceType()==DeviceItemBase.DEVICETYPE_LOCAL_PLAYER && iMediaType == MediaItem.MEDIATYPE_AUDIO)
			{
				LockWakeAndWiFi();
			}
			else
			{
				UnlockWakeAndWiFi();
			}
		}
		else
		{
			UnlockWakeAndWiFi();
		}
		
		
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnStatusChanged(iStatus);
		}
	}
	
	@Override
	public void OnBufferingUpdate(int iPercent)
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnBufferingUpdate(iPercent);
		}	
	}
	
	@Override
	public void OnProgressUpdate(int iProgress)
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnProgressUpdate(iProgress);
		}	
	}
	
	@Override
	public void OnSeekComplete() 
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnSeekComplete();
		}	
	}
	
	@Override
	public void OnPlayCurrent() 
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnPlayCurrent();
		}	
	}
	
	@Override
	public void onCompletion() 
	{
		// When a listener is set it decides what follows completion; without one the service
		// advances to the next item itself, again with a null surface and image view.
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.onCompletion();
		}
		else
		{
			//Play next
			int iMediaPos = m_MediaDepository.GetMediaPos(MediaDepository.PLAYSEQ_NEXT, false);
			PlayNewMedia(iMediaPos, null, null);
		}	
	}
	
	@Override
	public void OnImageLoaded(Bitmap m_Img, String strImgUrl)
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnImageLoaded(m_Img, strImgUrl);
		}
	}
	
	@Override
	public void OnVolumeChanged(int iVolume)
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnVolumeChanged(iVolume);
		}
	}
	
	@Override
	public void OnMuteChanged(boolean bMute)
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnMuteChanged( bMute );
		}
	}
	
	@Override
	public void OnVideoSizeChanged(int iWidth, int iHeight) 
	{
		if(m_PlaybackListener!=null)
		{
			m_PlaybackListener.OnVideoSizeChanged(iWidth, iHeight);
		}
	}
	
	//CPU Wake and WiFi
	@SuppressWarnings("deprecation")
	private void LockWakeAndWiFi()
	{
		//Release any locks still held before creating new ones
		UnlockWakeAndWiFi();
		
		// A full Wi-Fi lock keeps the radio active and a partial wake lock keeps the CPU running
		// with the screen off; each call creates new lock objects, so the release above stops the
		// previous ones from staying held once these fields are overwritten.
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
				WifiManager.WIFI_MODE_FULL, "ASUS Media Playback WiFiLock");
		wifiLock.acquire();
		
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "ASUS Media Playback WakeLock");
		wakeLock.acquire();
	}
	
    private void UnlockWakeAndWiFi()
    {
        // The isHeld checks keep an unheld lock from being released, so this can run when nothing
        // is held, as it does from onDestroy and on each non-playing status.
        if (wifiLock!=null && wifiLock.isHeld()){
            wifiLock.release();
        }
        if (wakeLock!=null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }
    
	//Binder
	public class MediaPlaybackServiceBinder extends Binder 
	{
		/**
		 * Clients cast the IBinder from onBind to this class and call getService to reach the
		 * running instance.
		 */
		public MediaPlaybackService getService()
		{
			return MediaPlaybackService.this;
		}
	}
    
	public int GetCurRenderType() {
		// Reads devRender, which is set only through SetCurRender and is separate from the play-to
		// device used for dispatch; defaults to the local player when unset.
		int iCurrendRenderType = DeviceItemBase.DEVICETYPE_LOCAL_PLAYER;

		if (devRender != null) {
			iCurrendRenderType = devRender.GetDeviceType();
		}

		return iCurrendRenderType;
	}

	public void SetRenderListAdaptor(
			ArrayAdapter<DeviceItemBase> dmrListAdapter) {
		this.dmrListAdapter = dmrListAdapter;
	}

	public ArrayAdapter<DeviceItemBase> GetRenderListAdaptor() {
		return dmrListAdapter;
	}

	public DeviceItemBase GetCurRender() {
		return devRender;
	}

	public void SetCurRender(DeviceItemBase devRender) {
		this.devRender = devRender;
	}

	public Integer GetSelRenderPosition() {
		// Searches the adapter in order for devRender by equals, skipping null items; with items
		// A, B, C and devRender B it returns 1. Returns null when there is no adapter or no match,
		// hence the boxed Integer.
		if (dmrListAdapter != null) {
			for (int i = 0; i < dmrListAdapter.getCount(); i++) {
				DeviceItemBase m_ThisRender = dmrListAdapter
						.getItem(i);
				if (m_ThisRender != null) {

					if (m_ThisRender.equals(devRender)) {
						return i;
					}

				}
			}
		}

		return null;
	}
	
	//UPnP AV Network change monitor
	private BroadcastReceiver myConnectReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				GlobalFunction.getInstance().Log("[ASUSHttpServerService-onReceive] " + ConnectivityManager.CONNECTIVITY_ACTION);
				boolean bIsIpChanged = false;
				// One-element array the lookup fills as an out-parameter.
				String[] strIP = new String[1];

				int iRet = NetworkHelp.getInstance().GetLocalIPAddr(context, strIP);
				if(iRet!=NetworkHelp.NETRESULT_ERROR)
				{
					// The first successful lookup replaces IP_DEFAULT without a broadcast; after
					// that, an address different from the stored one is recorded and sends
					// ON_IP_CHANGED. For example IP_DEFAULT to A is silent, A to B broadcasts, and
					// B to B does nothing. A failed lookup leaves strHostIP unchanged.
					if(strHostIP.compareTo(strIP[0])!=0)
					{
						//Property change
						if(strHostIP.compareTo(MediaPlaybackService.IP_DEFAULT)!=0)
						{
							bIsIpChanged = true;
						}
						strHostIP = strIP[0];
					}
					
                    if (bIsIpChanged) {
                        //Broadcast IP changed
                        Intent intentSend = new Intent(MediaPlaybackService.BORADCASTID_MEDIA_PLAYBACK_SERVICE);
                        intentSend.putExtra(MediaPlaybackService.BORADCAST_EXTRAID_TYPE, MediaPlaybackService.BORADCAST_TYPE_ON_IP_CHANGED);
                        context.sendBroadcast(intentSend);
                    }
				}
			}
		}
	};

	/**
	 * Last address recorded by the connectivity receiver, or IP_DEFAULT before any successful
	 * lookup.
	 */
	public String GetHostIP()
	{
		return  strHostIP;
	}
	
	public void RecreateImageCache()
	{
		if(m_PlaybackLocal!=null)
    	{
			m_PlaybackLocal.RecreateImageCache();
    	}
	}
	
}
