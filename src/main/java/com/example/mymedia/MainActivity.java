/*
 * Builds the main screen: a layout wider than the display that holds a slide menu, a menu button
 * and a DMC object, to which back presses, pause, resume and new intents are handed. On creation
 * it starts UPnPService, MediaPlaybackService and the HTTP server service if they are not already
 * running, then binds to UPnPService. When that binding connects, the binder is handed to the DMC,
 * which then searches for devices. A receiver takes playback-service broadcasts to exit, to relay
 * a restart to the UPnP service, or to rebind. onDestroy undoes this: it unregisters the receiver,
 * destroys the DMC, unbinds and stops the services.
 */
package com.example.mymedia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.teltario.mymedia.R;
import com.example.mymedia.configuration.configHelp;
import com.example.mymedia.dmc.DMC;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.service.ServiceConnectionManager;
import com.example.mymedia.ui.slidemenu.SlideMenu;

import fi.iki.elonen.ASUSHttpServerService;

import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;

public class MainActivity extends Activity implements View.OnClickListener,ServiceConnectionManager.ServiceConnectMgrListener {
	
	/**
	 * Lets the anonymous receiver reach this activity as context, listener and target of
	 * onForceBackPressed.
	 */
	private MainActivity m_This=null;
	private RelativeLayout layoutMain = null;
	private RelativeLayout layoutTitleBar = null;
	private SlideMenu slideDrawer = null;
	
	private ImageButton btnMenu = null;
	private DisplayMetrics dm = new DisplayMetrics();	
	private DMC m_DMC = null;
	private 	AndroidUpnpService upnpService = null;
	/**
	 * Replaced by a new manager each time a rebind broadcast arrives.
	 */
	public ServiceConnectionManager connMgrUpnpService = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalFunction.getInstance().Log("[MainActivity-onCreate]" );
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_This = this;		
		
		GlobalData.getInstance().SetMainActivity(this);
		configHelp.getInstance().Initialize(this);
		
		layoutMain = (RelativeLayout)findViewById(R.id.layoutMain);    	
	    FrameLayout.LayoutParams lparamMain = (FrameLayout.LayoutParams)layoutMain.getLayoutParams();
    
	    // The main layout is one side-menu width wider than the screen, e.g. 1080 px display plus
	    // a 300 px menu gives 1380 px, so it can hold the menu beside full-width content.
	    lparamMain.width = (int)getResources().getDimension(R.dimen.sidemenu_width) + dm.widthPixels;
        layoutMain.setLayoutParams(lparamMain);
        
        layoutTitleBar = (RelativeLayout)findViewById(R.id.layoutTitleBar);
      	
        // GONE also removes the title bar's space, so normal-size screens get the full height.
        if (GlobalFunction.getInstance().GetScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
        	layoutTitleBar.setVisibility(View.GONE);
        }
        
        slideDrawer = new SlideMenu(this);
        slideDrawer.setContentView(R.layout.activity_slide_menu);
        layoutMain.addView(slideDrawer);
        
        btnMenu = (ImageButton)findViewById(R.id.mainarea_btnMenu);
        btnMenu.setOnClickListener(this);
        
        
        // Created here but only initialized once the UPnP binding connects in onServiceConnected.
        m_DMC = new DMC(this);
        
        // Starting before binding makes the service a started one, so it keeps running after
        // unbinding until stopService in onDestroy.
        if (IsServiceRunning("com.example.mymedia.UPnPService") == false)
		{ 
           startService(new Intent(this, UPnPService.class));
		}
        // This activity is the listener, so the binder arrives in onServiceConnected below.
        connMgrUpnpService = new ServiceConnectionManager(this, UPnPService.class, this);
        connMgrUpnpService.bindToService();
        
        
        if (IsServiceRunning("com.example.mymedia.MediaPlaybackService") == false)
		{
           startService(new Intent(this, MediaPlaybackService.class));
		}
        
        
        if (IsServiceRunning("fi.iki.elonen.ASUSHttpServerService") == false)
		{
           startService(new Intent(this, ASUSHttpServerService.class));
		}
        
        // Registered once here and unregistered in onDestroy.
        registerReceiver(myBroadcastReceiver, new IntentFilter("BORADCASTID_MEDIA_PLAYBACK_SERVICE"));
    }	
	
	public void onClick(View v) {
		if (v == btnMenu)
		{
	    	slideDrawer.toggle();
		}
	}
	
	/**
	 * The default back handling is not called here; the DMC decides, and onForceBackPressed is the
	 * way to run Activity's own behaviour.
	 */
	@Override
    public void onBackPressed() {
		if (m_DMC != null)
		{
		   m_DMC.BackPressed();	
		}
	}
	
	public void onForceBackPressed() {
		super.onBackPressed();
	}
	
	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BORADCASTID_MEDIA_PLAYBACK_SERVICE"))
			{
				// A missing type extra reads as 0.
				int iMsgType = intent.getIntExtra("BORADCAST_EXTRAID_TYPE", 0);
				if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_ON_EXIT)
				{
					m_This.onForceBackPressed();	
				}
				else if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_RESTART_SERVICE)
				{
					// The restart request is relayed to the UPnP service as a broadcast, not a
					// direct call.
					Intent  intentUPnPService = new Intent("BORADCASTID_UPNP_SERVICE");
				    intentUPnPService.putExtra("BORADCAST_EXTRAID_TYPE", UPnPService.BORADCAST_TYPE_ON_RESTART_SERVICE);
				    sendBroadcast(intentUPnPService);
				}
				else if (iMsgType == MediaPlaybackService.BORADCAST_TYPE_REBIND_SERVICE)
				{
					// The old binding is released before its manager is replaced; the new
					// connection reaches onServiceConnected, which initializes the DMC again and
					// searches.
					connMgrUpnpService.unbindFromService();
					connMgrUpnpService =  new ServiceConnectionManager(m_This, UPnPService.class, m_This);
					connMgrUpnpService.bindToService();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 unregisterReceiver(myBroadcastReceiver);	
		 if (m_DMC != null)
         {
			m_DMC.Destroy();	
         }
		 
		// Unbinding comes first because a service that is still bound is not destroyed by
		// stopService alone.
		if (IsServiceRunning("com.example.mymedia.UPnPService") == true)
		{
			connMgrUpnpService.unbindFromService();
			stopService(new Intent(this, UPnPService.class));
		}  
		
		if (IsServiceRunning("com.example.mymedia.MediaPlaybackService") == true)
		{
			stopService(new Intent(this, MediaPlaybackService.class));
		} 
		if (IsServiceRunning("fi.iki.elonen.ASUSHttpServerService") == true)
		{
			stopService(new Intent(this, ASUSHttpServerService.class));
		}
	}
	@Override
    protected void onResume() {
		GlobalFunction.getInstance().Log("[MainActivity-onResume]" );
        super.onResume();
        GlobalData.getInstance().SetCurActivity(this);   
        if (m_DMC != null)
        {
        	 m_DMC.onResume();	
        }
       
    }
	
	void processIntent(Intent intent) {
	    // Only the first NDEF message is read; records whose type matches the string below,
	    // ignoring case, have their payload logged.
	    Parcelable[] rawMsgs = intent.getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES);
	    NdefMessage msg = (NdefMessage) rawMsgs[0];
	    for (NdefRecord record : msg.getRecords())
	    {
	    	 // Type bytes are decoded with the platform default charset.
	    	 String payload = new String(record.getType());
		     if (payload.equalsIgnoreCase("ASUS/DMS")) 
		     {
		    	 payload = new String(record.getPayload());
		    	 GlobalFunction.getInstance().Log("[MainActivity-processIntent] :" + payload);
		     }
	    }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        
        if (m_DMC != null)
        {
        	 m_DMC.onPause(); 
        }
       
    }
	
	@Override
    public void onNewIntent(Intent intent) {
		 GlobalFunction.getInstance().Log("[MainActivity-onNewIntent]");
	     super.onNewIntent(intent);
	     if (m_DMC != null)
	     {
	       	m_DMC.onNewIntent(intent);	
	     }	
	      
	     // The DMC sees every new intent first; a valid push message then also triggers its push
	     // handler.
	     if (GlobalFunction.getInstance().CheckIfValidPushMsg(intent) == true )
	     {
	    	 GlobalFunction.getInstance().Log("[MainActivity-onNewIntent CheckIfValidPushMsg == true ]" );
	    	 if (m_DMC != null)
		     {
	    	     m_DMC.HandlePushNoticeMsg();
		     }	
	     }
	}
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		// Other bound services are ignored; only the full UPnPService class name matches.
		if (componentName.getClassName().compareTo("com.example.mymedia.UPnPService") == 0)
		{
			upnpService = (AndroidUpnpService) service;
			// Initialize must run before SearchDevice, which relies on the service just passed in.
			m_DMC.Initialize(upnpService);
			m_DMC.SearchDevice();
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		if (componentName.getClassName().compareTo("com.example.mymedia.UPnPService") == 0)
		{
			upnpService  = null;
		}
	}
	
	/**
	 * Scans every running service (Integer.MAX_VALUE asks for all) and counts only those with
	 * started set, so a service that is only bound reports false.
	 */
	protected boolean IsServiceRunning(String strServiceClassName) 
	{
		boolean bIsRunning = false;
		
		ActivityManager actvityManager =  (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> listRunningService = actvityManager.getRunningServices(Integer.MAX_VALUE);
	    int iCount = listRunningService.size();
	    
	    for(int i =0;i< iCount;i++ )
	    {
	    	ActivityManager.RunningServiceInfo m_ServiceInfo =  listRunningService.get(i);
	    	if (m_ServiceInfo.started == true)
	    	{
	    		String strRunningServiceClassName =  m_ServiceInfo.service.getClassName();
	    		if(strServiceClassName.compareTo(strRunningServiceClassName) == 0)
	    		{
	    			bIsRunning = true;
	    			break;
	    		}
	    		
	    	}
	    		
	    }
	    
	    return bIsRunning;
	}
}
