/*
 * Checks that the UPnP service finds the LAN's media server and renderer, passes each one to a
 * registry listener, and reports it removed when the registry is cleared. It also checks that a
 * restart broadcast swaps in a new stack. Both tests go through the rule's upnpService handle,
 * whose get() returns the UpnpService currently behind it; the restart test compares that instance
 * before and after.
 */
package com.example.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.devicelistener.DeviceListRegistryListener;
import host.UpnpLan;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.UDAServiceTypeHeader;
import org.teleal.cling.model.types.UDAServiceType;

/** Finding the media servers and renderers of the stand-in LAN (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class UPnPServiceTest {

	/**
	 * The rule is built with the app's own UPnPService class, so the stack under test is the one
	 * the app runs.
	 */
	@Rule
	public final UpnpLan.Stack upnp = new UpnpLan.Stack(UPnPService.class);

	/**
	 * Polls up to 200 times, 100 ms apart, so it gives up after about 20 s without failing itself;
	 * the caller's size assertion reports any shortfall.
	 */
	private static void WaitFor(Map<String, DeviceItemUpnp> mapDevices, int iCount) throws InterruptedException {
		// The loop ends at once when the map already holds iCount or more entries.
		for (int i = 0; i < 200 && mapDevices.size() < iCount; i++)
			Thread.sleep(100);
	}

	@Test
	public void searchReportsTheServerAndTheRendererAndTheirRemoval() throws Exception {
		// Keyed by display name, so a device reported twice counts once. The maps are concurrent
		// because the listener fills them on other threads while this thread sleeps in WaitFor.
		final Map<String, DeviceItemUpnp> mapAdded = new ConcurrentHashMap<String, DeviceItemUpnp>();
		final Map<String, DeviceItemUpnp> mapRemoved = new ConcurrentHashMap<String, DeviceItemUpnp>();
		// as DMC does when the service connects
		upnp.upnpService.getRegistry().addListener(new DeviceListRegistryListener(new DeviceListRegistryListener.DeviceListener() {
			public void OnDeviceAdded(DeviceItemUpnp display) { mapAdded.put(display.GetDisplayName(), display); }
			public void OnDeviceRemoved(DeviceItemUpnp display) { mapRemoved.put(display.GetDisplayName(), display); }
		}));
		// Clearing known remote devices first makes each device arrive as a fresh addition from
		// the search.
		upnp.upnpService.getRegistry().removeAllRemoteDevices();
		// Servers and renderers both carry a ConnectionManager service, so this one search reaches
		// both kinds.
		upnp.upnpService.getControlPoint().search(new UDAServiceTypeHeader(new UDAServiceType("ConnectionManager")));
		WaitFor(mapAdded, 2);

		// The key set as message shows which names came, if the count is off.
		assertEquals(mapAdded.keySet().toString(), 2, mapAdded.size());
		DeviceItemUpnp server = mapAdded.get(UpnpLan.SERVER_NAME), renderer = mapAdded.get(UpnpLan.RENDERER_NAME);
		assertEquals("MediaServer", server.getDevice().getType().getType());
		assertEquals("MediaRenderer", renderer.getDevice().getType().getType());
		assertEquals(UpnpLan.LAN_IP, server.GetDeviceIP());
		assertEquals(UpnpLan.LAN_IP, renderer.GetDeviceIP());
		assertTrue(server.GetDeviceId().startsWith("uuid:"));

		// the refresh clears the list: each device is reported removed
		mapRemoved.clear();
		// Each device added above should now be reported removed; the key sets compared next must
		// match exactly.
		upnp.upnpService.getRegistry().removeAllRemoteDevices();
		WaitFor(mapRemoved, 2);
		assertEquals(mapAdded.keySet(), mapRemoved.keySet());
	}

	@Test
	public void restartBroadcastReplacesTheStackBehindTheBinder() throws Exception {
		// Kept so the new stack can be told apart by identity after the broadcast.
		UpnpService oldStack = upnp.upnpService.get();
		Intent intent = new Intent(UPnPService.BORADCASTID_UPNP_SERVICE);
		intent.putExtra(UPnPService.BORADCAST_EXTRAID_TYPE, UPnPService.BORADCAST_TYPE_ON_RESTART_SERVICE);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so idling it runs the receiver before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();

		// Identity, not equality: the handle stays the same while the stack behind it must be a
		// new object.
		assertNotSame(oldStack, upnp.upnpService.get());
		// the new stack finds the LAN's devices
		assertEquals(2, UpnpLan.FindDevices(upnp.upnpService, UpnpLan.SERVER_NAME, UpnpLan.RENDERER_NAME).size());
	}
}
