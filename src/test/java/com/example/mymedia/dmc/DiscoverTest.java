package com.example.mymedia.dmc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.example.mymedia.MainActivity;
import com.example.mymedia.datatype.DeviceItemBase;
import com.teltario.mymedia.R;

import host.AppStart;
import host.Host;
import host.UpnpLan;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding the media servers (Nearby) and renderers (the renderer spinner) of the stand-in LAN. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	private Activity act;
	private ExpandableListView elv;

	@Before
	public void setUp() throws Exception {
		Host.SetupPhone();
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		elv = (ExpandableListView) act.findViewById(R.id.slidemenu_elvDms);
	}

	@After
	public void tearDown() {
		Host.Finish();
	}

	/** The names listed under Nearby. */
	private List<String> Nearby() {
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		List<String> list = new ArrayList<String>();
		// Group 1 of the slide menu is Nearby.
		for (int i = 0; i < adapter.getChildrenCount(1); i++)
			list.add((String) adapter.getChild(1, i));
		return list;
	}

	private List<String> Renderers() {
		SpinnerAdapter adapter = ((Spinner) act.findViewById(R.id.mainarea_spinrDmr)).getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(((DeviceItemBase) adapter.getItem(i)).GetDisplayName());
		return list;
	}

	/** Taps the row of Nearby showing strName, as a finger does, first opening the group if it shows closed. */
	public static void Tap(ExpandableListView elv, String strName) {
		// The Nearby group's header row is found by its title text.
		String strNearby = elv.getContext().getString(R.string.slidemenu_nearby_title);
		// minidlna also announces itself every 30 s
		assertTrue(AppStart.Describe((Activity) elv.getContext()), Host.RunUntil(() -> {
			View group = Row(elv, strNearby);
			// Clicking a group header toggles it, so the group is clicked only while closed.
			// Clicking an open one would close it.
			if (group != null && !elv.isGroupExpanded(1))
				elv.performItemClick(group, elv.getPositionForView(group), 1);
			// Retried for up to 40 s until the row is laid out.
			return Row(elv, strName) != null;
		}, 40000));
		View row = Row(elv, strName);
		// Only the rows currently laid out can be found and tapped.
		elv.performItemClick(row, elv.getPositionForView(row), 0);
	}

	private static View Row(ExpandableListView elv, String strName) {
		// getChildAt covers the visible rows only, not the whole adapter.
		for (int i = 0; i < elv.getChildCount(); i++)
			if (AppStart.Texts(elv.getChildAt(i)).equals(strName))
				return elv.getChildAt(i);
		return null;
	}

	@Test
	public void nearbyListsTheServerAndTheSpinnerItsRenderersUntilTheyLeave() throws Exception {
		// Nearby must list exactly the one server, nothing else.
		assertTrue(Nearby().toString(), Host.RunUntil(() -> Nearby().equals(List.of(UpnpLan.SERVER_NAME)), 40000));
		// choosing the server lists every renderer of the LAN
		Tap(elv, UpnpLan.SERVER_NAME);
		assertTrue(Renderers().toString(), Host.RunUntil(() -> Renderers().contains(UpnpLan.RENDERER_NAME), 5000));

		// the server says goodbye (as minidlna does when it stops): it leaves Nearby. It comes after the
		// app's search, which is sent three times 500 ms apart: minidlna's answer to a later copy lists it again.
		Host.Run(2000);
		// For the app to drop the server, the USN must be the one the server announces.
		byte[] pbyByeBye = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\nNTS: ssdp:byebye\r\n"
				+ "USN: uuid:b3f0c7a2-5d1e-4c8f-9a6b-2e7d4c1f0a33::upnp:rootdevice\r\n\r\n").getBytes();
		try (MulticastSocket socket = new MulticastSocket()) {
			// Sent out on the LAN's interface so it reaches the app on that network.
			socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(UpnpLan.LAN_IP)));
			// This is the SSDP multicast group and port.
			socket.send(new DatagramPacket(pbyByeBye, pbyByeBye.length, InetAddress.getByName("239.255.255.250"), 1900));
		}
		// The server must leave Nearby within 10 s of the goodbye.
		assertTrue(Nearby().toString(), Host.RunUntil(() -> Nearby().isEmpty(), 10000));

		// the Nearby refresh button searches again
		Row(elv, act.getString(R.string.slidemenu_nearby_title)).findViewById(R.id.elvg_btnRefresh).performClick();
		assertTrue(Nearby().toString(), Host.RunUntil(() -> Nearby().equals(List.of(UpnpLan.SERVER_NAME)), 20000));
	}
}
