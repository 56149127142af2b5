/*
 * Subscribes to the renderer's AVTransport service through Eventing and checks that the first
 * evented LastChange reports a stopped or empty transport. Each listener callback counts down its
 * own latch, so the test thread can wait for subscription, first event and end in that order.
 * Values cross from the callback threads to the test thread in one-element arrays, read only after
 * the matching latch has been awaited.
 */
package com.example.mymedia.eventing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.example.mymedia.datatype.DeviceItemUpnp;
import host.UpnpLan;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.UDAServiceType;

/** A GENA subscription to a renderer of the stand-in LAN (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class EventingTest {

	/**
	 * JUnit sets this stack up around each test, and the test reaches the running UPnP service
	 * through upnp.upnpService.
	 */
	@Rule
	public final UpnpLan.Stack upnp = new UpnpLan.Stack(AndroidUpnpServiceImpl.class);

	@Test
	public void subscribesToTheRenderersTransportAndReadsItsLastChange() throws Exception {
		// FindDevices gives a map keyed by friendly name, and get yields null when the renderer
		// was not found.
		DeviceItemUpnp renderer = UpnpLan.FindDevices(upnp.upnpService, UpnpLan.RENDERER_NAME).get(UpnpLan.RENDERER_NAME);
		assertNotNull(renderer);
		// Each latch starts at 1, so a single callback releases the wait on it.
		final CountDownLatch established = new CountDownLatch(1), received = new CountDownLatch(1), ended = new CountDownLatch(1);
		// The anonymous listener can only capture effectively final locals, so the callbacks write
		// their results into array slots.
		final String[] pstrLastChange = new String[1], pstrFailure = new String[1];
		Eventing m_Eventing = new Eventing(new Eventing.EventingListener() {
			public void EventingEstablished(GENASubscription sub) { established.countDown(); }
			public void EventingEnded(GENASubscription sub, CancelReason reason, UpnpResponse response) { ended.countDown(); }
			public void EventingFailed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) { pstrFailure[0] = defaultMsg; }
			public void EventingEventReceived(GENASubscription sub) {
				// Only the first event's LastChange is kept, so later events cannot overwrite the
				// value being parsed. The assignment comes before countDown, so the value is
				// visible once await returns.
				if (received.getCount() > 0)
					pstrLastChange[0] = sub.subscription.getCurrentValues().get("LastChange").toString();
				received.countDown();
			}
			public void EventingEventsMissed(GENASubscription sub, int numberOfMissedEvents) {}
		});

		// returns once established
		m_Eventing.SubscribeEvent(upnp.upnpService, renderer.getDevice().findService(new UDAServiceType("AVTransport")));
		// With a zero timeout this passes only if the established callback already ran before
		// SubscribeEvent returned; the assertion message is the failure text, or null when
		// EventingFailed never ran.
		assertTrue(pstrFailure[0], established.await(0, TimeUnit.SECONDS));
		// Allows up to 10 seconds for the renderer's first event.
		assertTrue(received.await(10, TimeUnit.SECONDS));
		EventingXmlParser m_Parser = new EventingXmlParser();
		// gmediarender puts a line break before the XML declaration
		m_Parser.DoParse(pstrLastChange[0].trim());
		// contains accepts either state name and also a substring such as "STOP"; a null state
		// becomes "null" through String.valueOf and fails.
		assertTrue(pstrLastChange[0], "STOPPED NO_MEDIA_PRESENT".contains(String.valueOf(m_Parser.GetTransportState())));

		// The zero-wait check after this expects EventingEnded to have run before UnsubscribeEvent
		// returns.
		m_Eventing.UnsubscribeEvent();
		assertTrue(ended.await(0, TimeUnit.SECONDS));
	}
}
