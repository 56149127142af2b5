/*
 * Browses a media server on the LAN through ContentBrowse and checks what reaches its listener. It
 * checks the paged items with their titles, types and URIs. It checks that a superseded or
 * cancelled browse hands nothing on, and the failure text when the server is gone. Received
 * gathers the callbacks, and its latch opens at the first status or failure, so each test awaits
 * it before reading the list. The rule supplies a plain cling AndroidUpnpServiceImpl stack rather
 * than the app's service.
 */
package com.example.mymedia.contentdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import host.UpnpLan;
import com.example.mymedia.relay.RetrieveRelayDeviceDescriptors;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.contentdirectory.callback.Browse;

/** Browsing a media server of the stand-in LAN (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseTest {

	/**
	 * Built with the library's service class, so browsing is tested without the app's UPnPService.
	 */
	@Rule
	public final UpnpLan.Stack upnp = new UpnpLan.Stack(AndroidUpnpServiceImpl.class);

	/** What ContentBrowse hands on, until the browse ends or fails. */
	static class Received implements ContentBrowse.ContentBrowseListener {
		/**
		 * Thread-safe list and volatile fields: callbacks come on stack threads while the test
		 * thread blocks on the latch and then reads them.
		 */
		final List<MediaItem> listMedia = new CopyOnWriteArrayList<MediaItem>();
		volatile Browse.Status status;
		volatile String strFailure;
		/**
		 * Count of one: the first status or failure opens it, and further countDown calls have no
		 * effect.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void OnGetMedia(MediaItem m_MediaItem) { listMedia.add(m_MediaItem); }
		public void OnGetMediaFailed(String strDescription) { strFailure = strDescription; done.countDown(); }
		public void OnUpdateBrowseStatus(Browse.Status m_status) { status = m_status; done.countDown(); }
		/**
		 * Not counted, because only server browses are exercised here.
		 */
		public void OnMediaStoreChanged() {}
	}

	@Test
	public void pagesThroughAFolderAndHandsOnEachItem() throws Exception {
		// The map is keyed by display name; get gives null if the server was not found, which the
		// next line rejects.
		DeviceItemUpnp server = UpnpLan.FindDevices(upnp.upnpService, UpnpLan.SERVER_NAME).get(UpnpLan.SERVER_NAME);
		assertNotNull(server);
		Received received = new Received();
		// minidlna's "Browse Folders": the 12 files of the media folder, asked for 10 at a time
		new ContentBrowse(Robolectric.buildActivity(Activity.class).get(), upnp.upnpService, received).Browse(server, "64");

		// await returns false after 20 s with no status or failure, which fails the test.
		assertTrue(received.done.await(20, TimeUnit.SECONDS));
		assertEquals(Browse.Status.OK, received.status);
		assertEquals(12, received.listMedia.size());
		for (int i = 0; i < 12; i++) {
			MediaItem m_MediaItem = received.listMedia.get(i);
			// %02d pads the index: i = 0 gives "Track 01" and i = 11 gives "Track 12".
			assertEquals(String.format("Track %02d", i + 1), m_MediaItem.GetTitle());
			assertEquals(MediaItem.MEDIATYPE_AUDIO, m_MediaItem.GetMediaType());
			// Content URIs point at the server's own address and port 8200, the same port the
			// tunnel test relays to.
			assertTrue(m_MediaItem.GetContentUri(), m_MediaItem.GetContentUri().startsWith("http://" + UpnpLan.LAN_IP + ":8200/"));
		}
	}

	@Test
	public void aPageInFlightAtANewBrowseOrCancelIsDropped() throws Exception {
		DeviceItemUpnp server = UpnpLan.FindDevices(upnp.upnpService, UpnpLan.SERVER_NAME).get(UpnpLan.SERVER_NAME);
		Received received = new Received();
		ContentBrowse m_ContentBrowse = new ContentBrowse(Robolectric.buildActivity(Activity.class).get(), upnp.upnpService, received);
		// the user opens the folder again before its first page has come: each file once
		m_ContentBrowse.Browse(server, "64");
		// A second Browse before the first page arrives; exactly 12 items means the first browse's
		// pages were dropped, not added twice.
		m_ContentBrowse.Browse(server, "64");
		assertTrue(received.done.await(20, TimeUnit.SECONDS));
		assertEquals(Browse.Status.OK, received.status);
		assertEquals(12, received.listMedia.size());

		Received cancelled = new Received();
		m_ContentBrowse = new ContentBrowse(Robolectric.buildActivity(Activity.class).get(), upnp.upnpService, cancelled);
		m_ContentBrowse.Browse(server, "64");
		// Cancelled straight after starting, before any page can arrive.
		m_ContentBrowse.Cancel();
		// neither media nor an end nor a failure follows
		assertFalse(cancelled.strFailure, cancelled.done.await(3, TimeUnit.SECONDS));
		assertEquals(0, cancelled.listMedia.size());
	}

	@Test
	public void reportsTheFailureOfAServerThatHasGone() throws Exception {
		// the server as seen through a tunnel end (it forwards to minidlna) that then closes
		HttpServer tunnel = HttpServer.create(new InetSocketAddress(UpnpLan.LAN_IP, 0), 0);
		// Relays each request to the same path on the server's port 8200 and returns the body as
		// text/xml, as long as the tunnel runs.
		tunnel.createContext("/", exchange -> {
			byte[] pbyBody = new URL("http://" + UpnpLan.LAN_IP + ":8200" + exchange.getRequestURI()).openStream().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, pbyBody.length);
			exchange.getResponseBody().write(pbyBody);
			exchange.close();
		});
		tunnel.start();
		// The port was 0 at creation, so the system picked a free one, and it is read back here.
		URL url = new URL("http://" + UpnpLan.LAN_IP + ":" + tunnel.getAddress().getPort() + "/rootDesc.xml");
		// The descriptors are read through the tunnel while it is still up.
		RemoteDevice device = new RetrieveRelayDeviceDescriptors(upnp.upnpService.get(),
				new RemoteDevice(new RemoteDeviceIdentity(new UDN("gone"), 1800, url, null, null))).RetrieveDevice();
		// stop(0) closes at once without waiting for open exchanges, so the later browse finds
		// nothing listening there.
		tunnel.stop(0);

		Received received = new Received();
		new ContentBrowse(Robolectric.buildActivity(Activity.class).get(), upnp.upnpService, received)
				.Browse(new DeviceItemUpnp(device), "0");
		assertTrue(received.done.await(20, TimeUnit.SECONDS));
		// the text DMC retries on
		assertTrue(received.strFailure, received.strFailure.contains(
				"Current state of service prevents invoking that action. Connection error or no response received."));
		// A failed browse hands on no items.
		assertEquals(0, received.listMedia.size());
	}
}
