/*
 * Tests the NetworkHelp singleton against Robolectric's ConnectivityManager and WifiManager
 * shadows. The first test registers mobile and Wi-Fi networks as disconnected, then connects
 * Wi-Fi, makes it the active network, and gives it an address. It checks the connection state, the
 * local address and the broadcast address derived from it. Other tests read a Wake-on-LAN packet
 * back on a local socket, check that bad addresses are refused, and check OpenWiFi when Wi-Fi is
 * already on.
 */
package com.teltario.sbinlibs.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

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
		// With no active network, Wi-Fi must read as inactive and the status as disconnected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(net.isWiFiActive(context));
		assertEquals(NetworkHelp.NETSTAT_DISCONNECTED, net.GetNetworkStatus(context));

		// Wi-Fi now counts as connected and is the active network, so both checks below must flip.
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		assertTrue(net.isWiFiActive(context));
		assertEquals(NetworkHelp.NETSTAT_CONNECTED, net.GetNetworkStatus(context));
		String[] strIP = new String[1];
		// The address is returned through a one-element array.
		net.GetLocalIPAddr(context, strIP);
		assertEquals("10.77.0.1", strIP[0]);
		// The expected broadcast address keeps the first three octets and sets the last to 255.
		assertEquals("10.77.0.255", net.getBroadcastAddressFromIP(strIP[0]).getHostAddress());
	}

	@Test
	public void sendsTheWakeOnLanPacket() throws Exception {
		// Port 0 takes any free port, and the 5 s timeout keeps receive from blocking forever.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			socket.setSoTimeout(5000);
			assertTrue(NetworkHelp.getInstance().SendMagicPacket("127.0.0.1", "00:11:22:aa:bb:cc", socket.getLocalPort()));
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			socket.receive(packet);
			// A magic packet is six 0xff bytes followed by the MAC 16 times: 6 + 16 × 6 = 102.
			assertEquals(102, packet.getLength());
			// Byte 5 is the last byte of the 0xff run.
			assertEquals((byte) 0xff, packet.getData()[5]);
			byte[] mac = { 0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc };
			// The 16 MAC copies start at offsets 6, 12 and so on up to 96.
			for (int j = 6; j < 102; j += 6)
				assertArrayEquals(mac, Arrays.copyOfRange(packet.getData(), j, j + 6));
		}
	}

	@Test
	public void opensWifiThatIsAlreadyOn() {
		Context context = RuntimeEnvironment.getApplication();
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertEquals(NetworkHelp.NETRESULT_SUCCESS, NetworkHelp.getInstance().OpenWiFi(context));
	}

	@Test
	public void aWakePacketThatCannotGoOutIsAFailure() {
		NetworkHelp net = NetworkHelp.getInstance();
		// A non-numeric octet gives no broadcast address.
		assertNull(net.getBroadcastAddressFromIP("10.77.x.1"));
		assertFalse(net.SendMagicPacket("10.77.x.1", "00:11:22:aa:bb:cc", 9));
		// A MAC with only three octets must also make sending fail.
		assertFalse(net.SendMagicPacket("127.0.0.1", "00:11:22", 9));
	}

	/** A disconnected network of the type and name a phone reports. */
	private static NetworkInfo info(int iType, String strName) {
		// Starts disconnected on both the detailed and the plain state, with subtype 0, and
		// available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, iType, 0, true, NetworkInfo.State.DISCONNECTED);
		// The type name is set by reflection on the mTypeName field.
		ReflectionHelpers.setField(info, "mTypeName", strName);
		return info;
	}
}
