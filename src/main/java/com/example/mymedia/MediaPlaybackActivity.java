/*
 * Full-screen playback screen that binds to MediaPlaybackService, forwards user input (control
 * buttons, seek and volume bars, renderer and gallery picks, swipes, NFC intents) to it, and
 * mirrors the service's callbacks back into a floating dlgMediaCtrl dialog. onCreate builds the
 * views and binds only while the screen is on. onServiceConnected registers this activity as both
 * service listeners and wires up the renderer spinner and the gallery. PlayNewMedia then picks an
 * output target from the media type and the renderer type. Service callbacks are re-posted with
 * runOnUiThread before they touch views. The "BORADCASTID_MEDIA_PLAYBACK_SERVICE" broadcast tells
 * the screen to redraw the title, duration, seek range and gallery selection, and most handlers
 * expect playbackService to be bound already.
 */
package com.example.mymedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.teltario.mymedia.R;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.mediadepository.MediaDepository;
import com.example.mymedia.nfc.nfcHelp;
import com.example.mymedia.nfc.nfcInfo;
import com.example.mymedia.playbackcontrol.PlaybackCtrlBase;
import com.example.mymedia.playbackcontrol.PlaybackCtrlDefine;
import com.example.mymedia.service.ServiceConnectionManager;
import com.example.mymedia.ui.dialog.dlgMediaCtrl;
import com.example.mymedia.ui.dialog.dlgVolume;
import com.example.mymedia.ui.listviewspinner.SpinnerAdapterDevice;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * Every listener interface is implemented by the activity itself, so one object receives the UI
 * events, the service's playback and service callbacks, the timer trigger and the dialog
 * notifications; onClick, onItemSelected and onStopTrackingTouch tell their sources apart by
 * comparing the view against known fields.
 */
public class MediaPlaybackActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, PlaybackCtrlBase.PlaybackListener, 
	                                                      MediaPlaybackService.PlaybackServiceListener, SeekBar.OnSeekBarChangeListener, 
	                                                      CDialogFactory.DialogListener, TimerControl.TriggerListener, AdapterView.OnItemSelectedListener, 
	                                                      it.sephiroth.android.library.widget.AdapterView.OnItemClickListener, ServiceConnectionManager.ServiceConnectMgrListener, 
	                                                      dlgMediaCtrl.MediaCtrlListener, View.OnTouchListener
{	
    /**
     * Intent extra key read in onCreate and onNewIntent to choose between starting fresh and
     * resuming what the service already plays.
     */
    public static final String IDENTIFIER_PLAYBACK_OPEN_MODE = "IDENTIFIER_PLAYBACK_OPEN_MODE";  
    /**
     * Intent extra key; a value of 1 makes onServiceConnected rebuild the gallery and service
     * image caches once.
     */
    public static final String IDENTIFIER_PLAYBACK_SERVER_CHANGE = "IDENTIFIER_PLAYBACK_SERVER_CHANGE";  
    
    /**
     * NEWPLAY is the default when the extra is absent; in onNewIntent only NEWPLAY refreshes the
     * renderer list and gallery.
     */
    public static final int PLAYBACK_OPEN_MODE_NEWPLAY = 1;  
    public static final int PLAYBACK_OPEN_MODE_CONTINUEPLAY = 2;
    
	/**
	 * UI-side repeat modes. SHUFFLE exists only here and is derived by GetRepeateMode from the
	 * service's repeat-all plus shuffle-on pair.
	 */
	public static final int REPEATEMODE_NONE = 0;
	public static final int REPEATEMODE_ALL = 1;
	public static final int REPEATEMODE_ONE = 2;
	public static final int REPEATEMODE_SHUFFLE = 3;	
	
	/**
	 * Last open mode read from an intent; written in onCreate and onNewIntent.
	 */
	private int 	iOpenMode 		= PLAYBACK_OPEN_MODE_NEWPLAY;		
	/**
	 * Set in continue mode so the first renderer-spinner selection refreshes the UI instead of
	 * restarting playback; cleared by that first onItemSelected.
	 */
	private boolean 	bIsSkipPlayNewMedia = false;
    
    /**
     * Screen size filled once in onCreate; used to place the volume dialog and to scale video in
     * OnVideoSizeChanged.
     */
    private DisplayMetrics 	dm = new DisplayMetrics();      
    /**
     * Reference to the activity for the anonymous Runnables, where plain this would mean the
     * Runnable.
     */
    private MediaPlaybackActivity m_This = null;   
    private View viewThis = null;
    
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; most handlers
     * dereference it without a check.
     */
    private MediaPlaybackService playbackService = null;
    private ServiceConnectionManager connMgrPlaybackService = null;
       
    /**
     * Video target surface; it stays invisible until VisibleMiddlePlayingArea shows it for local
     * video.
     */
    private SurfaceView   sviewPlayback     = null;
    private SurfaceHolder sholderPlayback   = null;    
    private ImageView     ivPlayback        = null;
         
    //WaitingDlg
    private ProgressDialog m_DlgWaitingNewPlaying = null;
    /**
     * Seek wait dialog: created on seek-bar release only when null, dismissed and nulled by
     * OnSeekComplete.
     */
    private ProgressDialog m_DlgWaitingSeeking    = null;
    /**
     * Timer id that Trigger matches against its iType argument.
     */
    private int iIDStopSeekingDlgTmr 		= 1;
    /**
     * True from the touch start on the seek bar until OnSeekComplete; while set, OnProgressUpdate
     * leaves the bar alone so it does not jump under the user's finger.
     */
    private boolean bIsSeeking		= false; 
    
    private dlgMediaCtrl dlgMediaCtrl	= null;
    private dlgVolume    dlgVolume      = null;
    
    /**
     * Refer either to the controls inside dlgVolume (normal-size screens) or to those in
     * dlgMediaCtrl; the mute button's tag holds a Boolean mute flag.
     */
    private ImageButton btnMute     = null;
    private SeekBar     sbarVolume  = null;
    
    /**
     * Copied from the intent; 1 triggers cache rebuilding in onServiceConnected, which then resets
     * it to 0 so it happens once.
     */
    private int iServerChange       = 0;    
    
    //Control whole Playback Activity
    private RelativeLayout actPlayback = null;
    
    /**
     * Written by ScrollItemToCenter and read later by its delayed scroll Runnable, so it has to
     * live outside the method.
     */
    public int iScrollOffsetXMiddle = 0; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    	
    	super.onCreate(savedInstanceState);
    	
    	//Make Windows fullscreen and keep the screen on
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	 // Window flags and requestWindowFeature run before setContentView; Android rejects
    	 // requestWindowFeature once content has been set.
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 
    	// The display metrics are captured here once; they are not refreshed later, so rotation
    	// does not update dm.
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
        //set UI
    	setContentView(R.layout.activity_playback);
      
        m_This = this;
        // The open mode decides whether the first renderer selection should start playback.
        Intent intentThis = this.getIntent();
        iOpenMode                = intentThis.getIntExtra(IDENTIFIER_PLAYBACK_OPEN_MODE,        PLAYBACK_OPEN_MODE_NEWPLAY); 
        if(iOpenMode == PLAYBACK_OPEN_MODE_CONTINUEPLAY)
        {
        	//Because onItemSelected will be called as the default value of list,
        	//we need to skip that time to play new media
        	bIsSkipPlayNewMedia = true;
        }
        // The root layout receives raw touches so onTouch can detect horizontal swipes.
        actPlayback          = (RelativeLayout)findViewById(R.id.playback_activityMain);
        actPlayback.setOnTouchListener(this);
        sviewPlayback        = (SurfaceView)findViewById(R.id.playback_sviewPlayback);
        sholderPlayback      = sviewPlayback.getHolder();
        sholderPlayback.addCallback(this);
        sviewPlayback.setOnClickListener(this);
        // The surface and image view start hidden; the first PlayNewMedia reveals the right one.
        sviewPlayback.setVisibility(View.INVISIBLE);
        
        ivPlayback           = (ImageView)findViewById(R.id.playback_ivPlayback);
        ivPlayback.setVisibility(View.INVISIBLE);
        
        // The control dialog is shown at once so its buttons exist and can receive listeners
        // below.
        dlgMediaCtrl = new dlgMediaCtrl(this, R.style.DialogMediaCtrl);
        dlgMediaCtrl.show();
        
        //set listener
        dlgMediaCtrl.btnPlay.setOnClickListener(this);
        dlgMediaCtrl.btnPause.setOnClickListener(this);
        dlgMediaCtrl.btnStop.setOnClickListener(this);
        dlgMediaCtrl.btnNext.setOnClickListener(this);
        dlgMediaCtrl.btnPrevious.setOnClickListener(this);
        dlgMediaCtrl.btnRepeateMode.setOnClickListener(this);
        dlgMediaCtrl.sbarSeek.setOnSeekBarChangeListener(this);
        
        // On normal-size screens the volume controls live in a separate dialog. It is shown and
        // hidden once so its views are created, and the control bar's mute button becomes the
        // opener for that dialog.
        if(GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {        	
        	this.dlgVolume  = new dlgVolume(this, R.style.DialogMediaCtrl);
            this.dlgVolume.show();
            this.dlgVolume.hide();
            this.btnMute = this.dlgVolume.btnMute;
            this.sbarVolume = this.dlgVolume.sbarVolume;                 
            dlgMediaCtrl.btnMute.setOnClickListener(this);  
        }
        else
        {
        	// Larger screens keep the mute button and volume bar inside the control dialog itself.
        	this.btnMute = this.dlgMediaCtrl.btnMute;
        	this.sbarVolume = this.dlgMediaCtrl.sbarVolume;        	
        }    
        	
    	// Starting with true makes the first RefreshMuteStatus flip the button to the unmuted look
    	// and the tag to false.
    	this.btnMute.setTag(Boolean.valueOf(true)); //false: normal, true: mute
    	this.btnMute.setOnClickListener(this);
        this.sbarVolume.setOnSeekBarChangeListener(this);
        
        // Defaults to 0, so no cache rebuild when the extra is absent.
        iServerChange     = intentThis.getIntExtra(IDENTIFIER_PLAYBACK_SERVER_CHANGE,      0);   
        
        dlgMediaCtrl.btnFullScreen.setOnClickListener(this);
        
        dlgMediaCtrl.setMediaCtrlListener(this);
        
        //Register Broadcast Listener
        IntentFilter intentFilterMPService = new IntentFilter("BORADCASTID_MEDIA_PLAYBACK_SERVICE");
        // Registered here and unregistered in onDestroy; the receiver handles playing-media change
        // notices from the service and from this activity.
        this.registerReceiver(hndMPServiceReceiver, intentFilterMPService);
        
    	DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics);        
        GlobalFunction.getInstance().Log("[MediaPlaybackActivity-Created] Width:" + metrics.widthPixels + ", Height:" + metrics.heightPixels + ", Density:" + metrics.density);  
        // The layout has not been measured yet at this point, so the image view normally reports
        // zero size here.
        GlobalFunction.getInstance().Log("[MediaPlaybackActivity-Created] ImageView Width:" + ivPlayback.getWidth() + ", Height:" + ivPlayback.getHeight());  

        //Bind to the service only while the screen is on
        if(GlobalFunction.getInstance().GetScreenStatus() == "ACTION_SCREEN_ON")
        {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            final boolean isScreenOn = pm.isScreenOn();
            if( !isScreenOn)
            {
            	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-Created ACTION_SCREEN_ON, but isScreenOn = false, just return");
            }
            else
            {
                //bind to service
                connMgrPlaybackService = new ServiceConnectionManager(this, MediaPlaybackService.class, this);
                // Binding is asynchronous; the service reference only becomes available in
                // onServiceConnected.
                connMgrPlaybackService.bindToService();            	
            }
        }
        else
        {
        	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-Created ACTION_SCREEN_OFF, Don,t bind PlaybackService");
        }        
     }
    
    
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) 
    {
        // Only MediaPlaybackService connections are handled, matched by its fully qualified class
        // name.
        if(componentName.getClassName().compareTo("com.example.mymedia.MediaPlaybackService")==0)
        {  
        	// The binder is cast to the service's local binder, so the service must run in this
        	// process.
        	playbackService = ((MediaPlaybackService.MediaPlaybackServiceBinder)service).getService();
        	playbackService.SetPlaybackListener(m_This);
        	playbackService.SetPlaybackServiceListener(m_This);
        	// The activity registers itself for playback and service callbacks and then calls
        	// Bind; onBackPressed clears both listeners before UnBind.
        	playbackService.Bind();
            
            // View updates follow, so they run on the UI thread.
            runOnUiThread(new Runnable() 
        	{
                @Override
                public void run() 
                {
                	//RecreateImageCache
            		if(iServerChange == 1)
            		{      			 
            			// Gallery thumbnails and the service's image cache are rebuilt together so
            			// they do not keep images from the previous server.
            			dlgMediaCtrl.ListAdapterGallery.RecreateImageCache();
            			
            			playbackService.RecreateImageCache();
            			
            			//Update flag
            		    iServerChange = 0;    			
            		}
            		
            		// Next and previous are enabled only when the media list has more than one
            		// item.
            		UpdateButtonStatus();	
            		         		
            		ChangeRepeateModeUI();
            		
            		//Set Adapter
                    dlgMediaCtrl.spinrDmr.setAdapter(playbackService.GetRenderListAdaptor());                            
                    Integer iSelPos = playbackService.GetSelRenderPosition();               
                    if(iSelPos != null)
                    {
                        dlgMediaCtrl.spinrDmr.setSelection(iSelPos);
                    }
                    
                    dlgMediaCtrl.spinrDmr.setOnItemSelectedListener(m_This); 
                
                    //Add Media To Gallery
                    playbackService.AddMediaToGallery(dlgMediaCtrl.ListAdapterGallery);    
                    playbackService.SetPlayToDevice(playbackService.GetCurRender());
                    
                    // Normal-size screens show the gallery as a spinner driven by onItemSelected;
                    // larger ones use a horizontal list driven by onItemClick.
                    if(GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                    {
                    	dlgMediaCtrl.spinrGallery.setOnItemSelectedListener(m_This);
                    }
                    else
                    {
                    	dlgMediaCtrl.listViewGallery.setOnItemClickListener(m_This);	
                    }
                }
           });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) 
    {
        if(componentName.getClassName().compareTo("com.example.mymedia.MediaPlaybackService")==0)
        {    
        	// After this, service-dependent handlers that check for null stop acting.
        	playbackService = null;
        }
    }

	@Override
	public void onClick(View view) 
	{
		// Any click restarts the control dialog's auto-hide countdown, so the controls stay up
		// while in use.
		if(this.dlgMediaCtrl != null)
		{
		    this.dlgMediaCtrl.ResetAutoHideTmr();
		}
		
		if(view == dlgMediaCtrl.btnPlay)
		{   
	        // Play, stop and pause go straight to the service; button states only change when
	        // OnStatusChanged reports the new status.
	        playbackService.Play();
		}

		else if(view == dlgMediaCtrl.btnStop)
		{
		    playbackService.Stop();
		}

		else if(view == dlgMediaCtrl.btnPause)
		{
		    playbackService.Pause();
		}

		else if(view == dlgMediaCtrl.btnNext)
		{
	        // Next and previous count as manual moves, unlike onCompletion, which passes false.
	        PlayNewMedia(MediaDepository.PLAYSEQ_NEXT, true,"");	        //next
		}

		else if(view == dlgMediaCtrl.btnPrevious)
		{
            PlayNewMedia(MediaDepository.PLAYSEQ_PREVIOUS, true,""); 			//previous
		}
		else if(view == this.btnMute)
		{
		    // A tag of true means muted, so the click asks for the opposite state; the icon and
		    // tag only flip when OnMuteChanged reports back.
		    if((Boolean)this.btnMute.getTag())
			{
			    playbackService.SetMute(false); 
			}
			else
			{
			    playbackService.SetMute(true);
			}
		}
		else if(view == dlgMediaCtrl.btnMute)
		{
			// Only normal-size screens have the separate volume dialog; on larger screens this
			// button is btnMute itself and is handled above.
			if(this.dlgVolume != null)
			{
				Window mWindow = dlgVolume.getWindow();
				WindowManager.LayoutParams lp = mWindow.getAttributes();				
				int iMuteLeft = dlgMediaCtrl.btnMute.getLeft();
				int iMuteWidth = dlgMediaCtrl.btnMute.getWidth();
				
				lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
				// The dialog is anchored bottom-right with an x offset that lines its right edge
				// up with the button's right edge. For example, a 1280 px screen and a button at
				// left 1100 with width 80 gives x = 1280 - 1180 = 100.
				lp.x = this.dm.widthPixels - (iMuteLeft + iMuteWidth);
				lp.y = (int)this.getResources().getDimension(R.dimen.volumedlg_margin_bottom);
				// The changed attributes are applied to the dialog window before it is shown.
				dlgVolume.onWindowAttributesChanged(lp);
				this.dlgVolume.show();
			}						
		}
		else if(view == dlgMediaCtrl.btnFullScreen)
		{
			ChangeFullScreenMode();
		}
		else if(view == dlgMediaCtrl.btnRepeateMode)
		{
		    ChangeRepeateMode();
		}
		else if(view == this.sviewPlayback || view == this.ivPlayback)
		{
		    // Tapping the video or the image brings the hidden controls back.
		    this.dlgMediaCtrl.show();	
		}
		
	}
    
	//Playing a new media
	//iPlaySEQ : 0:current, 1:next, 2:previous, 3:the item given by strSelId
	protected void PlayNewMedia(int iPlaySEQ, boolean bIsManualPlay, String strSelId)
	{
	    // For PLAYSEQ_GOTO the position stays 0, so the MEDIAPOS_END check below always passes on
	    // that path and the service plays the item chosen by id.
	    int iMediaPos = 0;
		
		if(iPlaySEQ != MediaDepository.PLAYSEQ_GOTO)
		{
	        // The service resolves current, next or previous into a list position. bIsManualPlay
	        // tells it whether the user asked for the move, and it returns MEDIAPOS_END when
	        // nothing follows.
	        iMediaPos = playbackService.GetMediaPos(iPlaySEQ, bIsManualPlay);
		}
		else
		{    		    			
            playbackService.SetPlayingMediaItem(strSelId);             
		}       

		// At MEDIAPOS_END nothing is shown or started, so playback simply stops at the list's end.
		if(iMediaPos != MediaDepository.MEDIAPOS_END)
		{
			// Any earlier wait dialog is closed first so only one is tracked; OnPlayNewOk or
			// OnPlayNewFailed dismisses the new one.
			if(m_DlgWaitingNewPlaying != null)
			{
				m_DlgWaitingNewPlaying.dismiss();
				m_DlgWaitingNewPlaying = null;
			}
			
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			m_DlgWaitingNewPlaying = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
					MyMediaDefine.DIALOGID_WAITING_NEWPLAYING, "Transfer the media to render. Please wait.", true, 0);
			m_DlgWaitingNewPlaying.show();
            
			// Visibility is set before the target is picked, because the video branch below plays
			// only if the surface is visible.
			VisibleMiddlePlayingArea();
			
        	int iMediaType = playbackService.GetPlayingMediaType();
        	int iRenderType = playbackService.GetCurPlayToDeviceType();
        	//1:audio, 2:video, 3:image
        	if(iMediaType == MediaItem.MEDIATYPE_AUDIO || iRenderType == DeviceItemBase.DEVICETYPE_UPNP)
        	{
                playbackService.PlayNewMedia(iMediaPos, null, null);
        	}
        	else if(iMediaType == MediaItem.MEDIATYPE_VIDEO)
        	{
        		// The surface is collapsed to 0x0 until OnVideoSizeChanged supplies the real size,
        		// so no stale size from the previous video stays on screen.
        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sviewPlayback.getLayoutParams();                
        	    params.width =  0;
        	    params.height= 0;                
        	    sviewPlayback.setLayoutParams(params);                  	 
               
        	    // VisibleMiddlePlayingArea has just shown the surface for local video; if it is
        	    // still not visible, no video playback is started here.
        	    if(sviewPlayback.getVisibility() == View.VISIBLE)
        	    {
                   playbackService.PlayNewMedia(iMediaPos, sholderPlayback, null);
        	    }
        	}
        	else if(iMediaType == MediaItem.MEDIATYPE_IMAGE)
        	{
                // Images are drawn into ivPlayback, directly or through OnImageLoaded.
                playbackService.PlayNewMedia(iMediaPos, null, ivPlayback);
        	}
		}
	}
	
	/**
	 * Shows or hides the type icon, title and duration text together; they are visible only when
	 * no local picture is on screen.
	 */
	private void VisibleCurPlayingInfo(int iVisibility)
	{
		dlgMediaCtrl.ivCurPlayingType.setVisibility(iVisibility);
		dlgMediaCtrl.tvCurPlayingTitle.setVisibility(iVisibility);
		dlgMediaCtrl.tvCurPlayingDuration.setVisibility(iVisibility);
	}
	   
	/**
	 * Picks which middle area is visible from the playing media type and renderer type. Remote
	 * rendering is treated like audio: info text only.
	 */
	private void VisibleMiddlePlayingArea()
	{
    	int iMediaType = playbackService.GetPlayingMediaType();
    	int iRenderType = playbackService.GetCurPlayToDeviceType();
    	if(iMediaType == MediaItem.MEDIATYPE_AUDIO || iRenderType == DeviceItemBase.DEVICETYPE_UPNP)
    	{
    		ivPlayback.setVisibility(View.INVISIBLE);
    		sviewPlayback.setVisibility(View.INVISIBLE);
    		VisibleCurPlayingInfo(View.VISIBLE);
    	}
    	else if(iMediaType == MediaItem.MEDIATYPE_VIDEO)
    	{
    		VisibleCurPlayingInfo(View.INVISIBLE);
    		// The surface is toggled only when it is currently invisible, so an already visible
    		// surface is not reset during a video-to-video change.
    		if(sviewPlayback.getVisibility() == View.INVISIBLE)
    		{
        		sviewPlayback.setVisibility(View.VISIBLE);
        		ivPlayback.setVisibility(View.INVISIBLE);
    		}
    	}
    	else if(iMediaType == MediaItem.MEDIATYPE_IMAGE)
    	{
    		VisibleCurPlayingInfo(View.INVISIBLE);
    		sviewPlayback.setVisibility(View.INVISIBLE);
    		ivPlayback.setVisibility(View.VISIBLE);
    	}		
	}
	
	/**
	 * The bar's position is driven by OnProgressUpdate; seeking is acted on only when the touch
	 * ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{		
		// Only the seek bar sets this flag; the volume bar does not pause progress updates.
		if(seekBar == this.dlgMediaCtrl.sbarSeek)
		{
			this.bIsSeeking = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// Without a bound service both seek and volume releases are ignored.
		if(playbackService != null)
		{
    		if(seekBar == dlgMediaCtrl.sbarSeek)
    		{ 
    			//Show Dialog
    			if(m_DlgWaitingSeeking ==  null)
    			{
    				CDialogFactory m_DlgFactory = new CDialogFactory(this);
    				this.m_DlgWaitingSeeking = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, MyMediaDefine.DIALOGID_WAITING_SEEKING, 
    						                                                  "Seeking. Please wait.", false, 0);
    				m_DlgWaitingSeeking.show();
    			}
    			
    			//Do Seeking
    			{
                    int iSeekTime = dlgMediaCtrl.sbarSeek.getProgress();
                    // Seeking to the exact maximum is pulled back by one. For example, with max
                    // 240, a release at 240 seeks to 239, just inside the media's end.
                    if(iSeekTime == dlgMediaCtrl.sbarSeek.getMax())
                    {
                    	iSeekTime = iSeekTime - 1;
                    }
          	        playbackService.Seek(iSeekTime);  
                   }
    		}
    		//Volume control
    		else if(seekBar == sbarVolume)
    		{
    			
    			// Dragging the volume while muted unmutes first, then applies the new level.
    			Boolean bIsMute = (Boolean)this.btnMute.getTag();
    			
    			if(bIsMute)
    			{
        			playbackService.SetMute(false);
    			}
    		
    			playbackService.SetVolume(sbarVolume.getProgress()); 
    		}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
	{			
		// The renderer spinner changes the play-to device; the gallery spinner changes the item.
		if(parent == this.dlgMediaCtrl.spinrDmr)
		{       
			if(playbackService != null)
			{        			
				// The adapter item at the chosen position becomes both the current renderer and
				// the play-to device.
				DeviceItemBase m_SelDMR = playbackService.GetRenderListAdaptor().getItem(position);
		    
		    	playbackService.SetCurRender(m_SelDMR);	 
		    	playbackService.SetPlayToDevice(m_SelDMR);
		    	
		    	// The volume range and enabled state are rebuilt for the new renderer.
		    	RefreshMuteStatus(m_SelDMR);		    	
		    
		    	// The skip path only refreshes the display and sends the change broadcast, so
		    	// media already playing keeps playing.
		    	if(bIsSkipPlayNewMedia)
		    	{
		    		bIsSkipPlayNewMedia = false;
		    		VisibleMiddlePlayingArea();
		    		
            		Intent intent = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");     
            	    intent.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA);
            	    sendBroadcast(intent);
		    	}
		    	else
		    	{        	    		    	               		            	                            		                       
                   // Any other renderer change restarts the current item on the new device.
                   PlayNewMedia(MediaDepository.PLAYSEQ_CURRENT, true,"");                            		                       
		    	}
            	
            	//Update another spinner to current
        		int iMediaPos = playbackService.GetMediaPos(MediaDepository.PLAYSEQ_CURRENT, true);
            	dlgMediaCtrl.spinrGallery.setSelection(iMediaPos);	 
		    	
		    	{
		    	    dlgMediaCtrl.tvPlayingDeviceName.setText(m_SelDMR.GetDisplayName());
		    	}
			 }
		}
		else if(parent == this.dlgMediaCtrl.spinrGallery)
		{   
			GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onItemSelected] spinrGallery Pos:" + position); 
				
        	// Programmatic setSelection calls also land here. Comparing with the service's current
        	// position avoids replaying the item that is already playing.
        	int iMediaPos = playbackService.GetMediaPos(MediaDepository.PLAYSEQ_GOTO, true);
        	if(iMediaPos == position)
			{
				GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onItemSelected] current position == selected position, don't need to play again,  Pos:" + position); 
			}
        	else
        	{
        		// The item's id is passed on; PlayNewMedia resolves it through
        		// SetPlayingMediaItem.
        		MediaItem m_MediaItem = dlgMediaCtrl.ListAdapterGallery.getItem(position);
            	PlayNewMedia(MediaDepository.PLAYSEQ_GOTO, true, m_MediaItem.GetId());        	    		
        	}        			 		
		}			
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id)
    {   	
    	// Only the list-style gallery on larger screens is handled; a click always replays, even
    	// on the current item.
    	if(parent == this.dlgMediaCtrl.listViewGallery)
    	{    		
    		PlayNewMedia(MediaDepository.PLAYSEQ_GOTO, true, dlgMediaCtrl.ListAdapterGallery.getItem(position).GetId());
    	}
    }
   
	@Override
	protected void onDestroy() 
	{
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(hndMPServiceReceiver);
		super.onDestroy();
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
		// The activity records itself as current and takes NFC foreground dispatch while visible;
		// onPause releases dispatch.
		GlobalData.getInstance().SetCurActivity(this);
		
		nfcHelp.getInstance().EnableForegroundDispatch(this);			
	}
    
    
    @Override  
    public void onNewIntent(Intent intent) 
    {
    	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onNewIntent]");
    	
    	super.onNewIntent(intent);

    	// NFC-derived intents are parsed first. A null or unknown result falls through to ordinary
    	// open-mode handling.
    	nfcInfo m_NfcInfo = nfcHelp.getInstance().ProcessNfcMsg(intent);      
    	
        if(m_NfcInfo != null && m_NfcInfo.iNfcType != nfcInfo.NFCTYPE_UNKNOWN)
    	{
        	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onNewIntent] NfcType :" + m_NfcInfo.iNfcType);
    		// Play-on-local stops the current playback and passes the NFC info to the service
    		// through the shared broadcast.
    		if(m_NfcInfo.iNfcType == nfcInfo.NFCTYPE_PLAY_ON_LOCAL)
    		{
    			//Stop playing
    			if(playbackService != null)
                {
                    playbackService.Stop();
                }
    			
                Intent intentBroadcast = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");
                Bundle bundleBroadcast = new Bundle();
                bundleBroadcast.putSerializable("BORADCAST_EXTRAID_NFCINFO", m_NfcInfo);
                intentBroadcast.putExtras(bundleBroadcast);
                intentBroadcast.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_ON_GET_NFCINFO);
                sendBroadcast(intentBroadcast);   
    		}
    		else if(m_NfcInfo.iNfcType == nfcInfo.NFCTYPE_PLAY_TO_REMOTE)
    		{
    			// Play-to-remote needs the bound service to find the renderer whose UDN came from
    			// the tag.
    			if(playbackService != null)
        		{
        			int iStatus = playbackService.GetStatus();
    	        	
    	            int iDmrPos = ((SpinnerAdapterDevice)playbackService.GetRenderListAdaptor()).GetDevicePosByUdn(m_NfcInfo.strDmrUdn);
    	            // A negative position means the renderer is not in the list, which leads to
    	            // the warning dialog.
    	            if(iDmrPos >= 0)
    	            {
                        DeviceItemBase m_CurRender = playbackService.GetCurRender();

                        //playing or pause
                        if(m_CurRender != null && m_CurRender.GetDeviceType() == DeviceItemBase.DEVICETYPE_LOCAL_PLAYER && 
                        	(iStatus == PlaybackCtrlDefine.STATUS_PALYING || iStatus == PlaybackCtrlDefine.STATUS_PAUSE))
                        {
                        	MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();
                            if(m_PlayingMediaItem != null)
                            {
                                //get the progress
                                int iCurProgress = GlobalFunction.getInstance().ConvertTimeToSecond(dlgMediaCtrl.tvProgress.getText().toString());
                                m_PlayingMediaItem.SetSeekTime(iCurProgress);
                                
                                //select the device
                                dlgMediaCtrl.spinrDmr.setSelection(iDmrPos);           
                            }
                            else
                            {
                        		//No content playing
                        		CDialogFactory m_DlgFactory = new CDialogFactory(this);
                                // Local player idle with no item: the user is warned instead of
                                // switching.
                                m_DlgFactory.CreateMsgDialog(this, MyMediaDefine.DIALOGID_WARNING, getString(R.string.global_warning),
                        	    		                getString(R.string.warning_no_content_playing), 1).show();
                            }                                                  
                        }
                        else
                        {
                    		// In every other case the service handles the NFC info itself.
                    		Intent intentBroadcast = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");
                            Bundle bundleBroadcast = new Bundle();
                            bundleBroadcast.putSerializable("BORADCAST_EXTRAID_NFCINFO", m_NfcInfo);
                            intentBroadcast.putExtras(bundleBroadcast);
                            intentBroadcast.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_ON_GET_NFCINFO);
                            sendBroadcast(intentBroadcast); 
                        }
    	            }
    	            else
    	            {
    	            	//Can't find DMR
    	            	CDialogFactory m_DlgFactory = new CDialogFactory(this);
                        // The renderer from the tag is not among the known devices.
                        m_DlgFactory.CreateMsgDialog(this, MyMediaDefine.DIALOGID_WARNING, getString(R.string.global_warning),
                	                                getString(R.string.warning_cannot_find_dmr), 1).show();
    	            }
    	    	}	
    		}                
    	}
    	else
    	{
        	// Only a fresh-play intent rebinds the renderer adapter and gallery; a continue intent
        	// leaves the screen as it is.
        	iOpenMode = intent.getIntExtra(IDENTIFIER_PLAYBACK_OPEN_MODE,        PLAYBACK_OPEN_MODE_NEWPLAY);    	
        	if(iOpenMode == PLAYBACK_OPEN_MODE_NEWPLAY)
        	{
        		if(this.playbackService != null)
        		{
                	dlgMediaCtrl.spinrDmr.setAdapter(playbackService.GetRenderListAdaptor());                            
                    Integer iSelPos = playbackService.GetSelRenderPosition();               
                    if(iSelPos != null)
                    {
                    	dlgMediaCtrl.spinrDmr.setSelection(iSelPos);
                    }
                    
		                //Add Media To Gallery
			            playbackService.AddMediaToGallery(dlgMediaCtrl.ListAdapterGallery);    
			            playbackService.SetPlayToDevice(playbackService.GetCurRender());
        		}
        	}    	
    	}    	
    }	
	
	//after a activity pauses
	@Override
	protected void onPause() 
	{
		super.onPause();    	
		// Stops the foreground dispatch enabled in onResume.
		nfcHelp.getInstance().DisableForegroundDispatch(this);
	}  
 
	public void onBackPressed() 
	{
		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onBackPressed]");  
	    // The service release below still runs after super has started finishing the activity.
	    super.onBackPressed();
	    
	    if(playbackService != null)
	    {
	    	//Release
	    	playbackService.SetPlaybackListener(null);	    	
	    	playbackService.SetPlaybackServiceListener(null);
	    	playbackService.UnBind();
	    	
	        // When nothing is playing or paused, the playing item is cleared and the change
	        // broadcast is sent; the receiver then finds no item and clears the gallery highlight.
	        int iCurStatus = playbackService.GetStatus(); 
	        if(iCurStatus != PlaybackCtrlDefine.STATUS_PALYING && iCurStatus != PlaybackCtrlDefine.STATUS_PAUSE)
	        {
	        	playbackService.SetPlayingMediaItem(null);
	        	
                Intent intent = new Intent("BORADCASTID_MEDIA_PLAYBACK_SERVICE");     
                intent.putExtra("BORADCAST_EXTRAID_TYPE", MediaPlaybackService.BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA);
                sendBroadcast(intent);
	        }

    	    //unbind from the service
    	    if (connMgrPlaybackService != null)
    	    {
        		  // Unbinding goes through the same manager that bound in onCreate; it is null if
        		  // binding was skipped.
        		  connMgrPlaybackService.unbindFromService();
    	    }	    	             	    	
	    }
	}

	// Back on the media controls takes the activity's own Back path.
	public void onMediaCtrlBackPressed() { onBackPressed(); }

	//=====================================================================
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		 // Surface size changes are only logged; sizing is done in OnVideoSizeChanged.
		 GlobalFunction.getInstance().Log("[MediaPlaybackActivity-surfaceChanged], width:" + width + ",height:" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		 GlobalFunction.getInstance().Log("[MediaPlaybackActivity-surfaceCreated]");	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		 GlobalFunction.getInstance().Log("[MediaPlaybackActivity-surfaceDestroyed]");	
		 // Local video is stopped when its surface goes away, since the holder handed to the
		 // service is no longer valid.
		 if(playbackService != null && playbackService.GetPlayingMediaType() == MediaItem.MEDIATYPE_VIDEO)
		 {
			 playbackService.Stop();
		 }
	}	
	
	//=====================================================================
    //PlaybackListener
    @Override
    public void OnPlaybackReady(int iID)
    {
    }
    
    @Override
    public void OnPlayNewOk()
    {
        // The wait dialog from PlayNewMedia is closed on the UI thread.
        this.runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
            	//Stop Transfer dialog
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnPlayNewOk]"); 
        	    if(m_DlgWaitingNewPlaying != null)
        			{
        			    m_DlgWaitingNewPlaying.dismiss();
        			    m_DlgWaitingNewPlaying = null;
        			}
            }
         });
    }

    @Override
    public void OnPlayNewFailed()
    {
    	// The title is read on the calling thread before posting, and stays empty when there is no
    	// playing item.
    	MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();
    	String strPlayingTitleBuf = "";
        if(m_PlayingMediaItem != null)
        {
            strPlayingTitleBuf = m_PlayingMediaItem.GetTitle();
        }
        final String strPlayingTitle = strPlayingTitleBuf;
           
        this.runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnPlayNewFailed]");   
        	    if(m_DlgWaitingNewPlaying != null)
        			{
        			    m_DlgWaitingNewPlaying.dismiss();
        			    m_DlgWaitingNewPlaying = null;
        			}
        	    
        	    //Toast show in UI thread
        	    String strMsg = "Can't play : " + strPlayingTitle;                
        	    // The message uses the application context, so it does not depend on this
        	    // activity's window.
        	    Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
            }
         });
    }    
    
	@Override
	public void OnStatusChanged(int iStatus)
	{
		runOnUiThread(new Runnable()
		{
            @Override
			public void run() 
            {			          
                //Change Status name to String
                GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnStatusChanged]" + PlaybackCtrlDefine.ChangeStatusToString(iStatus));
                               
                {
    			    // Stopped and preparing both reset the position display to zero and disable
    			    // Stop.
    			    if(iStatus == PlaybackCtrlDefine.STATUS_STOP || iStatus == PlaybackCtrlDefine.STATUS_PREPARING) 
    			    {
    		            dlgMediaCtrl.btnPlay.setVisibility(View.VISIBLE);
    		            dlgMediaCtrl.btnPause.setVisibility(View.INVISIBLE);
    		            dlgMediaCtrl.btnStop.setEnabled(false);
    			    	
    		            dlgMediaCtrl.sbarSeek.setProgress(0);
    		            dlgMediaCtrl.tvProgress.setText("00:00:00");    			    				    	
    			    }	
    			    else if(iStatus == PlaybackCtrlDefine.STATUS_PALYING)
    			    {
                        dlgMediaCtrl.btnPlay.setVisibility(View.INVISIBLE);
                        dlgMediaCtrl.btnPause.setVisibility(View.VISIBLE);
    	                dlgMediaCtrl.btnStop.setEnabled(true); 
    			    }
    			    else if(iStatus == PlaybackCtrlDefine.STATUS_PAUSE)
    			    {
                        dlgMediaCtrl.btnPlay.setVisibility(View.VISIBLE);
                        dlgMediaCtrl.btnPause.setVisibility(View.INVISIBLE);
    	                dlgMediaCtrl.btnStop.setEnabled(true);   
    			    }
    			    else if(iStatus == PlaybackCtrlDefine.STATUS_NOMEDIA)   
    			    {
    	                dlgMediaCtrl.btnPlay.setVisibility(View.VISIBLE);
    	                dlgMediaCtrl.btnPause.setVisibility(View.INVISIBLE);
    	                dlgMediaCtrl.btnStop.setEnabled(false);   
    			    }
    			    else if(iStatus == PlaybackCtrlDefine.STATUS_TRANSITIONING)
    			    {	    	
    			    }		    			    
                }       
                
            	// While playing, the NFC push payload is set so a touched device can receive it;
            	// pause keeps whatever payload is already set.
            	if(iStatus == PlaybackCtrlDefine.STATUS_PALYING)
            	{
            		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnStatusChanged] Enable Ndef Push Message"); 			   		    					    					    	
                    nfcHelp.getInstance().SetNdefPushMessage(m_This, "ASUS/DMR");            		
            	}
            	else if(iStatus != PlaybackCtrlDefine.STATUS_PAUSE)
            	{
                    GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnStatusChanged] Disable Ndef Push Message"); 
                    //First check screen status
                    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    final boolean isScreenOn = pm.isScreenOn();
                    if( !isScreenOn)
                    {
                    	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnStatusChanged isScreenOn = false, just return");
                    }
                    else
                    {
                        nfcHelp.getInstance().SetNdefPushMessage(m_This, null);              		
                    }       
            	}            	
            }
		});		
	}

    @Override
    public void OnBufferingUpdate(int iPercent)
    {
    	final int iPercentTemp = iPercent;  

        runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
            	int iSeekBarMax = dlgMediaCtrl.sbarSeek.getMax();
            	// The service reports a percentage, scaled to the bar's range. Multiplying first
            	// avoids integer truncation: 45% of a 240 maximum is 45*240/100 = 108, whereas
            	// 45/100 first would give 0.
            	int iSetPercent = (iPercentTemp * iSeekBarMax)/100;
            	dlgMediaCtrl.sbarSeek.setSecondaryProgress(iSetPercent);
            }
         });
    }

	@Override
	public void OnProgressUpdate(int iProgress)
	{	
		//Update Progress bar
		final int iFinalProgress = iProgress;
        runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
            	//if user is seeking seekbar, don't change the progress(seek bar)
            	if(!bIsSeeking)
            	{
                    dlgMediaCtrl.sbarSeek.setProgress(iFinalProgress);        
                    // The same time format is parsed back in onNewIntent when the position is
                    // handed to a remote renderer.
                    dlgMediaCtrl.tvProgress.setText(GlobalFunction.getInstance().ConvertTimeToString(iFinalProgress));
            	}
            }
        });
	}
	
	@Override
    public void OnSeekComplete()
    {
        runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnSeekComplete]"); 
          		
          	    if(m_DlgWaitingSeeking != null)
        			{
          	        	m_DlgWaitingSeeking.dismiss();
          	        	m_DlgWaitingSeeking = null;       			
        			}
          	    
          	    // Clearing the flag lets OnProgressUpdate move the bar again and lets Trigger
          	    // dismiss the dialog.
          	    bIsSeeking = false; 
            }
        });
    }

	@Override
	public void onCompletion()
	{	
	    runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-onCompletion]");   
        	    // End of an item advances with bIsManualPlay false, so the service applies its
        	    // automatic repeat and shuffle rules.
        	    PlayNewMedia(MediaDepository.PLAYSEQ_NEXT, false, "");
            }
        });
	}

	@Override
	public void OnPlayCurrent() 
	{
	    runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnPlayCurrent]");   
                // The service asks for the current item to be played again through the normal
                // new-media path.
                PlayNewMedia(MediaDepository.PLAYSEQ_CURRENT, true, "");
            }
        });
	}

	@Override
	public void OnImageLoaded(Bitmap m_Img, String strImgUrl) 
	{
	    runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
          		GlobalFunction.getInstance().Log("[MediaPlaybackActivity-OnImageLoaded] Url:" + strImgUrl 
          				+  ", Width:" + m_Img.getWidth() + ", Height:" + m_Img.getHeight());   
          		// The loaded bitmap replaces whatever image the view showed.
          		ivPlayback.setImageBitmap(m_Img);
            }
        });
	}


    /**
     * Flips the mute tag and the matching icon together. A tag of true becomes false with the
     * normal volume icon, and false becomes true with the mute icon.
     */
    private void RefreshMuteBtnStatus()
    {
   	     
        Boolean bIsMute = (Boolean)this.btnMute.getTag();    
        
        //Change button
        if(bIsMute)
        {
    	     this.btnMute.setBackgroundResource(R.color.playback_btn_volume_l3_selector);
    	     this.btnMute.setTag(Boolean.valueOf(false)); 
        }
        else
        {
    	     this.btnMute.setBackgroundResource(R.color.playback_btn_volume_mute_selector);     	 
    	     this.btnMute.setTag(Boolean.valueOf(true)); 
        }    	
    }

    private void RefreshMuteStatus(DeviceItemBase devPlayTo)
    {
	   
    	 // -1 means the renderer exposes no usable volume range, which disables the volume
    	 // controls.
    	 int iMaxVolume = -1;
			    	 
    	 //DMR
		 if(devPlayTo.GetDeviceType() == DeviceItemBase.DEVICETYPE_UPNP)
     	 {				 
			    // A UPnP renderer's maximum comes from the allowed range of the Volume state
			    // variable of its RenderingControl service; without that service the range stays
			    // unknown.
			    Service m_svc = ((DeviceItemUpnp)devPlayTo).getDevice().findService (new UDAServiceType("RenderingControl"));
				if(m_svc != null)
				{
				    //Get MaxVolume
				    iMaxVolume  = (int) m_svc.getStateVariable("Volume").getTypeDetails().getAllowedValueRange().getMaximum();
				}
     	 }
		 else
		 {
		     //Get stream type by audio manager
             final AudioManager m_AudioManager = (AudioManager) m_This.getSystemService(Context.AUDIO_SERVICE);
             // The local player uses the music stream's maximum from AudioManager.
             iMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 }
	
			//Set MaxVolume
	     if(iMaxVolume >= 0)
	     {
	    	 this.sbarVolume.setEnabled(true);
	    	 this.btnMute.setEnabled(true);
	        
			 // The bar is zeroed before its new maximum is set, and the button is reset to its
			 // unmuted look. The real level only appears once OnVolumeChanged moves the bar.
			 this.sbarVolume.setProgress(0);  
			 if((Boolean)this.btnMute.getTag())
			 {
			     RefreshMuteBtnStatus();
			 }
			 
	         this.sbarVolume.setMax(iMaxVolume);   
	     }
	     else
	     {
	    	 // Without a range the user cannot change volume or mute for this renderer.
	    	 this.sbarVolume.setEnabled(false);  
	    	 this.btnMute.setEnabled(false);
	     }
	        
	     //Try to check current status
	     playbackService.GetVolume();
	     //Try CheckMute
	     playbackService.GetMute();
    }    
    
    @Override
    public void OnVolumeChanged(int iVolume)
    {
    	 final int iFinalVolume = iVolume;
    	 
         runOnUiThread(new Runnable()            
         {
             @Override
             public void run()
             {        		 
            	 // The bar is only set on a change, which avoids redundant redraws.
            	 if(sbarVolume.getProgress() != iFinalVolume)
            	 {
            		 sbarVolume.setProgress(iFinalVolume);
            	 }
             }
        });    	
    }
    
    @Override
    public void OnMuteChanged(boolean bMute)
    {
    	final boolean bFinalMute = bMute;
   	 
        runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {        		 
		   	    // The tag is compared with the reported state, and the button flips only when they
		   	    // differ, so repeated reports are harmless.
		   	    if((Boolean)btnMute.getTag() != bFinalMute)
		   	    {
		   	        RefreshMuteBtnStatus();
        		}
            }
       });    		
    }    
    
    @Override
    public void OnVideoSizeChanged(int iWidth, int iHeight)
    {
    	String strLog = "[MediaPlaybackActivity-OnVideoSizeChanged] " +
                        "[Video] Width:" + iWidth + " Height:" + iHeight + 
                        " [Surface] Width:" + sviewPlayback.getWidth() + " Height:" + sviewPlayback.getHeight();    	
    	GlobalFunction.getInstance().Log(strLog);
    	
    	// The video is scaled by the smaller of the two screen-to-video ratios so it fits whole,
    	// with its aspect ratio kept. For example, a 1280x720 screen and a 640x480 video give
    	// ratios 2.0 and 1.5, so the size becomes 960x720.
    	float fRatioWidth = (float)this.dm.widthPixels / (float)iWidth;
    	float fRatioHeight = (float)this.dm.heightPixels / (float)iHeight;
    	
    	float fRatio = Math.min(fRatioWidth, fRatioHeight);
    	
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sviewPlayback.getLayoutParams();                
	    // Rounding up avoids a one-pixel gap when the scaled size is fractional.
	    params.width =  (int)Math.ceil((iWidth * fRatio));
	    params.height = (int)Math.ceil((iHeight * fRatio));
	    sviewPlayback.setLayoutParams(params);  
    }   
    
    private void ChangeFullScreenMode()
    {
    	//Change to button color, when you want to change to this mode
	    Boolean bIsFullScreen = (Boolean)dlgMediaCtrl.btnFullScreen.getTag();
	    
	    //Change button
	    if(bIsFullScreen)
	    {
	    	dlgMediaCtrl.btnFullScreen.setBackgroundResource(R.color.playback_btn_screen_full_selector);
	    	dlgMediaCtrl.btnFullScreen.setTag(Boolean.valueOf(false)); 
	    }
	    else
	    	{
	    	    dlgMediaCtrl.btnFullScreen.setBackgroundResource(R.color.playback_btn_screen_original_selector);     	 
			    dlgMediaCtrl.btnFullScreen.setTag(Boolean.valueOf(true)); 
	    	}
    }

    private int GetRepeateMode()
    {       
        // Other repeat and shuffle combinations return the service's repeat value unchanged, which
        // is then compared against this class's REPEATEMODE_ constants.
        int iRepeateMode  = playbackService.GetRepeateMode(); 
        int iShuffleMode = playbackService.GetShuffleMode(); 

        //Repeat all with shuffle on is shown as shuffle
        if(iShuffleMode == MediaDepository.SHUFFLEMODE_ON && iRepeateMode == MediaDepository.REPEATEMODE_ALL)
        {
        	iRepeateMode = REPEATEMODE_SHUFFLE;
        }      

        return iRepeateMode;
    }

    private void ChangeRepeateMode()
    {
       	    // Each press moves one step through the cycle none, all, one, shuffle (repeat all plus
       	    // shuffle on), then back to none.
       	    int iRepeateMode = GetRepeateMode();

            //Change button
            if(iRepeateMode == REPEATEMODE_NONE)
            {  
        	    playbackService.ChangePlayMode(MediaDepository.REPEATEMODE_ALL, MediaDepository.SHUFFLEMODE_OFF);
            }
            else if(iRepeateMode == REPEATEMODE_ALL)
            { 
            	playbackService.ChangePlayMode(MediaDepository.REPEATEMODE_ONE, MediaDepository.SHUFFLEMODE_OFF);
            }
            else if(iRepeateMode == REPEATEMODE_ONE)
            {  
            	playbackService.ChangePlayMode(MediaDepository.REPEATEMODE_ALL, MediaDepository.SHUFFLEMODE_ON);
            }
            else if(iRepeateMode == REPEATEMODE_SHUFFLE)
            { 
                playbackService.ChangePlayMode(MediaDepository.REPEATEMODE_NONE, MediaDepository.SHUFFLEMODE_OFF);
            }

        	// The button is redrawn from the service's state rather than from the value just
        	// requested.
        	ChangeRepeateModeUI();
    }
  
    private void ChangeRepeateModeUI()
    {
    	//update from service
    	int iRepeateMode = GetRepeateMode();
    	// The tag keeps the mode that was last shown; an unmatched mode keeps the previous icon.
    	dlgMediaCtrl.btnRepeateMode.setTag(Integer.valueOf(iRepeateMode)); 
    	
        if(iRepeateMode == REPEATEMODE_NONE)
        {  
      	    dlgMediaCtrl.btnRepeateMode.setBackgroundResource(R.color.playback_btn_repeate_order_selector); 
        }
        else if(iRepeateMode == REPEATEMODE_ALL)
        { 
        	dlgMediaCtrl.btnRepeateMode.setBackgroundResource(R.color.playback_btn_repeate_all_selector);     	            	 
        }
        else if(iRepeateMode == REPEATEMODE_ONE)
        {  
      	    dlgMediaCtrl.btnRepeateMode.setBackgroundResource(R.color.playback_btn_repeate_one_selector); 
        }
        else if(iRepeateMode == REPEATEMODE_SHUFFLE)
        { 
        	dlgMediaCtrl.btnRepeateMode.setBackgroundResource(R.color.playback_btn_shuffle_selector);     	            	 
        }    		
    }
    
    private void UpdateButtonStatus()
    {
        // Exactly one item disables both buttons; any other count, including zero, leaves them
        // enabled.
        if(playbackService.GetMediaCount() == 1)
        {
        	dlgMediaCtrl.btnNext.setEnabled(false);
        	dlgMediaCtrl.btnPrevious.setEnabled(false);
        }
        else
        {
        	dlgMediaCtrl.btnNext.setEnabled(true);
        	dlgMediaCtrl.btnPrevious.setEnabled(true);        	
        }        	
    }

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) 
	{
		
	}

	@Override
	public void Trigger(int iType, int iValue) 
	{
		// Only the seek-dialog timer is handled. The dialog is dismissed only after OnSeekComplete
		// has cleared bIsSeeking, so a pending seek keeps it up.
		if(iType == this.iIDStopSeekingDlgTmr)
		{
			//OnSeekComplete sets bIsSeeking to false
			if(!this.bIsSeeking)
			{
                //Stop Waiting Dialog
        	    if(m_DlgWaitingSeeking != null)
     			{
        	        m_DlgWaitingSeeking.dismiss();
     			}	
			}
		}		
	}
	
       
    /**
     * Centres a gallery item in the horizontal list. It measures from the first visible child and
     * assumes every item has that child's width.
     */
    private void ScrollItemToCenter(final String strId)
    {
        runOnUiThread(new Runnable()            
        {
            @Override
            public void run()
            {
                // -1 means the id was not found in the adapter.
                int iPlayingPos = GetMediaPosById(strId);
                
        	    // Nothing happens when no child view is laid out yet, since the item width cannot
        	    // be measured.
        	    if(dlgMediaCtrl.ListAdapterGallery.getCount() > 0 && dlgMediaCtrl.ListAdapterGallery.getCount() > iPlayingPos)
        	    {
        	    	int iOffsetXFirst = 0;
        	    	int iWidthListView = dlgMediaCtrl.listViewGallery.getWidth();
        	    	
        	    	View viewChild = dlgMediaCtrl.listViewGallery.getChildAt(0);
            	    if(viewChild != null)
            	    {
            	    	iOffsetXFirst = viewChild.getLeft();
            	    	
            	    	int iItemWidth = viewChild.getWidth();
            	    	
            	    	int iFirstVisiblePos = dlgMediaCtrl.listViewGallery.getFirstVisiblePosition();
            	    	// Pixel distance from the list's left edge to the playing item. For
            	    	// example, 100 px items, first visible position 3, playing position 7 and
            	    	// first child left at -20 give 4*100 - 20 = 380.
            	    	int iScrollOffsetXBegin = (iPlayingPos - iFirstVisiblePos) * iItemWidth + iOffsetXFirst;
            	    	
            	        // The distance to scroll so the item's centre meets the list's centre.
            	        // With a 500 px list, 380 - (250 - 50) = 180.
            	        iScrollOffsetXMiddle = iScrollOffsetXBegin - (iWidthListView/2-iItemWidth/2);
            	    	GlobalFunction.getInstance().Log("[MediaPlaybackActivity-ScrollItemToCenter] Scroll Offset:" + iScrollOffsetXMiddle);
            	    	
            	    	//Number of items on each side of the centered one
            	        int iOffsetIndex = (iWidthListView / iItemWidth)/2;
            	        final int iSelectionIndex = (iPlayingPos - iOffsetIndex)<0?0:(iPlayingPos - iOffsetIndex);
            	    	
                    	//1. Do scroll
                    	//2. After that, do setSelection(iSelectionIndex);   
                    	Runnable runListViewSmoothScroll = new Runnable() 
            	    	{				
                            @Override
                            public void run() 
                            {
                            	dlgMediaCtrl.listViewGallery.smoothScrollBy(iScrollOffsetXMiddle, 600);
           				    }
						};		
	        	    	// The animated scroll starts 100 ms later and would run for 600 ms.
	        	    	dlgMediaCtrl.listViewGallery.postDelayed(runListViewSmoothScroll, 100);  
            	    	
                    	Runnable runListViewSelection = new Runnable() 
            	    	{				
                            @Override
                            public void run() 
                            {
                        	    //Stop the scroll at the end
                        	    dlgMediaCtrl.listViewGallery.smoothScrollBy(0, 0);
                        	    dlgMediaCtrl.listViewGallery.setSelection(iSelectionIndex);
                            }
						};		
	        	    	// At 300 ms the scroll is cut short and setSelection places the item at
	        	    	// iSelectionIndex, so the final position does not depend on the animation
	        	    	// finishing.
	        	    	dlgMediaCtrl.listViewGallery.postDelayed(runListViewSelection, 300);  
            	    }
                 }
            }
        });	
    }
     
    
    private int GetMediaPosById(String strId)
    {	    	 	
        // The first item with a matching id wins; null items are skipped, and -1 is returned when
        // none match.
        int iMediaPos = -1;
        
    	for(int i = 0; i <  this.dlgMediaCtrl.ListAdapterGallery.getCount();i++)
	    {
    		MediaItem m_MediaItem = dlgMediaCtrl.ListAdapterGallery.getItem(i);    		
    	    if(m_MediaItem != null)
    	    {
    	    	String strThisMediaId = m_MediaItem.GetId();
    	    	if(strThisMediaId.compareTo(strId) == 0)
    	    	{
                    iMediaPos = i;
                    break;    	    		
    	    	}
    	    }
	    }               	  
    	
        return  iMediaPos;
    }   
    
    
	private void ChangeLayoutBottom(int iMediaType)
    {
        // For a media type other than the three handled, height and drawable stay 0, and
        // visibility stays 0, which equals View.VISIBLE.
        int iLayoutBottomHeight = 0;
        int iDrawableIdBottomBg = 0;
        int iVolumeVisible = 0;
        
        //1:audio, 2:video, 3:image
        if(iMediaType == MediaItem.MEDIATYPE_AUDIO || iMediaType == MediaItem.MEDIATYPE_VIDEO)
        {
        	// Audio and video share the taller bottom bar with seek and volume controls; images
        	// get the shorter bar with those controls hidden.
        	iLayoutBottomHeight = (int) getResources().getDimension(R.dimen.playback_height_layoutBottom_Audio);        	
 	        iDrawableIdBottomBg = R.drawable.playback_bg_down;
 	        iVolumeVisible = View.VISIBLE;
         }
         else if(iMediaType == MediaItem.MEDIATYPE_IMAGE)
         {
        	iLayoutBottomHeight = (int) getResources().getDimension(R.dimen.playback_height_layoutBottom_Image);
  	        iDrawableIdBottomBg = R.drawable.playback_bg_down_photo;
  	        iVolumeVisible = View.INVISIBLE;
         }
         
         // The bottom bar is resized through its layout params so the change applies on the next
         // layout pass.
         RelativeLayout.LayoutParams lparamlayoutBottom=(RelativeLayout.LayoutParams)this.dlgMediaCtrl.layoutBottom.getLayoutParams();
         lparamlayoutBottom.height = iLayoutBottomHeight;
         this.dlgMediaCtrl.layoutBottom.setLayoutParams(lparamlayoutBottom);
         
         this.dlgMediaCtrl.ivButtomBg.setImageResource(iDrawableIdBottomBg);
      
         this.dlgMediaCtrl.sbarSeek.setVisibility(iVolumeVisible);
         this.dlgMediaCtrl.tvProgress.setVisibility(iVolumeVisible);
         this.dlgMediaCtrl.tvDuration.setVisibility(iVolumeVisible);
      
         this.btnMute.setVisibility(iVolumeVisible);
         // On larger screens the volume bar sits in the control bar and is hidden with it. On
         // normal-size screens the bar lives in dlgVolume, so the control bar's button that opens
         // it is hidden instead.
         if(GlobalFunction.getInstance().GetScreenLayoutSize() != Configuration.SCREENLAYOUT_SIZE_NORMAL)
         {
        	 this.sbarVolume.setVisibility(iVolumeVisible);
         }
         else
         {
        	 this.dlgMediaCtrl.btnMute.setVisibility(iVolumeVisible);
         }    	 
    }
    
    
	private final BroadcastReceiver hndMPServiceReceiver = new BroadcastReceiver()
	{  
		public void onReceive(Context context, Intent intent) 
		{   
    		// Broadcasts are delivered on the main thread; the work is still posted through
    		// runOnUiThread.
    		runOnUiThread(new Runnable() 
    		{	            
                @Override
                public void run() 
                {            	    
            	    //Get extra data included in the Intent	
            	    int iMsgType = intent.getIntExtra("BORADCAST_EXTRAID_TYPE", 0);

            	    //1: update playback UI
            	    if(iMsgType == MediaPlaybackService.BORADCAST_TYPE_ON_CHANGE_PLAYING_MEDIA) 
            	    {        	          	    	
            	    	//Update Current Playing
                    	MediaItem m_PlayingMediaItem = playbackService.GetPlayingMediaItem();                 
                    	if(m_PlayingMediaItem != null)
                    	{
                    	    String strTitle = m_PlayingMediaItem.GetTitle();   
                    	    String strDuration = m_PlayingMediaItem.GetDuration();
                    	    int iMediaType = m_PlayingMediaItem.GetMediaType();
                    	    
                    	    // The bottom bar layout is switched before the texts and icons are
                    	    // filled in.
                    	    ChangeLayoutBottom(iMediaType);
                    	    
                    	    if(iMediaType == MediaItem.MEDIATYPE_AUDIO)
                    	    {
                    	    	dlgMediaCtrl.ivCurPlayingType.setImageResource(R.drawable.playback_image_music);
                    	    }
                    	    else if(iMediaType == MediaItem.MEDIATYPE_VIDEO)
                    	    {
                    	    	dlgMediaCtrl.ivCurPlayingType.setImageResource(R.drawable.playback_image_video);
                    	    }
                    	    else if(iMediaType == MediaItem.MEDIATYPE_IMAGE)
                    	    {
                    	    	dlgMediaCtrl.ivCurPlayingType.setImageResource(R.drawable.playback_image_photo);
                    	    }                    	    
                    	    
                        	dlgMediaCtrl.tvCurPlayingTitle.setText(strTitle);
                        	dlgMediaCtrl.tvCurPlayingDuration.setText(strDuration);
                        	
                        	// The seek bar's range is set from the duration string, the same unit
                        	// ConvertTimeToString turns back into the progress text; the duration
                        	// label is rewritten in that normalized format.
                        	int iDurationSec =  GlobalFunction.getInstance().ConvertTimeToSecond(strDuration);
                        	dlgMediaCtrl.sbarSeek.setMax(iDurationSec);
                        	dlgMediaCtrl.tvDuration.setText(GlobalFunction.getInstance().ConvertTimeToString(iDurationSec));
                            
                            //Gallery Scroll to current Item; 
                			String strObjId = m_PlayingMediaItem.GetId();  
    	                    if(strObjId != null && dlgMediaCtrl.ListAdapterGallery != null)
    	                    {          
    	                       // A visible list gallery is scrolled to centre the item; otherwise
    	                       // the spinner gallery is moved to the item's position.
    	                       if(dlgMediaCtrl.listViewGallery.getVisibility() == View.VISIBLE)
    	                       {   
    	                		   ScrollItemToCenter(strObjId); 
    	                       }   
    	                       else
    	                       {
    	                    	   //Update Screen Gallery select position
    	                    	   int iPosition = playbackService.GetMediaPosById(strObjId); 
    	                    	   dlgMediaCtrl.spinrGallery.setSelection(iPosition);
    	                     }
    	                           
    	                     // The adapter marks the playing item so its row can be shown as
    	                     // current.
    	                     dlgMediaCtrl.ListAdapterGallery.SetPlayingMediaItem(strObjId);
    	                    } 
                    	}
                    	else
                    	{
                          	// With no playing item every playing mark is cleared.
                          	dlgMediaCtrl.ListAdapterGallery.ClearAllPlaying();
                    	}                      	                  
                    }                 
                 }
            });           
        }
    };

    /**
     * X position of the last ACTION_DOWN on the root layout; it is compared with the position at
     * ACTION_UP.
     */
    private float fDownPosX = 0.0f;    
    
    @Override
	public boolean onTouch(View m_view, MotionEvent event) 
    {
        final int action = event.getAction();	
        // Masking drops the pointer-index bits, so multi-touch action codes still match DOWN and
        // UP.
        final int actionCode = action & MotionEvent.ACTION_MASK;

        if(m_view == actPlayback)
        {
            switch(actionCode)
            {	       
        	    case MotionEvent.ACTION_DOWN:
        		{ 
        	    	fDownPosX = event.getX();
        	    	break;
        	    }
        	
        	    case MotionEvent.ACTION_UP:
        	    {
            	    {
            	    	float fUpPosX = event.getX();
            	    	// Horizontal distance of the gesture in pixels; vertical movement is
            	    	// ignored.
            	    	int iOffsetPosX = (int)(fUpPosX - fDownPosX);
            	    	
            	    	//Swipe right: previous, swipe left: next, otherwise show the controls
            	    	if(Math.abs(iOffsetPosX) > 50)
            	    	{
                    		if(iOffsetPosX > 0)
                    		{
                                PlayNewMedia(MediaDepository.PLAYSEQ_PREVIOUS, true, ""); 
                    		}
                    		else
                    		{
                    			PlayNewMedia(MediaDepository.PLAYSEQ_NEXT, true, "");
                    		}
            	    	}
            	    	else
            	    	{
            	            this.dlgMediaCtrl.show();                    		
            	    	}
            	    }        		
        	    	break;
        	    }
        	
        	    default:
        	    {
        	    	break;
        	    }
            }  
        }
	    
	    // Returning true consumes every touch. Consuming the ACTION_DOWN is what makes the
	    // matching ACTION_UP arrive here.
	    return true;
	}
	
}
