/*
 * Drives the media-controller screen. It fills a grouped device list with the local server, nearby
 * UPnP servers and relay servers, browses the selected server's containers into a list or grid
 * view, and hands chosen media to the bound playback service with the renderer picked in a
 * spinner. Device, relay, browse, service and NFC callbacks may arrive off the UI thread and are
 * posted to it before views are touched. A stack of containers in listPathLayer records the browse
 * path: BrowseTo pushes or pops it and BrowseCurLayer re-browses its top. The activity must call
 * Initialize with the UPnP service before UPnP or relay servers are searched or browsed, forward
 * onResume, onPause and onNewIntent, and call Destroy to unbind services and unregister receivers.
 */
package com.example.mymedia.dmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.MediaPlaybackActivity;
import com.example.mymedia.MediaPlaybackService;
import com.example.mymedia.MyMediaDefine;
import com.example.mymedia.configuration.configHelp;
import com.example.mymedia.contentdirectory.ContentBrowse;
import com.example.mymedia.contentdirectory.ContentBrowseLocal;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemLocalPlayer;
import com.example.mymedia.datatype.DeviceItemLocalServer;
import com.example.mymedia.datatype.DeviceItemRelay;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.devicelistener.DeviceListRegistryListener;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.nfc.nfcHelp;
import com.example.mymedia.nfc.nfcInfo;
import com.example.mymedia.playbackcontrol.PlaybackCtrlDefine;
import com.example.mymedia.playbackcontrol.PlaybackCtrlTVToPAD;
import com.example.mymedia.relay.relayHelp;
import com.example.mymedia.service.ServiceConnectionManager;
import com.example.mymedia.ui.dialog.dlgInstruction;
import com.example.mymedia.ui.dialog.dlgRelayLogin;
import com.example.mymedia.ui.listviewexpanable.GroupEntityDMS;
import com.example.mymedia.ui.listviewexpanable.elvAdapterDMS;
import com.example.mymedia.ui.listviewgrid.GirdAdapterMedia;
import com.example.mymedia.ui.listviewlist.ListAdapterMedia;
import com.example.mymedia.ui.listviewspinner.SpinnerAdapterDevice;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;

import fi.iki.elonen.ASUSHttpServerService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDAServiceTypeHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;

//Implementation of DMC////////////////////////////////////////////
public class DMC implements DeviceListRegistryListener.DeviceListener,
							ListView.OnItemClickListener,
							ContentBrowse.ContentBrowseListener,
							MediaPlaybackService.PlaybackServiceListener,
							ExpandableListView.OnChildClickListener, 
							elvAdapterDMS.elvAdapterDMSListener,							
							View.OnClickListener, 
							RadioGroup.OnCheckedChangeListener,
							Spinner.OnItemSelectedListener,
							CDialogFactory.DialogListener,
							ServiceConnectionManager.ServiceConnectMgrListener,
                            ThreadCtrlBase.ThreadRunListener,
                            relayHelp.relayHelpListener, dlgRelayLogin.RelayLoginListener,
                            PlaybackCtrlTVToPAD.PlaybackCtrlTVToPADListener
{
	// Thread identifiers.
	private static final int iTH_NfcFindDmr = 2;
	/**
	 * ThreadRun tells the two worker threads apart only by these ids, so the values must differ.
	 */
	private static final int iTH_NfcPlayLocal = 1;
	
	/**
	 * Deadline for the renderer search loop in ThreadRun, measured from lBeginFindDmrTime; with a
	 * 3000 ms sleep between polls this allows lookups at about 0, 3, 6, 9 and 12 seconds.
	 */
	private static final int iTimeoutFindDmr = 15000; // 15 seconds.
	
	/**
	 * OnGetMediaFailed re-browses while iCurBrowseTimes is at most this value, so one browse gets
	 * up to three extra attempts before the count resets.
	 */
	private static int iMaxBrowseTimes = 3; //The number of maximum retry times for browsing
	
	// Results of nfc playback preparation.
	public static int NFCPLAYRES_OK = 0;
	/**
	 * Outcome codes stored in iNfcPlayingRes by the NFC parsing thread and read on the UI thread
	 * to choose between starting playback and showing a warning.
	 */
	public static int NFCPLAYRES_FAILED = 1;
	
	/**
	 * Self reference used inside anonymous classes, where this would name the inner object instead
	 * of the controller.
	 */
	private DMC m_This = null;
	/**
	 * Hosting activity: every view is looked up from it in the constructor, and it posts callbacks
	 * to the UI thread and starts the playback screen.
	 */
	private Activity		actMain = null;	
	/**
	 * Null until Initialize; SearchDevice, Destroy and the restart path of OnHostIPChanged use its
	 * registry and control point.
	 */
	private AndroidUpnpService upnpService = null;
	
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; binding finishes after the
	 * constructor returns, so several callers check it for null first.
	 */
	private MediaPlaybackService playbackService = null;
	/**
	 * Each connection manager binds one service and reports to this object through
	 * onServiceConnected, which tells the two apart by class name.
	 */
	private ServiceConnectionManager connMgrPlaybackService = null;

    /**
     * Set when the HTTP server service binds and cleared when it disconnects.
     */
    private ASUSHttpServerService httpServerService = null;
    private ServiceConnectionManager connMgrHttpServerService = null;

	// Define device type identifiers.
	private final int DEVTYPE_UNKNOWN = 0;
	/**
	 * Categories returned by GetDeviceType; only servers go to the nearby group and only renderers
	 * go to the spinner adapters.
	 */
	private final int DEVTYPE_SERVER = 1;
	private final int DEVTYPE_RENDERER = 2;

	// Define browse mode.
	private final Integer BROWSEMODE_LIST = 1;
	/**
	 * Browse modes stored as the mode button's tag; ChangeBrowseMode flips the tag and
	 * GetCurBrowseAdaptor reads it to choose the list or grid adapter.
	 */
	private final Integer BROWSEMODE_TN = 2;
	
	/**
	 * Device list whose child clicks arrive in onChildClick; the constructor expands its three
	 * groups.
	 */
	private ExpandableListView elvDms = null;
	private elvAdapterDMS elvAdapterDms = null;
	private TextView tvDevTitle = null;
	private TextView tvDevName = null;
	private TextView tvCurPath = null;	
	private RadioGroup rdiogMediaType = null;
	private TextRadioButton radioMusic = null;
	private TextRadioButton radioVideo = null;
	private TextRadioButton radioPhoto = null;
	private ImageButton btnBack = null;
	private ImageButton btnModeSwitch = null;
	
	/**
	 * Renderer picker; onChildClick swaps its adapter to match the kind of server selected.
	 */
	private Spinner spinrDmr = null;
	/**
	 * Receives the local player and every discovered renderer; active for UPnP servers and always
	 * used for NFC playback.
	 */
	private SpinnerAdapterDevice dmrListAdapter = null;
	/**
	 * Also receives every discovered renderer but carries the accepted model names set in the
	 * constructor; onChildClick makes it active for the local server.
	 */
	private SpinnerAdapterDevice asusDmrListAdapter = null;
	/**
	 * Receives only the local player, since OnDeviceAdded never adds to it, so relay servers can
	 * only play on this device.
	 */
	private SpinnerAdapterDevice myDmrListAdapter = null;
	/**
	 * Adapter currently on the spinner; onItemSelected reads m_SelDMR from it and playback hands
	 * it to the service as the renderer list.
	 */
	private SpinnerAdapterDevice dmrListAdapterActive = null;
	
	/**
	 * Built only on screens whose layout size is not normal; otherwise mediaGridAdapter stays
	 * null.
	 */
	private GridView gridMedia = null;
	private GirdAdapterMedia mediaGridAdapter = null;
	
	private ListView listMedia = null;
	/**
	 * Always built, so list mode works on every screen size.
	 */
	private ListAdapterMedia mediaListAdapter = null;
	
	/**
	 * Tapping this background opens the playback screen in continue mode, but only while one of
	 * the now-playing icons is visible.
	 */
	private ImageView ivBgDown = null;	
	private ImageView ivPlayingIconLocal = null;
	private ImageView ivPlayingIconRemote = null;
	private TextView tvPlayingTitle = null;
	private TextView tvPlayingDuration = null;
	private TextView tvPlayingDeviceName = null;
	private ImageView tvPlayingArrow = null;
	
	/**
	 * Created in Initialize and removed from the registry in Destroy.
	 */
	private DeviceListRegistryListener deviceListRegistryListener = null;
	
	/**
	 * Retry count for the current browse: BrowseTo resets it and OnGetMediaFailed raises it.
	 */
	private int iCurBrowseTimes = 0;
	/**
	 * Browses UPnP and relay servers; created in Initialize.
	 */
	private ContentBrowse	m_ContentBrowse = null;
	/**
	 * Browses local media; created only after the playback service binds, so local browsing waits
	 * for that binding.
	 */
	private ContentBrowseLocal	m_ContentBrowseLocal = null;
	/**
	 * Server chosen in the device list; null until the first onChildClick, which the playback
	 * binding triggers through OnHostIPChanged(false).
	 */
	private DeviceItemBase m_SelDMS = null; 
	
	/**
	 * Renderer for new playback; starts as the local player and then follows the spinner
	 * selection.
	 */
	private DeviceItemBase m_SelDMR = null;
	/**
	 * Id of the server whose media last opened the playback screen; when the selected server's id
	 * differs, the playback intent gets a server-change extra and this id is updated.
	 */
	private String strLastEnterPlaybackDMSId = "";  

	/**
	 * Pending NFC request, taken from the launch intent, onNewIntent or a service broadcast;
	 * ProcessNfcInfo starts work for it and the handlers set it to null when the request ends.
	 */
	private nfcInfo m_NfcInfo = null;
	
	private ThreadCtrlBase mTH_NfcPlayLocal = null; //Thread handler for local player.
	/**
	 * Created in Initialize; the renderer search thread asks it for what the found renderer is
	 * playing, and the answer comes back through OnGetTVtoPADMedia or OnGetTVtoPADMediaFailed.
	 */
	private PlaybackCtrlTVToPAD m_PlayBackTVtoPAD = null;  
	private ThreadCtrlBase mTH_NfcFindDmr = null; // Thread handler for finding DMR.
	
	/**
	 * Start time of the renderer search, set in ProcessNfcInfo just before that thread starts.
	 */
	private long lBeginFindDmrTime = 0;
	
	/**
	 * Relay client created in Initialize; login, logout, connect and refresh paths need Initialize
	 * to have run first.
	 */
	private relayHelp	m_RelayHelp = null;
	/**
	 * Login dialog; it returns entered credentials through OnRelayLoginPrepared and also supplies
	 * remembered credentials for the push path.
	 */
	private dlgRelayLogin m_dlgRelayLogin = null;

	private boolean bIsClosing = false; //Flag to indicate the closing user interface

    /**
     * Shown only on the first run, after the playback service binds.
     */
    private dlgInstruction m_dlgInstruction = null;

	/**
	 * Set when OnHostIPChanged takes its restart path.
	 */
	private boolean bIsHostIPChanged = false;

	// Create a boolean to mark relay has retrieved device.
	private boolean m_bRetrieveRelayDevice = false;
	
	/**
	 * Browse path as a stack: index 0 is the tab root built in onCheckedChanged and each opened
	 * folder is pushed on top. OnGetMedia keeps only items whose parent id matches the top.
	 */
	private List<MediaItem> listPathLayer = new ArrayList<MediaItem>();
	
	/**
	 * Looks up and wires every view, seeds the device groups and renderer adapters, reads any NFC
	 * payload from the launch intent, registers receivers and starts binding both services; UPnP
	 * setup waits for Initialize.
	 */
	public DMC(Activity act)
	{
		m_This = this;		
		this.actMain = act;
		
		// Select View.
		elvDms = (ExpandableListView) actMain.findViewById(R.id.slidemenu_elvDms);
		elvAdapterDms = new elvAdapterDMS(act, elvDms, this);
		elvDms.setAdapter(elvAdapterDms);	

		// Add Media Server for listing local media files.
		DeviceItemLocalServer m_DeviceLocalServer = new DeviceItemLocalServer(); 
		// The local server entry exists before any discovery, so there is something to select as
		// soon as the list shows.
		elvAdapterDms.addDevice(GroupEntityDMS.GROUPID_LOCAL, m_DeviceLocalServer);

		// Add "Login" for relay server.
		DeviceItemRelay m_DeviceRelayLogin = new DeviceItemRelay(UUID.randomUUID().toString(), act.getString(R.string.global_login),
				DeviceItemBase.DEVICETYPE_RELAY_LOGIN);
		// The relay group starts with a login entry; clicking it opens the login dialog while no
		// relay login is active.
		elvAdapterDms.addDevice(GroupEntityDMS.GROUPID_RELAY, m_DeviceRelayLogin);				
	
		//Expand the device groups.
		elvDms.expandGroup(0);
		elvDms.expandGroup(1);
		elvDms.expandGroup(2);
		elvDms.setOnChildClickListener(this);

		gridMedia = (GridView) actMain.findViewById(R.id.mainarea_gridMedia);		
		
		// On normal-size screens this block is skipped, so only the list view is ever used there.
		if (GlobalFunction.getInstance().GetScreenLayoutSize() != Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			TnAdapterMediaInfo m_AdapterMediaInfo = new TnAdapterMediaInfo();
			m_AdapterMediaInfo.iItemLayoutId = R.layout.grid_item_media;
			m_AdapterMediaInfo.iFolderImgId = R.drawable.tn_icon_folder_n;
			m_AdapterMediaInfo.iMusicImgId = R.drawable.tn_icon_music_n;
			m_AdapterMediaInfo.iPhotoImgId = R.drawable.tn_icon_photo_n;
			m_AdapterMediaInfo.iVideoImgId = R.drawable.tn_icon_video_n;
			m_AdapterMediaInfo.iPlayingImgId = R.drawable.tn_icon_playing;
			mediaGridAdapter = new GirdAdapterMedia(act, 0, gridMedia, m_AdapterMediaInfo);	
			gridMedia.setAdapter(mediaGridAdapter);	
			gridMedia.setOnItemClickListener(this);
		}
		
		listMedia = (ListView)actMain.findViewById(R.id.mainarea_lvMedia);
		
		TnAdapterMediaInfo m_AdapterMediaInfoList = new TnAdapterMediaInfo();
		m_AdapterMediaInfoList.iItemLayoutId = R.layout.list_item_media;
		m_AdapterMediaInfoList.iFolderImgId = R.drawable.list_icon_folder;
		m_AdapterMediaInfoList.iMusicImgId = R.drawable.list_icon_music;
		m_AdapterMediaInfoList.iPhotoImgId = R.drawable.list_icon_photo;
		m_AdapterMediaInfoList.iVideoImgId = R.drawable.list_icon_video;
		m_AdapterMediaInfoList.iPlayingImgId = R.drawable.list_icon_playing;
		mediaListAdapter = new ListAdapterMedia(act, 0, listMedia, m_AdapterMediaInfoList);
		listMedia.setAdapter(mediaListAdapter);		
		listMedia.setOnItemClickListener(this);	
		
		btnModeSwitch = (ImageButton)actMain.findViewById(R.id.mainarea_btnModeSwitch);
		
		// The tag is set to the opposite of the wanted mode because ChangeBrowseMode flips it:
		// normal screens store thumbnail mode so the call below ends in list mode, other screens
		// store list mode so it ends in thumbnail mode.
		if (GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			btnModeSwitch.setTag(BROWSEMODE_TN);
			btnModeSwitch.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnModeSwitch.setTag(BROWSEMODE_LIST);
			btnModeSwitch.setOnClickListener(this);
			btnModeSwitch.setVisibility(View.VISIBLE);
		}		

		// Runs before the tabs and header views are looked up; with m_SelDMS null the relay check
		// is skipped, and with an empty path BrowseCurLayer does nothing, so this call only sets
		// the tag and view visibility.
		ChangeBrowseMode();

		tvDevTitle = (TextView)actMain.findViewById(R.id.mainarea_tvDevTitle);
		tvDevName = (TextView)actMain.findViewById(R.id.mainarea_tvDevName);		
		tvCurPath = (TextView)actMain.findViewById(R.id.mainarea_tvCurPath);	
		rdiogMediaType = (RadioGroup)actMain.findViewById(R.id.mainarea_radiogTab);	
		rdiogMediaType.setOnCheckedChangeListener(this);		
		radioMusic = (TextRadioButton)actMain.findViewById(R.id.mainarea_radioMusic);		
		radioVideo = (TextRadioButton)actMain.findViewById(R.id.mainarea_radioVideo);		
		radioPhoto = (TextRadioButton)actMain.findViewById(R.id.mainarea_radioPhoto);
		btnBack = (ImageButton)actMain.findViewById(R.id.mainarea_btnBack);
		// Back stays disabled until RefreshPathUI finds more than one path layer.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(this);		
		spinrDmr = (Spinner)actMain.findViewById(R.id.mainarea_spinrDmr);
		// Three renderer adapters share one layout; which one the spinner shows depends on the
		// type of the selected server.
		dmrListAdapter = new SpinnerAdapterDevice(act, R.layout.spinner_dmr);
		myDmrListAdapter = new SpinnerAdapterDevice(act, R.layout.spinner_dmr);
		
		asusDmrListAdapter = new SpinnerAdapterDevice(act, R.layout.spinner_dmr);
		asusDmrListAdapter.AddAceptableModelName("ASUS Media Streamer DMR");
		asusDmrListAdapter.AddAceptableModelName("ASUS Media Streamer Local Render");
		
		// Starts on the filtered adapter, the same one onChildClick uses for the local server.
		dmrListAdapterActive = asusDmrListAdapter;
		spinrDmr.setAdapter(dmrListAdapterActive);
		spinrDmr.setOnItemSelectedListener(this);	
		
		ivBgDown = (ImageView) actMain.findViewById(R.id.mainarea_ivBgDown); 
		ivBgDown.setOnClickListener(this);
		ivPlayingIconLocal = (ImageView) actMain.findViewById(R.id.mainarea_ivPlayingIconLocal);
		ivPlayingIconRemote = (ImageView) actMain.findViewById(R.id.mainarea_ivPlayingIconRemote);
		tvPlayingTitle = (TextView)actMain.findViewById(R.id.mainarea_tvPlayingTitle);
		tvPlayingDuration = (TextView) actMain.findViewById(R.id.mainarea_tvPlayingDuration);
		tvPlayingDeviceName = (TextView) actMain.findViewById(R.id.mainarea_tvPlayingDeviceName);		
		tvPlayingArrow = (ImageView) actMain.findViewById(R.id.mainarea_ivPlayingArrow);		
		
		// Add itself to spinner adapter since the player itself can be used as a dmr.
		DeviceItemLocalPlayer m_DeviceLocalPlayer = new DeviceItemLocalPlayer();
		// The one local player object goes into all three adapters before any renderer is
		// discovered; ThreadRun treats position 0 of dmrListAdapter as this device.
		dmrListAdapter.AddDevice(m_DeviceLocalPlayer);
		asusDmrListAdapter.AddDevice(m_DeviceLocalPlayer);
		myDmrListAdapter.AddDevice(m_DeviceLocalPlayer);
		// Default renderer until the spinner reports a selection.
		m_SelDMR = m_DeviceLocalPlayer;
		
		// Init nfc function.
		nfcHelp.getInstance().InitNfc(this.actMain);		
		// NFC is initialized with no NDEF push message set.
		nfcHelp.getInstance().SetNdefPushMessage(actMain, null);
		
		// NFC data from the launch intent is kept in m_NfcInfo and acted on later by
		// ProcessNfcInfo, which needs the playback service to be bound.
		m_NfcInfo = nfcHelp.getInstance().ProcessNfcMsg(act.getIntent());		
		if (m_NfcInfo != null && m_NfcInfo.iNfcType != nfcInfo.NFCTYPE_UNKNOWN)
		{
			GlobalFunction.getInstance().Log("[DMC-DMC] NfcType :" + m_NfcInfo.iNfcType);
		}
		
		// Built once and reused by every login path.
		m_dlgRelayLogin = new dlgRelayLogin(act, R.style.DialogNormal, this);
		
		// Registered here and unregistered in Destroy; the two calls must come as a pair, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerBroadcastReceiver();
		
		// Binding is asynchronous; the playback service becomes usable in onServiceConnected.
		connMgrPlaybackService = new ServiceConnectionManager(actMain, MediaPlaybackService.class, this);
		connMgrPlaybackService.bindToService();		

        connMgrHttpServerService = new ServiceConnectionManager(actMain, ASUSHttpServerService.class, this);
        connMgrHttpServerService.bindToService();
	}
	
	/**
	 * Sets bIsClosing so that OnRelayLogout, once the logout answer arrives, sends the exit
	 * broadcast to the playback service instead of updating the device list.
	 */
	public void BackPressed()
	{
		bIsClosing = true;
		
		ShowProgressDialog(actMain.getString(R.string.global_logout));
		m_RelayHelp.Logout();
	}
	
	/**
	 * Undoes the constructor and Initialize: unbinds both services, unregisters both receivers,
	 * releases local browsing and detaches the registry listener.
	 */
	public void Destroy()
	{
		connMgrPlaybackService.unbindFromService();
        connMgrHttpServerService.unbindFromService();
		unregisterBroadcastReceiver();
		if (m_ContentBrowseLocal != null)
		{
			m_ContentBrowseLocal.Destroy();
		}
		
		if (upnpService != null) // Clear the listener other wise there will be memory leak.
		{  
			upnpService.getRegistry().removeListener(deviceListRegistryListener);
		}
	}

	/**
	 * Registers for device add and remove events and creates the UPnP browser on every call; the
	 * relay helper and the TV-to-pad helper are created only on the first call.
	 */
	public void Initialize(AndroidUpnpService service)
	{
		upnpService = service;
		
		deviceListRegistryListener = new DeviceListRegistryListener(this);
		upnpService.getRegistry().addListener(deviceListRegistryListener);

		m_ContentBrowse = new ContentBrowse(actMain, service, this);

		if (m_RelayHelp == null)
		{
			m_RelayHelp = new relayHelp(actMain, this.upnpService, this); 
		}
		
		if (m_PlayBackTVtoPAD == null)
		{
			m_PlayBackTVtoPAD = new PlaybackCtrlTVToPAD(upnpService, this);
		}
	} 

	/**
	 * Drops every known remote device and searches for devices offering a ConnectionManager
	 * service; answers arrive through OnDeviceAdded. The media list is cleared only when a UPnP
	 * server was selected, and the final onChildClick re-selects group 0 child 0.
	 */
	public void SearchDevice()
	{  
		GlobalFunction.getInstance().Log("[DMC-SearchDevice]");
	 
		//Clear media list.
		DeviceItemBase m_SelDeviceItem = elvAdapterDms.GetSelDevice();
		if (m_SelDeviceItem != null && m_SelDeviceItem.GetDeviceType() == DeviceItemBase.DEVICETYPE_UPNP)
		{
			ClearMediaListView();
		}
		
		// Clearing first means the device lists are rebuilt from the search answers.
		upnpService.getRegistry().removeAllRemoteDevices();
		UDAServiceType udaType = new UDAServiceType("ConnectionManager");				
		upnpService.getControlPoint().search(new UDAServiceTypeHeader(udaType));
		
		onChildClick(elvDms, null, 0, 0, 0);
	}
	
	/**
	 * Moves the spinner to the playback service's current renderer when that renderer is in the
	 * active adapter; a position below 0 leaves the selection unchanged.
	 */
	private void RefreshSpinnerSelection()
	{
		if (playbackService == null)
		{
			return;
		}
		
		DeviceItemBase m_CurRender = playbackService.GetCurRender();		
		if (m_CurRender != null)
		{
			SpinnerAdapterDevice dmrSpinnerAdapter = (SpinnerAdapterDevice)spinrDmr.getAdapter();
			int iRenderPos = dmrSpinnerAdapter.GetDevicePos(m_CurRender);			
			if (iRenderPos >= 0)
			{
				spinrDmr.setSelection(iRenderPos);
			}
		}
	}
	
	/**
	 * Hides the whole now-playing bar, then shows part of it again: title and duration for audio
	 * on the local player, or the device name for a UPnP renderer. The bar stays hidden when the
	 * renderer is not in the active adapter or nothing is playing; local video, for example,
	 * leaves it hidden.
	 */
	private void RefreshCurPlayingContent()
	{
		if (playbackService == null)
		{
			return;
		}
		
		ivPlayingIconLocal.setVisibility(View.INVISIBLE);
		ivPlayingIconRemote.setVisibility(View.INVISIBLE);
		tvPlayingTitle.setVisibility(View.INVISIBLE);
		tvPlayingDuration.setVisibility(View.INVISIBLE);
		tvPlayingDeviceName.setVisibility(View.INVISIBLE);
		tvPlayingArrow.setVisibility(View.INVISIBLE);
		
		DeviceItemBase m_CurRender = playbackService.GetCurRender();		
		if (m_CurRender != null)
		{
			SpinnerAdapterDevice dmrSpinnerAdapter = (SpinnerAdapterDevice)spinrDmr.getAdapter();
			int iRenderPos = dmrSpinnerAdapter.GetDevicePos(m_CurRender);			
			if (iRenderPos >= 0)
			{
				MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();
				
				if (m_PlayingMediaItem == null || m_CurRender == null)
				{
					return;
				}
				
				int iRenderType = m_CurRender.GetDeviceType();
				int iMediaType = m_PlayingMediaItem.GetMediaType();
				
				if (iRenderType == DeviceItemBase.DEVICETYPE_LOCAL_PLAYER && iMediaType == MediaItem.MEDIATYPE_AUDIO)
				{
					ivPlayingIconLocal.setVisibility(View.VISIBLE);			
					tvPlayingTitle.setVisibility(View.VISIBLE);
					tvPlayingDuration.setVisibility(View.VISIBLE);
					tvPlayingArrow.setVisibility(View.VISIBLE);
					
					tvPlayingTitle.setText(m_PlayingMediaItem.GetTitle());
					tvPlayingDuration.setText(m_PlayingMediaItem.GetDuration());
				}
				else if (iRenderType == DeviceItemBase.DEVICETYPE_UPNP)
				{
					ivPlayingIconRemote.setVisibility(View.VISIBLE);
					tvPlayingDeviceName.setVisibility(View.VISIBLE);							
					tvPlayingArrow.setVisibility(View.VISIBLE);							
					tvPlayingDeviceName.setText(m_CurRender.GetDisplayName());	
				}
			}		
		}
	}
	
    //Push another Activity (e.g. media list) to front; in addition, need to resume nfc for the application.
	public void onResume()
	{
		// The listener onPause cleared is set again.
		if (playbackService != null)
		{
			playbackService.SetPlaybackServiceListener(m_This);
		}
		
		// Foreground dispatch is switched on here and off in onPause, so tags reach this activity
		// only while it is in front; any pending NFC request then runs.
		nfcHelp.getInstance().EnableForegroundDispatch(actMain);		
		ProcessNfcInfo();
	}
	
	/**
	 * Only stores the parsed NFC data; Android calls onResume after onNewIntent, and that runs it
	 * through ProcessNfcInfo.
	 */
	public void onNewIntent(Intent intent)
	{
		GlobalFunction.getInstance().Log("[DMC-onNewIntent]");
		m_NfcInfo = nfcHelp.getInstance().ProcessNfcMsg(intent);
	}	
	
	/**
	 * Clears the service listener so playback events are not delivered while paused; onResume sets
	 * it again.
	 */
	public void onPause()
	{
		if (playbackService != null)
		{
			playbackService.SetPlaybackServiceListener(null);
		}
		
		nfcHelp.getInstance().DisableForegroundDispatch(actMain);
	}
	
	/**
	 * Decides by file extension alone: rmvb, wmv, avi and mkv go to an outside app, anything else
	 * to the built-in player. The extension is the lower-cased text after the last dot, so a.MKV
	 * gives mkv and is not playable here; with no dot, lastIndexOf gives -1 and the whole string
	 * is compared.
	 */
	private boolean IsPlayable(String strMediaURI)
	{
		boolean bIsPlayable = true;
		
		String strExt = strMediaURI.substring(strMediaURI.lastIndexOf(".")+1, strMediaURI.length()).toLowerCase();		
		if(strExt.equals("rmvb") || strExt.equals("wmv") || strExt.equals("avi") || strExt.equals("mkv"))
		{
			bIsPlayable = false;
		}
		
		return bIsPlayable;			
	}
	
	/**
	 * Asks for confirmation, then hands the URI to whatever app handles ACTION_VIEW for a rough
	 * MIME type; on OK the built-in playback stops and the now-playing bar is hidden, on cancel
	 * nothing changes.
	 */
	private void openURIByThirdPartyAP(String strMediaURI)
	{	
		AlertDialog.Builder dialog = new AlertDialog.Builder(actMain);
		dialog.setTitle("Waring"); 
		dialog.setMessage(actMain.getString(R.string.warning_Play_With_3rdParty_AP));                                       
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		
		dialog.setPositiveButton(R.string.global_ok,
                 new DialogInterface.OnClickListener() {                 
                 public void onClick(DialogInterface dialog, int which) {
                	   
                	  	Intent intent = new Intent();
        				// NEW_TASK lets the outside viewer start in its own task.
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				intent.setAction(android.content.Intent.ACTION_VIEW);
        				String type = getRoughMIMEType(strMediaURI);
        				intent.setDataAndType(Uri.parse(strMediaURI), type);
						actMain.startActivity(intent);

						if (playbackService != null)
						{
							playbackService.Stop();	
							ivPlayingIconLocal.setVisibility(View.INVISIBLE);
							ivPlayingIconRemote.setVisibility(View.INVISIBLE);
							tvPlayingTitle.setVisibility(View.INVISIBLE);
							tvPlayingDuration.setVisibility(View.INVISIBLE);
							tvPlayingDeviceName.setVisibility(View.INVISIBLE);
							tvPlayingArrow.setVisibility(View.INVISIBLE);
						}    				                 	   
                   
                 }
        });
		       
		dialog.setNegativeButton(R.string.global_cancel,
	     new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
		                      
		             }
	     });

		dialog.show();
	}
	
	private String getRoughMIMEType(String strURI)
	{
		String type = "";
				
		String end = strURI.substring(strURI.lastIndexOf(".")+1, strURI.length()).toLowerCase();		
		
		if (end.equals("mp3") || end.equals("aac") || end.equals("aac")
				|| end.equals("amr") || end.equals("mpeg"))
		{
			type = "audio";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg"))
		{
			type = "image";			
		}
		else
		{
			type = "video";
		}
		
		type += "/*"; 		
						
		return type;
	}

	/**
	 * Acts on the stored push message fields: 0 URI, 1 title, 2 duration and 6 media type feed
	 * playback, 3 and 4 feed the relay connect, and 5 selects the case. When field 5 is "3" the
	 * media plays at once; otherwise the user picks LAN, which also plays directly, or WAN, which
	 * goes through the relay.
	 */
	public void HandlePushNoticeMsg() {
		final String[] PushMsgParamenter = GlobalFunction.getInstance().GetPushMsgParamenter();

		//Check if the file is in cloud storage.
		if (PushMsgParamenter[5].compareTo("3") == 0) {
			GlobalFunction.getInstance().Log("[HandlePushNoticeMsg] this is the cloud storage case, playback the media directly.");
			RunMediaPlaybackDirectly(PushMsgParamenter[0], PushMsgParamenter[1], PushMsgParamenter[2], PushMsgParamenter[6]);
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(actMain);
			dialog.setTitle("Waring");
			dialog.setMessage(actMain.getString(R.string.warning_ChooseNetwork));
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);

			dialog.setPositiveButton(R.string.Network_LAN, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					GlobalFunction.getInstance().Log("[HandlePushNoticeMsg] this is the LAN case.");
					RunMediaPlaybackDirectly(PushMsgParamenter[0], PushMsgParamenter[1], PushMsgParamenter[2], PushMsgParamenter[6]);
				}
			});

			dialog.setNegativeButton(R.string.Network_WAN, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GlobalFunction.getInstance().Log("[HandlePushNoticeMsg] this is the WAN case.");
					// The push flag makes the later relay callbacks finish this push playback
					// instead of their normal work.
					GlobalFunction.getInstance().WritePushMsgFlag(true);

					// Already connected or logged in: connect straight to the target. Otherwise
					// log in with remembered credentials when both exist, or ask for them;
					// OnRelayLogin then fetches devices and OnRelayGetDevices connects because the
					// flag is set.
					if( (m_RelayHelp.GetCurStatus() == relayHelp.RELAYSTATUS_CONNECT) || (m_RelayHelp.GetCurStatus() == relayHelp.RELAYSTATUS_LOGIN) )
					{
						ShowProgressDialog(actMain.getString(R.string.waiting_relay_login));
						m_RelayHelp.Connect(PushMsgParamenter[3], PushMsgParamenter[4]);
					}
					else {
						String strAccount = m_dlgRelayLogin.getRelayRememberAccount();
						String strPwd = m_dlgRelayLogin.getRelayRememberPw();

						if (!"".equals(strAccount) && !"".equals(strPwd)) {

							ShowProgressDialog(actMain.getString(R.string.waiting_relay_login));
							m_RelayHelp.Login(strAccount, strPwd);
						} else {

							m_dlgRelayLogin.Show();
						}
					}
				}
			});

			dialog.show();
		}
	}
	
	/**
	 * Runs as either service binds and tells them apart by class name. For playback the order
	 * matters: OnHostIPChanged uses playbackService and m_ContentBrowseLocal, and its onChildClick
	 * starts the first browse, so both must be set first; NFC, first-run help and push handling
	 * follow once playback is available.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) 
	{				
		if (className.getClassName().compareTo("com.example.mymedia.MediaPlaybackService") == 0)
		{
			playbackService = ((MediaPlaybackService.MediaPlaybackServiceBinder)service).getService();
			// The listener is set here and again on each resume, while onPause clears it.
			playbackService.SetPlaybackServiceListener(m_This);
						
			m_ContentBrowseLocal = new ContentBrowseLocal(actMain, m_This);

            // Passing false applies the host IP without the restart path and re-selects group 0
            // child 0.
            OnHostIPChanged(false);

			//Process nfc information; for instance, init 'tv to pad' operation.
			ProcessNfcInfo();

            // The flag is cleared before the help dialog is shown, so it appears only once.
            if (configHelp.getInstance().getIsFirstRun()) {
                configHelp.getInstance().setIsFirstRun(false);

                m_dlgInstruction = new dlgInstruction(actMain, R.style.DialogInstruction);
                m_dlgInstruction.show();
            }

			// A push message in the launch intent is handled only here, after the playback service
			// is available.
			if (GlobalFunction.getInstance().CheckIfValidPushMsg(actMain.getIntent())) {
				HandlePushNoticeMsg();
			}
		}
        else if (className.getClassName().compareTo("fi.iki.elonen.ASUSHttpServerService") == 0)
        {
            httpServerService = ((ASUSHttpServerService.ASUSHttpServerBinder)service).getService();
        }
	}
	
	/**
	 * Drops the reference to a service that went away so later callers see null.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) 
	{
		if (className.getClassName().compareTo("com.example.mymedia.MediaPlaybackService") == 0)
		{
			playbackService = null;
		}
        else if (className.getClassName().compareTo("fi.iki.elonen.ASUSHttpServerService") == 0)
        {
            httpServerService = null;
        }
	}
	
	/**
	 * Classifies by the UPnP device type name alone: MediaServer and MediaRenderer map to their
	 * categories, anything else to unknown, which the add and remove handlers then ignore.
	 */
	private int GetDeviceType(DeviceItemUpnp di)
	{
		int iDeviceType = DEVTYPE_UNKNOWN;		
		
		String strType = di.getDevice().getType().getType();

		if (strType.equals("MediaServer"))
		{
			iDeviceType = DEVTYPE_SERVER;			
		}						
		else if (strType.equals("MediaRenderer"))
		{
			iDeviceType = DEVTYPE_RENDERER;
		}
			
		return iDeviceType;
	}
	
	// Run media playback directly from other apps.
	public void RunMediaPlaybackDirectly(String strURI, String strTitle, String strDuration, String strMediaType)
	{
		// One item in a one-element list, so the playback service starts at index 0 with it.
		List<MediaItem> listMediaItem = new ArrayList<MediaItem>();
								
		//Add one mediaitem for the playback service.
		MediaItem m_MediaItem = new MediaItem(strURI, strTitle, strDuration, strMediaType); 		
		listMediaItem.add(m_MediaItem);	
		
		// Without a bound playback service the request is only logged and dropped.
		if (playbackService == null)
		{
			GlobalFunction.getInstance().Log("[DMC RunMediaPlaybackDirectly] playbackService == null, return!");
		}
		else
		{
			playbackService.UpdateMediaList(listMediaItem, 0);
			
			// The service receives the active renderer list and the chosen renderer before the
			// playback screen opens, so that screen starts with the same choice as the spinner.
			playbackService.SetRenderListAdaptor(dmrListAdapterActive);
			
			playbackService.SetCurRender(m_SelDMR);
			
			Intent intentPlayback = new Intent(actMain, MediaPlaybackActivity.class);
			intentPlayback.putExtra("IDENTIFIER_PLAYBACK_OPEN_MODE", MediaPlaybackActivity.PLAYBACK_OPEN_MODE_NEWPLAY);
			// Reads m_SelDMS, so a server must already be selected when this runs.
			if (strLastEnterPlaybackDMSId.compareTo(m_SelDMS.GetDeviceId()) != 0)
			{
				strLastEnterPlaybackDMSId = m_SelDMS.GetDeviceId();
				intentPlayback.putExtra("IDENTIFIER_PLAYBACK_SERVER_CHANGE", 1);
			}
			actMain.startActivity(intentPlayback);
		}				
	}		
	
	////Implementation of DeviceListener 
	@Override
	public void OnDeviceAdded(final DeviceItemUpnp m_DeviceItem)
	{
		// Posted to the UI thread because device events may arrive on another thread. Servers join
		// the nearby group; renderers go to the all-renderer and filtered adapters but never to
		// myDmrListAdapter.
		actMain.runOnUiThread(new Runnable()
		{
            public void run()
            {               
            	int iDevType = GetDeviceType(m_DeviceItem);      	
            	
            	if (iDevType == DEVTYPE_SERVER)
            	{
    				elvAdapterDms.addDevice(GroupEntityDMS.GROUPID_NEARBY, m_DeviceItem);
            	}            	
            	
            	if (iDevType == DEVTYPE_RENDERER)
            	{ 
    				dmrListAdapter.AddDevice(m_DeviceItem);
    				asusDmrListAdapter.AddDevice(m_DeviceItem);
            	}           	            	
            }		
	   });
	}

	@Override
	public void OnDeviceRemoved(final DeviceItemUpnp m_DeviceItem)
	{
		// Mirrors OnDeviceAdded: servers leave the nearby group by device id, renderers leave the
		// same two adapters.
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {            	
            	int iDevType = GetDeviceType(m_DeviceItem);
            	
            	String strDevId = m_DeviceItem.GetDeviceId();

            	if (iDevType == DEVTYPE_SERVER)
            	{
    				elvAdapterDms.RemoveDevice(GroupEntityDMS.GROUPID_NEARBY, strDevId);
            	}          	
            	
            	if (iDevType == DEVTYPE_RENDERER)
            	{
    				dmrListAdapter.RemoveDevice(m_DeviceItem); 
    				asusDmrListAdapter.RemoveDevice(m_DeviceItem);
            	}            	            	
            }
		});		
	} 
	
	@Override
	public void OnRelayLogin(final int iResult)
	{
		// On success marks the login entry as logged in with the dialog's id and asks for the
		// relay devices, leaving the progress dialog for OnRelayGetDevices to close; on failure
		// closes it and warns.
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	// No relay server counts as connected until OnRelayConnect succeeds again, which
            	// blocks relay browsing and mode switching meanwhile.
            	m_bRetrieveRelayDevice = false;
            	
            	if (iResult == relayHelp.RELAYRES_SUCCESS)
            	{
            		elvAdapterDms.ChangeRelayLoginStatus(true, m_dlgRelayLogin.GetId());
            		
            		//Update relay devices.            		
            		m_RelayHelp.GetDevices();            		
            	}
            	else
            	{
            		HideProgressDialog();
            		
            		CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
            		m_DlgFactory.CreateMsgDialog(actMain,
						MyMediaDefine.DIALOGID_WARNING,
            			actMain.getString(R.string.global_warning),
            			actMain.getString(R.string.warning_relay_login_failed),
            			1
            		).show();            		
            	}            
            }
		});
	}

	@Override
	public void OnRelayConnect(final RemoteDevice m_Device)
	{
		// Answer to a relay connect request, where a non-null device means success. With the push
		// flag set it plays the pushed file through the relay and returns; otherwise it attaches
		// the device to the selected relay server and re-checks the music tab, which starts
		// browsing through onCheckedChanged.
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	HideProgressDialog();
            	
            	//Check if pushed msg is arrived ?
            	if(GlobalFunction.getInstance().GetPushMsgFlag())
            	{
					if (m_Device != null) //MakACall() has done successfully.
					{
						m_bRetrieveRelayDevice = true;

						String[] PushMsgParamenter = GlobalFunction.getInstance().GetPushMsgParamenter();

						String strSub = PushMsgParamenter[0].substring(PushMsgParamenter[0].lastIndexOf(":"));
						String strFileName = strSub.substring(strSub.indexOf("/"));
						String ReplaceURI = "http://127.0.0.1:33345" + strFileName;
						GlobalFunction.getInstance().Log("[OnRelayConnect]push msg case, the URI is :" + ReplaceURI);

						RunMediaPlaybackDirectly(ReplaceURI, PushMsgParamenter[1], PushMsgParamenter[2], PushMsgParamenter[6]);
						// The flag is cleared on success and on failure, so a later relay connect
						// takes the normal branch.
						GlobalFunction.getInstance().WritePushMsgFlag(false);
					} else {
						m_bRetrieveRelayDevice = false;
						GlobalFunction.getInstance().WritePushMsgFlag(false);

						CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
						m_DlgFactory.CreateMsgDialog(actMain,
								MyMediaDefine.DIALOGID_WARNING,
								actMain.getString(R.string.global_warning),
								actMain.getString(R.string.warning_relay_makecall_failed),
								1
						).show();
					}
					return;
            	}
            	
            	if (m_Device != null) //MakACall() has done successfully.
				{
					// Marks the relay device as retrieved so browsing is allowed; the device is
					// stored on the selected server, which is a relay server here because
					// onChildClick started this connect for it.
					m_bRetrieveRelayDevice = true;
					
					((DeviceItemRelay)m_SelDMS).setDevice(m_Device);

					//Now, check radio button text.
					rdiogMediaType.clearCheck();
					// clearCheck fires onCheckedChanged with no tab checked, which does nothing,
					// so setChecked(true) always fires a fresh change and starts browsing from the
					// root even when music was already checked.
					radioMusic.setChecked(true);
				}
            	else
            	{ 
            		m_bRetrieveRelayDevice = false;
            		
            		CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
            		m_DlgFactory.CreateMsgDialog(actMain,
						MyMediaDefine.DIALOGID_WARNING,
            			actMain.getString(R.string.global_warning),
            			actMain.getString(R.string.warning_relay_makecall_failed),
            			1
            		).show();            		
            	}         	
            }		
	   });		
	}	
	
	@Override
	public void OnRelayLogout(final int iResult)
	{
		// While the screen is open, a successful logout clears the relay group, resets the login
		// entry text and, when a relay server was selected, re-selects group 0 child 0; a failure
		// warns and names the selected server. While closing, it only hides the progress dialog
		// and broadcasts the exit message, whatever the result.
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	m_bRetrieveRelayDevice = false;
            	
            	if (!bIsClosing)
            	{
	            	if (iResult == relayHelp.RELAYRES_SUCCESS)
	            	{
	            		elvAdapterDms.ClearDevice(GroupEntityDMS.GROUPID_RELAY, 1);
	            		
	            		elvAdapterDms.ChangeRelayLoginStatus(false, actMain.getString(R.string.global_login));
	            		
						//Clear menu title.
						if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER)
						{
							// The selected relay server is no longer reachable after logout, so
							// group 0 child 0 is selected instead.
							onChildClick(elvDms, null, 0, 0, 0);
						}
						
	            		HideProgressDialog();
	            	}
	            	else
	            	{
	            		HideProgressDialog();

	            		String strMsg = actMain.getString(R.string.warning_relay_logout_failed) +
	            						" " + m_SelDMS.GetDisplayName();
	            		
	            		CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
	            		m_DlgFactory.CreateMsgDialog(actMain,
							MyMediaDefine.DIALOGID_WARNING,
	            			actMain.getString(R.string.global_warning),
	            			strMsg,
	            			1
	            		).show();
	            	}
            	}
            	else
            	{
            		HideProgressDialog();
            		
            		// The exit message uses the same broadcast action and type extra as the
            		// playback service's other messages.
            		Intent intent = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");
        			intent.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_ON_EXIT);
        			actMain.sendBroadcast(intent); 
            	}
            }
	   });	
	}		
	
	@Override
	public void OnRelayGetDevices(final List<DeviceItemRelay> listRelayDevice)
	{
		// With the push flag set the progress dialog stays up and the pushed target is connected,
		// OnRelayConnect finishing the job; otherwise the dialog closes. Either way the received
		// relay servers join the relay group, null entries skipped, or a notice appears when the
		// list is empty.
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
				//Check if pushed msg is arrived ?
				if(GlobalFunction.getInstance().GetPushMsgFlag())
				{
					//Send makcall msg.
					String[] PushMsgParamenter = GlobalFunction.getInstance().GetPushMsgParamenter();
					m_RelayHelp.Connect(PushMsgParamenter[3], PushMsgParamenter[4]);
				}else{
					HideProgressDialog();
				}
            	
            	if (listRelayDevice.size() == 0)
            	{
					AlertDialog.Builder dialog = new AlertDialog.Builder(actMain);
					dialog.setTitle("Waring");
					dialog.setMessage(actMain.getString(R.string.warning_N0_RelayDevice));
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setCancelable(false);

					dialog.setPositiveButton(R.string.global_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					dialog.show();
            	}
            	else
            	{
            		for (int i = 0 ; i < listRelayDevice.size() ; i++)
                    {  
                    	DeviceItemBase m_ThisDeviceItem = listRelayDevice.get(i);
                    	if (m_ThisDeviceItem != null)
                    	{
	    					elvAdapterDms.addDevice(GroupEntityDMS.GROUPID_RELAY, m_ThisDeviceItem);
                    	}
                    }	            	
            	}
            }
	   });	
	}
	
	//Implementation of interface OnItemClickListener.
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Clicks from either media view. A container is cloned and browsed into, so the path stack
		// holds its own copy; a file is played from the whole current list starting at its
		// position, or offered to an outside app when its extension is not playable. A relay
		// server without a connected device only gets a warning.
		if (parent == gridMedia || parent == listMedia)
		{
			//Check if relay has retrieved device.
			if (m_SelDMS != null && m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER && !m_bRetrieveRelayDevice)
			{
				CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				m_DlgFactory.CreateMsgDialog(actMain,
					MyMediaDefine.DIALOGID_WARNING,
	    			actMain.getString(R.string.global_warning),
	    			actMain.getString(R.string.warning_relay_makecall_failed),
	    			1
	    		).show();
				return;
			}
			
			
			// Only the view of the current mode is visible, so the current adapter is the one that
			// was clicked.
			MediaItem m_MediaItem = GetCurBrowseAdaptor().getItem(position);
			
			if (m_MediaItem == null)
			{
				return;				
			}

			if (m_MediaItem.GetIsContainer())
			{
				if (m_SelDMS != null)
				{	
					// A failed clone leaves the copy null and the click is ignored.
					MediaItem m_MediaItemCopy = null;
					try 
					{
						m_MediaItemCopy = (MediaItem)m_MediaItem.clone();
					} 
					catch (CloneNotSupportedException e) 
					{
						e.printStackTrace();
					}                                         
					
					if (m_MediaItemCopy != null)
					{
						BrowseTo(m_MediaItemCopy);
					}
				}
			}
			else
			{
				TnAdapterMediaBase listAdaptorMedia = GetCurBrowseAdaptor();
				
				MediaItem MI = listAdaptorMedia.getItem(position);
				
				String MediaURI = MI.GetContentUri();

				boolean bIsPlayable = IsPlayable(MediaURI); 
				
				if (bIsPlayable)
				{					
					List<MediaItem> listMediaItem = new ArrayList<MediaItem>();
					
					// The service gets every item of the current view, folders included, so the
					// clicked position is also the correct start index in the list it receives.
					for (int i = 0 ; i < listAdaptorMedia.getCount() ; i++)
                    {                        
						MediaItem MIIN = listAdaptorMedia.getItem(i);
						listMediaItem.add(MIIN);
                    }					
					
					playbackService.UpdateMediaList(listMediaItem, position);
					
					playbackService.SetRenderListAdaptor(dmrListAdapterActive); 
					
					playbackService.SetCurRender(m_SelDMR);
					
					Intent intentPlayback = new Intent(actMain, MediaPlaybackActivity.class);
					intentPlayback.putExtra("IDENTIFIER_PLAYBACK_OPEN_MODE", MediaPlaybackActivity.PLAYBACK_OPEN_MODE_NEWPLAY);
					if (strLastEnterPlaybackDMSId.compareTo(m_SelDMS.GetDeviceId()) != 0)
					{
						strLastEnterPlaybackDMSId = m_SelDMS.GetDeviceId();
						intentPlayback.putExtra("IDENTIFIER_PLAYBACK_SERVER_CHANGE", 1);
					}
    				actMain.startActivity(intentPlayback);
					
				}
				else
				{
					// The built-in playback is left untouched until the user confirms the outside
					// app.
					openURIByThirdPartyAP(MediaURI);
				}
			}
		}
	}
	
	//Implementation of interface OnClickListener.
	@Override
	public void onClick(View v)
	{
		// Back pops one path layer through BrowseTo(null), the background opens the playback
		// screen, and the mode button toggles list and thumbnail views.
		if (v == btnBack)
		{
			BrowseTo(null);
		}
		else if (v == ivBgDown)
		{
			if (ivPlayingIconLocal.getVisibility() == View.VISIBLE || ivPlayingIconRemote.getVisibility() == View.VISIBLE )
			{
				Intent intentPlayback = new Intent(actMain, MediaPlaybackActivity.class);
				intentPlayback.putExtra("IDENTIFIER_PLAYBACK_OPEN_MODE", MediaPlaybackActivity.PLAYBACK_OPEN_MODE_CONTINUEPLAY);
				actMain.startActivity(intentPlayback);
			}
		}
		else if (v == btnModeSwitch)
		{ 
			ChangeBrowseMode();
		}		
	}

	//Implementation of interface OnCheckedChangeListener.
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{ 
		// Also runs for the clear done by clearCheck, when no tab is checked and nothing happens.
		// With a tab checked and a server selected, the path is reset and a new root container is
		// browsed whose id depends on the server model: one id for every tab on the accepted
		// streamer models, per-type ids on the other listed models, and "0" otherwise.
		if (radioMusic.isChecked() || 
			radioVideo.isChecked() ||
			radioPhoto.isChecked())
		{
			if (m_SelDMS == null)
			{
				return;
			}
			
			ClearPathLayers();
								
			MediaItem m_MediaItem = new MediaItem();
						
			m_MediaItem.SetIsContainer(true);
											
			m_MediaItem.SetParentId("0");
											
			m_MediaItem.SetUPnPClass("object.container");
			
			// Root ids for servers whose model matches neither check below.
			String strBrowseIDAudio = "0";
			String strBrowseIDVideo = "0";
			String strBrowseIDPhoto = "0";
			
			String strDmsModelName = m_SelDMS.GetModelName();
			if (strDmsModelName.contains("ASUS Media Streamer DMS") || 
				strDmsModelName.contains("ASUS Media Streamer Relay DMS")) 
			{ 
				 strBrowseIDAudio = Integer.toString(MediaItem.BROWSEID_SELF_DMS);
				 strBrowseIDVideo = Integer.toString(MediaItem.BROWSEID_SELF_DMS);
				 strBrowseIDPhoto = Integer.toString(MediaItem.BROWSEID_SELF_DMS);
			}
			else if (strDmsModelName.contains("Windows Media Player") ||
					 strDmsModelName.contains("ASUS Media Streamer Local Server"))
			{
				strBrowseIDAudio = Integer.toString(MediaItem.BROWSEID_WMP_AUDIO);
				strBrowseIDVideo = Integer.toString(MediaItem.BROWSEID_WMP_VIDEO);
				strBrowseIDPhoto = Integer.toString(MediaItem.BROWSEID_WMP_IMAGE);
			}
												
			if (radioMusic.isChecked())
			{			
				m_MediaItem.SetId(strBrowseIDAudio);				
				m_MediaItem.SetTitle(actMain.getString(R.string.global_music)); 
			}
			else if(radioVideo.isChecked())
			{
				m_MediaItem.SetId(strBrowseIDVideo);				
				m_MediaItem.SetTitle(actMain.getString(R.string.global_video)); 
			}
			else if(radioPhoto.isChecked())
			{
				m_MediaItem.SetId(strBrowseIDPhoto);				
				m_MediaItem.SetTitle(actMain.getString(R.string.global_photo));  
			}
						
			// A relay server without a connected device gets a warning; the path was already
			// reset, so no browse runs until a connect succeeds.
			if (strDmsModelName.contains("ASUS Media Streamer Relay DMS") &&
					!m_bRetrieveRelayDevice)
			{  
				CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
        		m_DlgFactory.CreateMsgDialog(actMain,
					MyMediaDefine.DIALOGID_WARNING,
        			actMain.getString(R.string.global_warning),
        			actMain.getString(R.string.warning_relay_makecall_failed),
        			1
        		).show();            		      		
			}
			else
			{  
				BrowseTo(m_MediaItem);				
			}
		}		
	}	
		
	/**
	 * Re-browses the container on top of the path without changing the path; used by retries and
	 * mode switches. With an empty path it does nothing, and it does not clear the views itself.
	 */
	private void BrowseCurLayer()
	{
		MediaItem m_PathFinal = GetFinalPathObj();
		if (m_PathFinal != null)
		{	
			String strBrowseId = m_PathFinal.GetId();
			
			//Check if it's local server.
			if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_LOCAL_SERVER) //if it's local;
			{				
				m_ContentBrowseLocal.Browse(strBrowseId, GetCurMediaType());				
			}				
			else
			{
				m_ContentBrowse.Browse((DeviceItemUpnp)m_SelDMS, strBrowseId);	
			}				
		}		
	}
	
	/**
	 * Null pops the top layer and browses the new top; a container is pushed and browsed. Views
	 * are cleared and the retry count reset first. Back is enabled only with two or more layers,
	 * so a pop from the button leaves at least the root.
	 */
	private void BrowseTo(MediaItem m_MediaItem)
	{
		iCurBrowseTimes = 0;
		
		ClearMediaListView();
		
		String strBrowseId = "";
		if (m_MediaItem == null)
		{							
			if (GetPathLayers() > 0)
			{			
				RemoveFinalPathObj();
				MediaItem m_PathFinal = GetFinalPathObj();
				strBrowseId = m_PathFinal.GetId();					
			}
		}
		else
		{									
			InsertPathObj(m_MediaItem);				
			strBrowseId = m_MediaItem.GetId();
		}					
		
		//Check if it's local server.
		if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_LOCAL_SERVER) //if it's local;
		{				
			if (m_ContentBrowseLocal != null)
			{
				m_ContentBrowseLocal.Browse(strBrowseId, GetCurMediaType());
			}				
		}				
		else
		{
			m_ContentBrowse.Browse((DeviceItemUpnp)m_SelDMS, strBrowseId);	
		}					
	}
	
	//Implementation of interface OnItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{		
		// Only the renderer spinner is handled; the item comes from the active adapter, which is
		// the one the spinner shows.
		if (parent == spinrDmr)
		{
			m_SelDMR = dmrListAdapterActive.getItem(position);			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}

	/**
	 * Credentials from the login dialog; the answer arrives in OnRelayLogin, which closes the
	 * progress dialog on failure.
	 */
	@Override
	public void OnRelayLoginPrepared(String strID, String strPW)
	{
		ShowProgressDialog(actMain.getString(R.string.waiting_relay_login));
		m_RelayHelp.Login(strID, strPW);
	}
	
	/**
	 * Selects a server from the device list; other methods also call it with group 0 child 0 to
	 * re-select. The login entry only opens the login dialog when not logged in. Any other device
	 * becomes m_SelDMS, switches the spinner adapter by server type, clears views and image caches
	 * and updates the header, then connects through the relay or checks the music tab to browse
	 * from the root. Always returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent,
            					View v,
            					int groupPosition,
            					int childPosition,
            					long id)
	{
		DeviceItemBase m_SelDMSTemp = elvAdapterDms.GetDevice(groupPosition, childPosition);
		
		if (m_SelDMSTemp != null)
		{
			if (m_SelDMSTemp.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_LOGIN)
			{
				if (!((DeviceItemRelay)m_SelDMSTemp).GetIsRelayLogin()) //if there is no login relay device.
				{
					m_dlgRelayLogin.Show();      				
				}
			}
			else
			{
				{ 
					// With no previous server the last type counts as local, so selecting the
					// local server first skips the now-playing refresh.
					int iLastDMSDeviceType = DeviceItemBase.DEVICETYPE_LOCAL_SERVER;
					
					if (m_SelDMS != null)
					{
						iLastDMSDeviceType = m_SelDMS.GetDeviceType();
					}
					
					int iCurDMSDeviceType = m_SelDMSTemp.GetDeviceType();
					
					m_SelDMS = m_SelDMSTemp;
					
					//Change the active DMR.
					if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_UPNP)
					{
						dmrListAdapterActive = dmrListAdapter; //Show all DMRs.
					}
					else if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_LOCAL_SERVER)
					{
						dmrListAdapterActive = asusDmrListAdapter; //Only show specific DMRs.
					}
					else if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER)
					{
						dmrListAdapterActive = myDmrListAdapter; //Only show local renderer.
					}					
					// Server types other than the three above keep the previous adapter.
					spinrDmr.setAdapter(dmrListAdapterActive); 
					
					// Refreshed only when the server type changes, because
					// RefreshCurPlayingContent looks the renderer up in the newly active adapter.
					if (iCurDMSDeviceType != iLastDMSDeviceType)
					{
						RefreshCurPlayingContent();
					}

					ClearMediaListView();
					
					//Recreate the image cache for different UPnP server.
					if (mediaGridAdapter != null)
					{
						mediaGridAdapter.RecreateImageCache();
					}
					
					if (mediaListAdapter != null)
					{					
						mediaListAdapter.RecreateImageCache();
					}
					
					elvAdapterDms.SetSelDevice(groupPosition, childPosition);
					
					//Set menu header text.
					tvDevTitle.setText(elvAdapterDms.GetGroupTitle(groupPosition));
					tvDevName.setText(m_SelDMS.GetDisplayName());
								
					// Check if the selected device is relay, start waiting dlg.
					if (m_SelDMSTemp.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER)
					{
						// The progress dialog stays up until OnRelayConnect closes it.
						String strWaitDlgMsg = actMain.getString(R.string.waiting_connect_to)+" "+m_SelDMSTemp.GetDisplayName();
						ShowProgressDialog(strWaitDlgMsg);
						m_RelayHelp.Connect((DeviceItemRelay)m_SelDMSTemp);
					}
					else
					{
						rdiogMediaType.clearCheck();								
						radioMusic.setChecked(true);
					}				
				}			
			}
		}
		
		return false;
	}
	
	//Implementation of elvAdapterDMSListener
	@Override
	public void OnGroupRefreshClickListener(int iGroupId)
	{
		// Refresh on the nearby group re-runs the UPnP search; refresh on the relay group clears
		// it and asks the relay for its devices, answered in OnRelayGetDevices. Other groups are
		// ignored.
		if (iGroupId == GroupEntityDMS.GROUPID_NEARBY)
		{
			SearchDevice();
		}
		
		if (iGroupId == GroupEntityDMS.GROUPID_RELAY)
		{
			ShowProgressDialog(actMain.getString(R.string.waiting_please_wait));
    		
    		elvAdapterDms.ClearDevice(GroupEntityDMS.GROUPID_RELAY, 1);
    		
    		m_RelayHelp.GetDevices();
		}
	}
	
	@Override
	public void OnItemLogoutClickListener()
	{
		//Call relay logout.
		ShowProgressDialog(actMain.getString(R.string.global_logout));
		m_RelayHelp.Logout();	
	}
	
	//Implementation of interface ContentBrowseListener.
	@Override
	public void OnGetMedia(MediaItem m_MediaItem)
	{
		// Browse results arrive one item at a time and are posted to the UI thread. An item is
		// kept only if its parent id equals the id of the path top, so results of an older browse
		// are dropped once the path changes. Images get a five-second duration, the playing item
		// is marked, files not matching the checked tab are skipped while folders always pass, and
		// relay items get their URI rewritten.
		actMain.runOnUiThread(new GetMediaRunnable(m_MediaItem) {

			@Override
			public void run() {
				MediaItem m_GetMediaItem = GetMediaItem();
				
				if (m_GetMediaItem != null)
				{ 
					MediaItem m_PathFinal = GetFinalPathObj();
					if (m_PathFinal != null && 
						m_PathFinal.GetId().compareTo(m_GetMediaItem.GetParentId()) == 0)
					{											
						int iGetMediaType = m_GetMediaItem.GetMediaType();
						
						if (iGetMediaType == MediaItem.MEDIATYPE_IMAGE)
						{
							String strDuration = GlobalFunction.getInstance().ConvertTimeToString(5);
							
							m_GetMediaItem.SetDuration(strDuration);
						}					
						
						MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();
						if (m_PlayingMediaItem != null && 
							m_GetMediaItem.GetId().compareTo(m_PlayingMediaItem.GetId()) == 0)
						{
							m_GetMediaItem.SetIsPlaying(true);
						}
						
						boolean bIsValidMedia = true;
						
						if (!m_GetMediaItem.GetIsContainer())
						{
							if (radioMusic.isChecked() && !(iGetMediaType == MediaItem.MEDIATYPE_AUDIO))
							{
								bIsValidMedia = false;
							}
							else if(radioVideo.isChecked() && !(iGetMediaType == MediaItem.MEDIATYPE_VIDEO))
							{
								bIsValidMedia = false;
							}
							else if(radioPhoto.isChecked() && !(iGetMediaType == MediaItem.MEDIATYPE_IMAGE))
							{
								bIsValidMedia = false;
							}
						}
												
						if (bIsValidMedia)
						{
							// The rewritten URI is what the adapter stores, so later playback from
							// this list uses it.
							if (m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER)
							{
								m_GetMediaItem.ReplaceUriForRelay();
							}
							
							GetCurBrowseAdaptor().AddItem(m_GetMediaItem);							
						}
						
					} 
				}  			
			}
		});		
	}
	
	/**
	 * Retries only on the connection-error message, matched by its text; each retry re-browses the
	 * path top. Failures count 1, 2 and 3 with a browse each, and the fourth resets the count to 0
	 * without retrying. Other failures are ignored.
	 */
	public void OnGetMediaFailed(String defaultMsg)
	{
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	if (defaultMsg.contains("Current state of service prevents invoking that action. Connection error or no response received."))
            	{            		
            		iCurBrowseTimes++;
            		if (iCurBrowseTimes <= iMaxBrowseTimes)
            		{
            			BrowseCurLayer();
            		}
            		else
            		{
            			iCurBrowseTimes = 0;
            		}
            	}
            }
		});
	}
	
	/**
	 * When a browse ends with OK and the current adapter is still empty, the user is told there is
	 * no content.
	 */
	public void OnUpdateBrowseStatus(final Browse.Status status)
	{
		actMain.runOnUiThread(new Runnable() 
		{
            public void run() 
            {            	
            	if (status == Browse.Status.OK &&
            		GetCurBrowseAdaptor().getCount() == 0)
            	{            		
            		//Show alert dialog to notify user "No content"
            		CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
            		m_DlgFactory.CreateMsgDialog(actMain,
					MyMediaDefine.DIALOGID_WARNING,
            			actMain.getString(R.string.global_warning),
            			actMain.getString(R.string.warning_no_content),
            			1
            		).show();                           	
            	}            	
            }
		});
	}
	
	//Implementation of interface OnMediaStoreChanged.
	@Override
	public void OnMediaStoreChanged()
	{		
		//Scan event is fired and only for local server.
		if (m_SelDMS != null && m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_LOCAL_SERVER)
		{ 
			//Simulate the onClickListener of the device. 			
			onChildClick(elvDms, null, 0, 0, 0);
		}
	}
	
	/**
	 * Empties both adapters whatever the mode; the grid parts may not exist on normal-size
	 * screens, which is why they are checked for null.
	 */
	private void ClearMediaListView()
	{
		if (gridMedia != null)
		{
			gridMedia.setSelected(false);
			// Position -1 drops any selected grid cell.
			gridMedia.setSelection(-1);
		}
		
		if (mediaGridAdapter != null)
		{			
			mediaGridAdapter.ClearAll();
		}
		
		if (mediaListAdapter != null)
		{
			mediaListAdapter.ClearAll();
		}
	}
	
	//Implementation of methods
	private int GetPathLayers()
	{
		return listPathLayer.size();		
	}

	private void ClearPathLayers()
	{
		tvCurPath.setText("");
		listPathLayer.clear();
	}
	
	/**
	 * Top of the path stack, or null when the path is empty.
	 */
	private MediaItem GetFinalPathObj()
	{						
		int iNumOfLayers = GetPathLayers();
		
		MediaItem m_PathLayer = null;		
		if (iNumOfLayers > 0)
		{
			m_PathLayer = listPathLayer.get(iNumOfLayers - 1);
		}
		
		return m_PathLayer;
	}
	
	private void InsertPathObj(MediaItem m_MediaItem)
	{		
		listPathLayer.add(m_MediaItem);					
		RefreshPathUI();
	}
	
	private void RemoveFinalPathObj()
	{  
		int iNumOfLayers = GetPathLayers();
		
		if (iNumOfLayers > 0)
		{
			listPathLayer.remove(iNumOfLayers - 1); 
			RefreshPathUI();	
		}				
	}
	
	/**
	 * Builds the path text from layer 1 upward, skipping the tab root, each item's text followed
	 * by a backslash; three layers such as root, A and B show A\B\. Back is enabled only with two
	 * or more layers.
	 */
	private void RefreshPathUI()
	{
		String strPath = "";
	
		for (int i = 1; i < listPathLayer.size(); i++)  //The first layer is "0"
		{  
			MediaItem m_MediaItem = listPathLayer.get(i);
			
			if (m_MediaItem != null)
			{
				strPath += m_MediaItem.toString();
				strPath += "\\";			
			}
		}	
		
		if (GetPathLayers() <= 1)
		{
			btnBack.setEnabled(false);			
		}
		else
		{
			btnBack.setEnabled(true);
		}
		tvCurPath.setText(strPath);			
	}
	
	/**
	 * Maps the checked tab to a media type for local browsing; with no tab checked it returns
	 * unknown.
	 */
	private int GetCurMediaType()
	{
		int iMediaType = MediaItem.MEDIATYPE_UNKNOWN;
		
		if (radioMusic.isChecked())
		{
			iMediaType = MediaItem.MEDIATYPE_AUDIO;
		}
		else if (radioVideo.isChecked())
		{
			iMediaType = MediaItem.MEDIATYPE_VIDEO;
		}
		
		if (radioPhoto.isChecked())
		{
			iMediaType = MediaItem.MEDIATYPE_IMAGE;
		}
		
		return iMediaType;		
	}
	
	/**
	 * The playback receiver is registered as not exported from API 33, where that flag exists; the
	 * screen receiver uses the plain form because its actions are system broadcasts.
	 */
	public void registerBroadcastReceiver() 
	{   		
		IntentFilter playbackFilter = new IntentFilter("BORADCASTID_MEDIA_PLAYBACK_SERVICE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			actMain.registerReceiver(myBroadcastReceiver, playbackFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			actMain.registerReceiver(myBroadcastReceiver, playbackFilter);
		}
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);  
		filter.addAction(Intent.ACTION_SCREEN_OFF);  
		filter.addAction(Intent.ACTION_USER_PRESENT);  
		actMain.registerReceiver(MyReceiver, filter);	  	
	}
	
	public void unregisterBroadcastReceiver() 
	{ 
		// Both receivers must still be registered here, matching the single registration in the
		// constructor.
		actMain.unregisterReceiver(myBroadcastReceiver);	
		actMain.unregisterReceiver(MyReceiver);  
	}
	
	/**
	 * Screen off records the status, stops playback and hides the now-playing bar; screen on only
	 * records the status, and user present has no branch.
	 */
	private final BroadcastReceiver MyReceiver = new BroadcastReceiver() 
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent)
	    {  
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	        {  
			 	GlobalFunction.getInstance().Log("[DMC-MyReceiver] ACTION_SCREEN_OFF");
			 	GlobalFunction.getInstance().WriteScreenStatus("ACTION_SCREEN_OFF");
			 	
			 	//On screen off, stop the playback and update the UI.
			 	if(playbackService != null ){
					playbackService.Stop();
					
					ivPlayingIconLocal.setVisibility(View.INVISIBLE);
					ivPlayingIconRemote.setVisibility(View.INVISIBLE);
					tvPlayingTitle.setVisibility(View.INVISIBLE);
					tvPlayingDuration.setVisibility(View.INVISIBLE);
					tvPlayingDeviceName.setVisibility(View.INVISIBLE);
					tvPlayingArrow.setVisibility(View.INVISIBLE);
			 	}
			 		
	        }
	        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
	        {  
	            GlobalFunction.getInstance().Log("[DMC-MyReceiver] ACTION_SCREEN_ON");
	            GlobalFunction.getInstance().WriteScreenStatus("ACTION_SCREEN_ON");
	        }  
	    }  	 
	};

	/**
	 * Registered for the playback-service action; the type extra, 0 when missing, picks the work.
	 * A changed playing item updates the mark in the current adapter, the spinner and the
	 * now-playing bar; an IP change runs the restart path of OnHostIPChanged; NFC info from the
	 * service is stored and processed.
	 */
	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			
			if (strAction.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
			{
				GlobalFunction.getInstance().Log("[DMC-MediaScannerBroadcastReceiver] ACTION_MEDIA_SCANNER_STARTED");				
			}
			else if (strAction.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
			{	
				GlobalFunction.getInstance().Log("[DMC-MediaScannerBroadcastReceiver] ACTION_MEDIA_SCANNER_FINISHED");				
			}
			else if (strAction.equals("BORADCASTID_MEDIA_PLAYBACK_SERVICE"))
			{  
				int iMsgType = intent.getIntExtra("BORADCAST_EXTRAID_TYPE", 0);
				
				if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA)
				{
					MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();					
					if (m_PlayingMediaItem != null)
					{						
						String strObjId = m_PlayingMediaItem.GetId();
						if (strObjId != null)
						{
							GetCurBrowseAdaptor().SetPlayingMediaItem(strObjId);
						}
					}
					else
					{
						GetCurBrowseAdaptor().ClearAllPlaying(); 
					}
					
					RefreshSpinnerSelection();
					RefreshCurPlayingContent();
				}																
				else if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_ON_IP_CHANGED)
				{
					GlobalFunction.getInstance().Log("[DMC-onReceive] BORADCAST_TYPE_ON_IP_CHANGED");
					OnHostIPChanged(true);  
				}
				else if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_ON_GET_NFCINFO)
				{  
					//Get nfc information;
					m_NfcInfo = (nfcInfo)intent.getSerializableExtra("BORADCAST_EXTRAID_NFCINFO");
					
					ProcessNfcInfo();           	
				}
			}			
		}
	};

	/**
	 * Written by the NFC parsing thread and read by the UI runnable it posts at its end, after all
	 * writes are done.
	 */
	private int iNfcPlayingRes = NFCPLAYRES_OK;
	private List<MediaItem> listNfcMediaItem = new ArrayList<MediaItem>();
	private int iNfcPlayingIndex = 0;
	/**
	 * Only the newest wait dialog is kept, so HideProgressDialog dismisses just that one.
	 */
	private ProgressDialog m_DlgProgress = null;
	/**
	 * Runs on worker threads started by ProcessNfcInfo and OnGetTVtoPADMedia, branching on the
	 * thread id.
	 */
	@Override
	public void ThreadRun(int iID)
	{
		if (iID == iTH_NfcPlayLocal)
		{
			iNfcPlayingRes = NFCPLAYRES_OK;
			
			// The shared list is emptied before a new request fills it.
			listNfcMediaItem.clear();
			
			iNfcPlayingIndex = m_NfcInfo.iPlayingIndex;
			
			// The metadata holds DIDL documents separated by "##"; items get sequential ids from 1
			// in document order. A document that fails to parse marks the whole result failed,
			// though items from the other documents are still collected.
			String[] strMetaDataArray = m_NfcInfo.strMetadataList.split("##");
			int nIDIndex = 1;
			for (String strMetaData : strMetaDataArray)
			{
				try
				{
					DIDLParser didlParser = new DIDLParser();
					DIDLContent didl = didlParser.parse(strMetaData);
					for (Item childItem : didl.getItems())
					{                            
	                	MediaItem m_MediaItemNfc = new MediaItem(childItem, "");
	                	m_MediaItemNfc.SetId(Integer.toString(nIDIndex));
	                	m_MediaItemNfc.SetParentId("0");
	                	
	                	//Set seek time for the item being played.
	                	if (iNfcPlayingIndex == nIDIndex - 1)
	                	{
	                		m_MediaItemNfc.SetSeekTime(m_NfcInfo.iSeekTimeSec);
	                	}
	                	
	                	GlobalFunction.getInstance().Log("[DMC-ThreadRun] SeekTime :" + m_NfcInfo.iSeekTimeSec);
	                	
	                	listNfcMediaItem.add(m_MediaItemNfc); 
	                	nIDIndex++;
					}						
				}
				catch (Exception e)
				{
					e.printStackTrace();
					iNfcPlayingRes = NFCPLAYRES_FAILED;
				}				                    
			}
			
			actMain.runOnUiThread(new Runnable()
            {
                public void run() 
                {
                	// The request ends either way, so a later resume does not run it again.
                	m_NfcInfo = null;
                	
                	if (iNfcPlayingRes == NFCPLAYRES_OK)
                	{
                		playbackService.UpdateMediaList(listNfcMediaItem, iNfcPlayingIndex);
            			
                		{
                			// NFC playback uses the all-renderer adapter and its first entry, the
                			// local player, replacing the spinner choice.
                			playbackService.SetRenderListAdaptor(dmrListAdapter);
            			
                			m_SelDMR = dmrListAdapter.getItem(0);
            			
                			playbackService.SetCurRender(m_SelDMR);
                		}
            			
            			Intent intentPlayback = new Intent(actMain, MediaPlaybackActivity.class);
            			intentPlayback.putExtra("IDENTIFIER_PLAYBACK_OPEN_MODE", MediaPlaybackActivity.PLAYBACK_OPEN_MODE_NEWPLAY);
            			actMain.startActivity(intentPlayback);
                    }
                	else if (iNfcPlayingRes == NFCPLAYRES_FAILED)
                	{
                		CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
                		m_DlgFactory.CreateMsgDialog(actMain,
    						MyMediaDefine.DIALOGID_WARNING,
                			actMain.getString(R.string.global_warning),
                			actMain.getString(R.string.warning_invalid_nfc_content),
                			1
                		).show();
                	}               	                	                	
                }   		
	        });			
		}
		else if (iID == iTH_NfcFindDmr)
		{			
			// Polls every 3 s until 15 s have passed since lBeginFindDmrTime for a renderer with
			// the requested UDN; position 0 is the local player, so only a positive position
			// counts. On a hit the TV-to-pad request is sent and the thread ends, leaving the wait
			// dialog for its answer to close.
			while ((int)(System.currentTimeMillis() - lBeginFindDmrTime) < iTimeoutFindDmr)
			{
				final int iNewDevPos = dmrListAdapter.GetDevicePosByUdn(m_NfcInfo.strDmrUdn);
				
				if (iNewDevPos > 0) //Find one which is not itself.
				{  
					DeviceItemBase m_TargetDmr  = dmrListAdapter.getItem(iNewDevPos);
					
					m_PlayBackTVtoPAD.SetPlayTVtoPAD(m_TargetDmr);

					return; 
				}
				else
				{
					GlobalFunction.getInstance().Sleep(3000);
				}
			}
			
			//Can not find the DMR;
			actMain.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					HideProgressDialog();
					// The request is done with, so a later resume does not search again.
					m_NfcInfo = null;
					
					CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
                    m_DlgFactory.CreateMsgDialog(actMain,
						MyMediaDefine.DIALOGID_WARNING,
            			actMain.getString(R.string.global_warning),
            			actMain.getString(R.string.warning_cannot_find_dmr),
            			1
            		).show();					
				}
			});						
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult)
	{
	}	
	
	/**
	 * Passes the service's host IP to local browsing and refreshes it. With true, from an
	 * IP-change broadcast, it also drops remote UPnP devices and broadcasts a restart to the
	 * playback service; with false, from the first binding, it re-selects group 0 child 0. Needs
	 * playbackService bound, and the true path needs Initialize to have run.
	 */
	public void OnHostIPChanged(boolean bIsShowWarning)
	{ 
		String strIP = playbackService.GetHostIP();  

		if (m_ContentBrowseLocal != null)
        {
            m_ContentBrowseLocal.SetHostIP(strIP);
        	m_ContentBrowseLocal.RefreshMediaInfo();
        }
		
		if (bIsShowWarning)
		{ 
			bIsHostIPChanged = true;
			
			upnpService.getRegistry().removeAllRemoteDevices();       				
        	
    		Intent intent = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");   			
    		intent.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_RESTART_SERVICE);
 			actMain.sendBroadcast(intent);
		}
		else
		{
			//Simulate the onClickListener of the device. 			
			onChildClick(elvDms, null, 0, 0, 0);
		}
		
		if (bIsShowWarning)
		{ 
			GlobalFunction.getInstance().Log("[DMC-OnHostIPChanged]" + actMain.getString(R.string.warning_ip_changed));
		}		
	}
	
	//Toggle between list and thumbnail browse mode.
	private void ChangeBrowseMode()
	{
		//Check if relay has retrieved device.
		if (m_SelDMS != null && m_SelDMS.GetDeviceType() == DeviceItemBase.DEVICETYPE_RELAY_SERVER && !m_bRetrieveRelayDevice)
		{
			CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
			m_DlgFactory.CreateMsgDialog(actMain,
				MyMediaDefine.DIALOGID_WARNING,
    			actMain.getString(R.string.global_warning),
    			actMain.getString(R.string.warning_relay_makecall_failed),
    			1
    		).show();
			return;
		}		
		
		// After the flip GetCurBrowseAdaptor returns the adapter of the newly visible view, so the
		// refill below goes there.
		Integer iBrowseMode = (Integer)btnModeSwitch.getTag();
		
		if (iBrowseMode == BROWSEMODE_LIST)
		{								
			btnModeSwitch.setBackgroundResource(R.color.mainarea_btn_tnmode_selector);
			btnModeSwitch.setTag(BROWSEMODE_TN);
			listMedia.setVisibility(View.INVISIBLE);
			gridMedia.setVisibility(View.VISIBLE);			
		}
		else if (iBrowseMode == BROWSEMODE_TN)
		{			
			btnModeSwitch.setBackgroundResource(R.color.mainarea_btn_listmode_selector);
			btnModeSwitch.setTag(BROWSEMODE_LIST);
			listMedia.setVisibility(View.VISIBLE);
			gridMedia.setVisibility(View.INVISIBLE);
		}
		
		//Update media info for the current branch, from empty adapters as BrowseTo does.
		ClearMediaListView();
		BrowseCurLayer();
	}
	
	/**
	 * List mode returns the list adapter and any other tag the grid adapter; normal-size screens
	 * stay in list mode because their mode button is hidden.
	 */
	private TnAdapterMediaBase GetCurBrowseAdaptor()
	{
		Integer iBrowseMode = (Integer)btnModeSwitch.getTag();
		
		return (iBrowseMode == BROWSEMODE_LIST) ? mediaListAdapter : mediaGridAdapter;
	}
	
	/**
	 * Starts work for a pending NFC request once the playback service is bound: play-on-local
	 * parses metadata on a worker thread, play-to-remote shows a wait dialog and starts the
	 * renderer search, and other known types are dropped. Without the service or a request it does
	 * nothing, so the request waits for onServiceConnected or the next resume.
	 */
	public void ProcessNfcInfo()
	{
		if ((playbackService != null) && (m_NfcInfo != null) && 
			(m_NfcInfo.iNfcType != nfcInfo.NFCTYPE_UNKNOWN))
        {  
        	if (m_NfcInfo.iNfcType == nfcInfo.NFCTYPE_PLAY_ON_LOCAL)
        	{
        		mTH_NfcPlayLocal = new ThreadCtrlBase(iTH_NfcPlayLocal,
        				m_This, true);
        		mTH_NfcPlayLocal.startThread();
        	}
        	else if (m_NfcInfo.iNfcType == nfcInfo.NFCTYPE_PLAY_TO_REMOTE)
        	{
        		ShowProgressDialog(actMain.getString(R.string.waiting_please_wait));
        		
        		//Find dmr.
        		lBeginFindDmrTime = System.currentTimeMillis();
        		mTH_NfcFindDmr = new ThreadCtrlBase(iTH_NfcFindDmr, m_This, true);
        		mTH_NfcFindDmr.startThread();
        	}
        	else
        	{
        		m_NfcInfo = null;
        	}
        }
	}
	
	/**
	 * Creates and shows a new wait dialog on each call and keeps only the newest one.
	 */
	private void ShowProgressDialog(String strMsg)
	{
		CDialogFactory m_DlgFactory = new CDialogFactory(this);
		m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(actMain, MyMediaDefine.DIALOGID_WAITING_RELAY, strMsg, false, 0); 
		m_DlgProgress.show();		
	}
	
	/**
	 * Does nothing when no wait dialog was ever shown.
	 */
	private void HideProgressDialog()
	{
		if (m_DlgProgress != null)
		{
			m_DlgProgress.dismiss();	
		}
	}

	//Implementation of interface onGetTVtoPADMedia.
	@Override
	public void OnGetTVtoPADMedia(String strPlayState, String strURL, String strMetaData, String strRelTime)
	{  
		// Answer from the renderer found for play-to-remote. If it reports the playing state with
		// non-empty URL, metadata and position, the request becomes a play-on-local request with
		// the position converted to seconds and the parsing thread starts; otherwise the request
		// is dropped with a warning.
		actMain.runOnUiThread(new Runnable()
		{
			public void run()
			{
				HideProgressDialog();
				
				boolean bIsValidData = false;

				GlobalFunction.getInstance().Log("[DMC-OnGetTVtoPADMedia] strPlayState :" + strPlayState);
				GlobalFunction.getInstance().Log("[DMC-OnGetTVtoPADMedia] strURL :" + strURL);
				GlobalFunction.getInstance().Log("[DMC-OnGetTVtoPADMedia] strMetaData :" + strMetaData);
				GlobalFunction.getInstance().Log("[DMC-OnGetTVtoPADMedia] strRelTime :" + strRelTime);
				
				if (strPlayState != null &&
					strURL != null &&
					strMetaData != null &&
					strRelTime != null && 
					strPlayState.compareTo(PlaybackCtrlDefine.STATUSSTR_PALYING) == 0 && 	
					strURL.compareTo("") != 0 &&
					strMetaData.compareTo("") != 0 &&
					strRelTime.compareTo("") != 0)
				{
					bIsValidData = true;
				}
				
				if (bIsValidData)
				{    				
					m_NfcInfo.iNfcType = nfcInfo.NFCTYPE_PLAY_ON_LOCAL;
					m_NfcInfo.strUriList = strURL;
					m_NfcInfo.strMetadataList = strMetaData;
					m_NfcInfo.iSeekTimeSec = GlobalFunction.getInstance().ConvertTimeToSecond(strRelTime);					
					
					mTH_NfcPlayLocal = new ThreadCtrlBase(iTH_NfcPlayLocal,
	        				m_This, true);
	        		mTH_NfcPlayLocal.startThread();
				}
				else
				{
					GlobalFunction.getInstance().Log("[DMC-OnGetTVtoPADMedia] warning_dmr_not_playing");
					m_NfcInfo = null;
					CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
                    m_DlgFactory.CreateMsgDialog(actMain,
						MyMediaDefine.DIALOGID_WARNING,
            			actMain.getString(R.string.global_warning),
            			actMain.getString(R.string.warning_dmr_not_playing),
            			1
            		).show();
				}
			}
		});
	}	

	@Override
	public void OnGetTVtoPADMediaFailed(String defaultMsg)
	{
		// Any failure fetching the renderer's state ends the NFC request with the same not-playing
		// warning.
		actMain.runOnUiThread(new Runnable()
		{
			public void run()
			{
				HideProgressDialog();
				m_NfcInfo = null;

				CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				m_DlgFactory.CreateMsgDialog(actMain,
						MyMediaDefine.DIALOGID_WARNING,
						actMain.getString(R.string.global_warning),
						actMain.getString(R.string.warning_dmr_not_playing),
						1
				).show();
			}
		});
	}
}
