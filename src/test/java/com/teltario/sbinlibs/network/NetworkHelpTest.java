package com.teltario.sbinlibs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** relayHelp and MediaPlaybackService ask NetworkHelp whether Wi-Fi is up and for the device's Wi-Fi address. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelpTest {

	@Test
	public void reportsWifiAndItsAddress() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NetworkHelp net = NetworkHelp.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, "WIFI");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(net.isWiFiActive(context));
		assertEquals(NetworkHelp.NETSTAT_DISCONNECTED, net.GetNetworkStatus(context));

		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		assertTrue(net.isWiFiActive(context));
		assertEquals(NetworkHelp.NETSTAT_CONNECTED, net.GetNetworkStatus(context));
		String[] strIP = new String[1];
		net.GetLocalIPAddr(context, strIP);
		assertEquals("10.77.0.1", strIP[0]);
		assertEquals("10.77.0.255", net.getBroadcastAddressFromIP(strIP[0]).getHostAddress());
	}

	/** A disconnected network of the type and name a phone reports. */
	private static NetworkInfo info(int iType, String strName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, iType, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", strName);
		return info;
	}
}
