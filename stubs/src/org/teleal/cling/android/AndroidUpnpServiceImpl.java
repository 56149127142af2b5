// Stands in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceImpl over jUPnP (org.jupnp): an Android
// service running a UPnP stack on the Wi-Fi interface while Wi-Fi is connected; its binder is the
// AndroidUpnpService and always reads the current upnpService.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.UpnpServiceConfiguration;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/**
 * Builds the stack in onCreate and shuts it down in onDestroy; the router comes from the
 * overridable createRouter and, unless on the emulator or with listening turned off, its receiver
 * is registered for connectivity broadcasts, while bound clients reach the stack through
 * UpnpBinder.
 */
public class AndroidUpnpServiceImpl extends Service
{
	protected UpnpService upnpService;

	private final IBinder binder = new UpnpBinder();

	@Override
	public void onCreate()
	{
		super.onCreate();

		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {
			@Override
			protected Router createRouter(ProtocolFactory protocolFactory, Registry registry)
			{
				AndroidWifiSwitchableRouter router = AndroidUpnpServiceImpl.this.createRouter(getConfiguration(),
						protocolFactory, wifiManager, connectivityManager);
				if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges())
				{
					registerReceiver(router.getBroadcastReceiver(),
							new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
				return router;
			}
		};
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager)
	{
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	protected AndroidWifiSwitchableRouter createRouter(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, WifiManager wifiManager, ConnectivityManager connectivityManager)
	{
		return new AndroidWifiSwitchableRouter(configuration, protocolFactory, wifiManager, connectivityManager);
	}

	protected boolean isListeningForConnectivityChanges()
	{
		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		upnpService.shutdown();
		super.onDestroy();
	}

	private class UpnpBinder extends Binder implements AndroidUpnpService
	{
		@Override
		public UpnpService get()
		{
			return upnpService;
		}

		@Override
		public Registry getRegistry()
		{
			return upnpService.getRegistry();
		}

		@Override
		public ControlPoint getControlPoint()
		{
			return upnpService.getControlPoint();
		}
	}
}
