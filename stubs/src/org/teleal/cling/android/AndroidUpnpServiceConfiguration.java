// Stands in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceConfiguration over jUPnP (org.jupnp): jUPnP's
// configuration, bound only to the network interface holding the IPv4 address WifiManager reports.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Collections;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration
{
	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager)
	{
		// jUPnP refuses its default configuration on Android unless the runtime check is skipped
		super(FreePort(), NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
		this.wifiManager = wifiManager;
	}

	/** A free port for the HTTP server: jUPnP's Jetty server would announce port 0 if it chose one itself. */
	private static int FreePort()
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		} catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort)
	{
		// WifiManager gives the IPv4 address as an int, lowest byte first
		int iIPAddr = wifiManager.getConnectionInfo().getIpAddress();
		byte[] pbyIPAddr = { (byte) iIPAddr, (byte) (iIPAddr >> 8), (byte) (iIPAddr >> 16), (byte) (iIPAddr >> 24) };
		final InetAddress wifiAddress;
		try
		{
			wifiAddress = InetAddress.getByAddress(pbyIPAddr);
		} catch (UnknownHostException e)
		{
			throw new IllegalStateException(e);
		}
		return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
			@Override
			protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception
			{
				return super.isUsableNetworkInterface(iface)
						&& Collections.list(iface.getInetAddresses()).contains(wifiAddress);
			}
		};
	}
}
