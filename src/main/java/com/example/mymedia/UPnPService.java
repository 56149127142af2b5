/*
 * Runs the Android UPnP service as a sticky service that can tear down and rebuild its UPnP stack
 * on request. A receiver registered in onCreate listens for this service's own
 * BORADCASTID_UPNP_SERVICE action. A restart request rebuilds the stack, then broadcasts a rebind
 * request on the playback service's action.
 */
package com.example.mymedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class UPnPService extends AndroidUpnpServiceImpl 
{
	public final static String BORADCASTID_UPNP_SERVICE = "BORADCASTID_UPNP_SERVICE";
	public final static String BORADCAST_EXTRAID_TYPE = "BORADCAST_EXTRAID_TYPE";
	public final static int BORADCAST_TYPE_ON_RESTART_SERVICE = 1;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		//1.Register broadcast
        this.registerReceiver(UPnPServiceBroadcastReceiver, new IntentFilter(
        		BORADCASTID_UPNP_SERVICE));
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		// Returns without calling super; START_STICKY asks the system to recreate the service if
		// its process is killed.
		return START_STICKY;
	} 
	
	@Override
	public void onDestroy()
	{
		//Unregister broadcast
		unregisterReceiver(UPnPServiceBroadcastReceiver);
		
		// The receiver is unregistered before the base class tears down, so no restart request is
		// handled once teardown has begun.
		super.onDestroy();
	}
	
	public void RestartUpnpService()
	{
		 // The running UPnP stack is shut down before a new one replaces it in upnpService, and its
		 // router's connectivity receiver goes with it.
		 if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
			 // Uses the same condition as the registration in createRouter below.
			 unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver());
		 }
		 upnpService.shutdown();
		 
		 final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		 final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		 // The new stack overrides createRouter to build a Wi-Fi switchable router through this
		 // service's own factory method, and registers that router's receiver as it is built,
		 // under the same emulator and listening checks as the unregistration above.
		 upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {
			  @Override
			  protected Router createRouter(ProtocolFactory protocolFactory,
												                Registry registry) {
				    AndroidWifiSwitchableRouter router = UPnPService.this.createRouter(
				    		getConfiguration(),
				        protocolFactory,
				        wifiManager,
				        connectivityManager
				    );
				    if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
				      // Only register for network connectivity changes if we are not on the emulator
				      registerReceiver(
				        router.getBroadcastReceiver(),
				        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
				      );
				    }
				    return router;
				 }
			};
	}
	
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		// Anonymous subclass with no overrides, so it behaves as the base configuration built from
		// the Wi-Fi manager.
		return new AndroidUpnpServiceConfiguration(wifiManager) {
	    };
	}
	 
	/*************************************************************************
	* BroadcastReceiver
	* *********************************************************************/
	private final BroadcastReceiver UPnPServiceBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(BORADCASTID_UPNP_SERVICE)) 
			{
				// A missing type defaults to 0, which matches no type and is ignored.
				int iBroadcastType = intent.getIntExtra(UPnPService.BORADCAST_EXTRAID_TYPE, 0);
				
				if(iBroadcastType==UPnPService.BORADCAST_TYPE_ON_RESTART_SERVICE)
				{
					//UPnP
					RestartUpnpService();
					
					//Reset Playback Service binding
					Intent intentPlaybackService = new Intent(MediaPlaybackService.BORADCASTID_MEDIA_PLAYBACK_SERVICE);
					// Sent after RestartUpnpService returns, asking receivers of the playback
					// service's action to rebind.
					intentPlaybackService.putExtra(MediaPlaybackService.BORADCAST_EXTRAID_TYPE, MediaPlaybackService.BORADCAST_TYPE_REBIND_SERVICE);
					sendBroadcast(intentPlaybackService);
				}
			}
		}
	 };
}
