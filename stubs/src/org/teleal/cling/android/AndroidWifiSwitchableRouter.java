// Stands in for Cling 1.0's org.teleal.cling.android.AndroidWifiSwitchableRouter over jUPnP (org.jupnp): jUPnP's
// router, enabled only while Wi-Fi is connected; its receiver follows connectivity changes.
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.logging.Logger;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.Router;

/**
 * enable refuses after shutdown or without Wi-Fi, so connectivity broadcasts switch the router on
 * and off but never restart it once shut down; failures to switch are only logged.
 */
public class AndroidWifiSwitchableRouter extends RouterImpl implements Router
{
	private static Logger log = Logger.getLogger(AndroidWifiSwitchableRouter.class.getName());

	private final ConnectivityManager connectivityManager;
	private volatile boolean bShutdown = false;

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (isWifiConnected())
					enable();
				else
					disable();
			} catch (RouterException e)
			{
				log.warning("Switching the router failed: " + e);
			}
		}
	};

	public AndroidWifiSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
			WifiManager wifiManager, ConnectivityManager connectivityManager)
	{
		super(configuration, protocolFactory);
		this.connectivityManager = connectivityManager;
	}

	public BroadcastReceiver getBroadcastReceiver()
	{
		return broadcastReceiver;
	}

	@Override
	public boolean enable() throws RouterException
	{
		return !bShutdown && isWifiConnected() && super.enable();
	}

	@Override
	public void shutdown() throws RouterException
	{
		bShutdown = true;
		super.shutdown();
	}

	protected boolean isWifiConnected()
	{
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}
}
