/*
 * Builds a RemoteDevice that has only an identity (UDN, a max age of 1800, a description URL and
 * the LAN address). RetrieveRelayDeviceDescriptors then fills in the device and its services from
 * that URL. The test checks that the media server's type, name, ContentDirectory service and
 * Browse action come back, and that an unreachable URL gives null.
 */
package com.example.mymedia.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import host.UpnpLan;

import java.net.InetAddress;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;

/** The relay's device is described from its description URL alone (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class RetrieveRelayDeviceDescriptorsTest {

	@Rule
	public final UpnpLan.Stack upnp = new UpnpLan.Stack(AndroidUpnpServiceImpl.class);

	/**
	 * Each call builds a fresh identity, so the two retrievals share nothing but the running UPnP
	 * service.
	 */
	private RemoteDevice Retrieve(String strUrl) throws Exception {
		// as relayHelp builds it
		RemoteDeviceIdentity rdIdentity = new RemoteDeviceIdentity(new UDN("relay-dms"), Integer.valueOf(1800),
				new URL(strUrl), null, InetAddress.getByName(UpnpLan.LAN_IP));
		return new RetrieveRelayDeviceDescriptors(upnp.upnpService.get(), new RemoteDevice(rdIdentity)).RetrieveDevice();
	}

	@Test
	public void describesTheMediaServerAndItsServicesOrGivesNull() throws Exception {
		RemoteDevice m_Device = Retrieve(UpnpLan.SERVER_DESCRIPTION);
		assertNotNull(m_Device);
		assertEquals("MediaServer", m_Device.getType().getType());
		assertEquals(UpnpLan.SERVER_NAME, m_Device.getDetails().getFriendlyName());
		Service m_Service = m_Device.findService(new UDAServiceType("ContentDirectory"));
		// Finding the service shows the device description was read; its Browse action shows the
		// service description was fetched too.
		assertNotNull(m_Service);
		// the service description was read too
		assertNotNull(m_Service.service.getAction("Browse"));

		// Nothing is described at port 9 of the LAN address, and RetrieveDevice answers with null
		// instead of throwing.
		assertNull(Retrieve("http://" + UpnpLan.LAN_IP + ":9/rootDesc.xml"));
	}
}
