package com.example.mymedia.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.example.mymedia.MainActivity;
import com.example.mymedia.datatype.DeviceItemRelay;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.ui.dialog.dlgRelayLogin;
import com.teltario.mymedia.R;

import host.AppStart;
import host.Host;
import host.UpnpLan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.relay.RegistRelayFunc;
import lib.relay.RelayInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * The relay jobs through the main screen: the host's relay portal (account demo) lists one device, whose
 * tunnel's far end is the LAN's media server (run through stubs/lan.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class relayHelpTest {

	/**
	 * The friendly name the portal lists for the device.
	 */
	private static final String DEVICE = "Stand-in media server";
	// its device ID and its media server's UDN (portal.txt)
	private static final String DEVICE_ID = "0002000000000000000001";
	private static final String DEVICE_UDN = "b3f0c7a2-5d1e-4c8f-9a6b-2e7d4c1f0a33";

	private Activity act;
	private ExpandableListView elv;

	@Before
	public void setUp() throws Exception {
		Host.SetupPhone();
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The slide menu list: group 1 is Nearby, group 2 the relay account.
		elv = (ExpandableListView) act.findViewById(R.id.slidemenu_elvDms);
		// the UPnP service is bound (and the relay with it) once the LAN's server is listed under Nearby
		assertTrue(Host.RunUntil(() -> Group(1).contains(UpnpLan.SERVER_NAME), 30000));
	}

	@After
	public void tearDown() {
		Host.Finish();
	}

	@Test
	public void logsInListsRefreshesAndLogsOut() {
		Login("demo", "demo1234");
		// Group 2 lists the account name first, then its devices.
		assertTrue(Host.RunUntil(() -> Group(2).equals("demo\n" + DEVICE + "\n"), 20000));
		// the portal's tickets (the device's password among them) reach no log
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, String.valueOf(item.msg).contains(RegistRelayFunc._this.strUserTicket) || String.valueOf(item.msg).contains(RegistRelayFunc._this.strDeviceTicket));

		// Refresh clears the device list at once, leaving only the account, and then fills it
		// again.
		elv.getExpandableListAdapter().getGroupView(2, true, null, elv).findViewById(R.id.elvg_btnRefresh).performClick();
		assertEquals("demo\n", Group(2));
		assertTrue(Host.RunUntil(() -> Group(2).equals("demo\n" + DEVICE + "\n"), 20000));

		// The reserved button on the account row logs out; group 2 then holds only the login
		// entry.
		elv.getExpandableListAdapter().getChildView(2, 0, false, null, elv).findViewById(R.id.elvi_btnReserved).performClick();
		assertTrue(Host.RunUntil(() -> Group(2).equals(act.getString(R.string.global_login) + "\n"), 20000));
		// the login entry opens the login dialog again
		ClickChild(2, 0);
		// LastShown gives the newest dlgRelayLogin shown.
		assertTrue(Host.LastShown(dlgRelayLogin.class).isShowing());
	}

	@Test
	public void aWrongPasswordShowsTheLoginFailedWarning() {
		Login("demo", "wrong");
		assertTrue(Host.RunUntil(() -> Showing(act.getString(R.string.warning_relay_login_failed)), 20000));
		// A failed login leaves group 2 at the login entry alone.
		assertEquals(act.getString(R.string.global_login) + "\n", Group(2));
	}

	@Test
	public void aListedDeviceConnectsAndItsMusicComesThroughTheTunnel() {
		Login("demo", "demo1234");
		assertTrue(Host.RunUntil(() -> Group(2).contains(DEVICE), 20000));
		// While logged in, child 0 is the account and child 1 the device.
		ClickChild(2, 1);
		// the Music tab shows the server's root, then its folders, down to the tracks
		for (String strFolder : new String[] { "Music", "All Music" }) {
			assertTrue(strFolder, Host.RunUntil(() -> Media(strFolder) >= 0, 20000));
			MediaList().performItemClick(null, Media(strFolder), 0);
		}
		// Ten or more entries mean the folder's tracks have arrived.
		assertTrue(Host.RunUntil(() -> MediaList().getCount() >= 10, 20000));
		assertTrue(Media("Track 01") >= 0);
		for (int i = 0; i < MediaList().getCount(); i++) {
			MediaItem item = (MediaItem) MediaList().getItemAtPosition(i);
			// Every content URI points at the local end of the tunnel, not at the server's LAN
			// address.
			assertTrue(item.GetContentUri(), item.GetContentUri().startsWith("http://127.0.0.1:"));
		}
	}

	@Test
	public void connectsToTheDeviceItIsGiven() {
		List<String> listResults = new CopyOnWriteArrayList<String>();
		// Uses the main screen's UPnP service, read by reflection from its m_DMC field.
		relayHelp relay = new relayHelp(act, ReflectionHelpers.getField(ReflectionHelpers.getField(act, "m_DMC"), "upnpService"), new relayHelp.relayHelpListener() {
			public void OnRelayLogin(int iResult) { listResults.add("login " + iResult); }
			public void OnRelayLogout(int iResult) { listResults.add("logout " + iResult); }
			public void OnRelayGetDevices(List<DeviceItemRelay> listRelayDevice) { }
			public void OnRelayConnect(RemoteDevice rd) { listResults.add(rd == null ? "none" : rd.getDetails().getFriendlyName()); }
		});
		relay.Login("demo", "demo1234");
		assertTrue(Host.RunUntil(() -> listResults.contains("login 0"), 20000));
		// by device ID and UDN, with no device selected before
		relay.Connect(DEVICE_ID, DEVICE_UDN);
		// Two results: the login, then the connect.
		assertTrue(Host.RunUntil(() -> listResults.size() == 2, 20000));
		assertEquals(UpnpLan.SERVER_NAME, listResults.get(1));
		// a device chosen while a push message's other device is pending is the one called again
		GlobalFunction.getInstance().m_strPushCommand = "http://10.77.0.1/a.wav##a##00:00:30##0002000000000000000009##other-udn##1##17";
		// The push flag is set only for this block; the finally clears it so later tests do not
		// see a pending push.
		GlobalFunction.getInstance().WritePushMsgFlag(true);
		try {
			DeviceItemRelay item = new DeviceItemRelay(DEVICE_ID, DEVICE, 3);
			item.SetDmsUDN(DEVICE_UDN);
			relay.Connect(item);
			assertTrue(Host.RunUntil(() -> listResults.size() == 3, 20000));
			// The device called is the one given here, not the push message's device.
			assertEquals(DEVICE_ID, RelayInterface._this.CALLEE);
		} finally {
			GlobalFunction.getInstance().WritePushMsgFlag(false);
		}
		relay.Logout();
		assertTrue(Host.RunUntil(() -> listResults.contains("logout 0"), 20000));
	}

	@Test
	public void backLogsOutAndCloses() {
		Login("demo", "demo1234");
		assertTrue(Host.RunUntil(() -> Group(2).contains(DEVICE), 20000));
		// Counted before Back, to check below that exactly one session ended.
		int iSessions = Host.GetRelayPortal().getSessionCount();
		act.onBackPressed();
		assertTrue(Host.RunUntil(() -> act.isDestroyed(), 20000));
		// it logged out at the portal before it closed
		assertEquals(iSessions - 1, Host.GetRelayPortal().getSessionCount());
	}

	// The names the slide menu lists in a group, one a line.
	private String Group(int iGroup) {
		// Each child's toString, one a line; the tests compare against this text.
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < adapter.getChildrenCount(iGroup); c++)
			sb.append(adapter.getChild(iGroup, c)).append('\n');
		return sb.toString();
	}

	private void ClickChild(int iGroup, int iChild) {
		View row = elv.getExpandableListAdapter().getChildView(iGroup, iChild, false, null, elv);
		// The flat position comes from the packed child position, so the click goes through the
		// list's own item-click handling.
		elv.performItemClick(row, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(iGroup, iChild)), 0);
		Host.Run(100);
	}

	// The media area's list (or grid, in thumbnail mode).
	private AdapterView<?> MediaList() {
		View list = act.findViewById(R.id.mainarea_lvMedia);
		// When the list is hidden, the grid is the visible view.
		return (AdapterView<?>) (list.getVisibility() == View.VISIBLE ? list : act.findViewById(R.id.mainarea_gridMedia));
	}

	// The position of the media titled strTitle, or -1.
	private int Media(String strTitle) {
		AdapterView<?> list = MediaList();
		for (int i = 0; i < list.getCount(); i++)
			if (((MediaItem) list.getItemAtPosition(i)).GetTitle().equals(strTitle))
				return i;
		return -1;
	}

	// Whether a dialog showing strText is open.
	private static boolean Showing(String strText) {
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dlg.isShowing() && AppStart.Texts(dlg.getWindow().getDecorView()).contains(strText))
				return true;
		return false;
	}

	private void Login(String strId, String strPw) {
		// Child 0 of group 2 is the login entry while logged out.
		ClickChild(2, 0);
		dlgRelayLogin dlg = Host.LastShown(dlgRelayLogin.class);
		((EditText) dlg.findViewById(R.id.relaylogindlg_editID)).setText(strId);
		((EditText) dlg.findViewById(R.id.relaylogindlg_editPW)).setText(strPw);
		dlg.findViewById(R.id.relaylogindlg_btnOk).performClick();
	}
}
