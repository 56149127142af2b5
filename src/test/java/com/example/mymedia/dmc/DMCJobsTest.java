/*
 * Robolectric tests that drive MainActivity and the playback screen against the LAN's server and
 * renderer. They cover playing a server track on the renderer, NFC tags, tapped push
 * notifications, an AVI handed to another app, screen-off, and an address change. Helpers find
 * rows in the slide menu, the media list and the renderer spinner by their text, then click them.
 * ServerTrack and RendererPlays send SOAP directly to the LAN devices. Until fails with a
 * description of the screen, any warning, and the playback controls.
 */
package com.example.mymedia.dmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.RadioButton;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.example.mymedia.MainActivity;
import com.example.mymedia.MediaPlaybackActivity;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemLocalPlayer;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.playbackcontrol.PlaybackCtrlTVToPAD;
import com.example.mymedia.ui.dialog.dlgMediaCtrl;
import com.example.mymedia.ui.dialog.dlgRelayLogin;
import com.teltario.mymedia.R;
import host.AppStart;
import host.Host;
import host.UpnpLan;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/** The jobs DMC leads: playing to the LAN's renderer, NFC, push messages, other formats, screen off and IP change (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class DMCJobsTest {

	/**
	 * Gives anAviIsOfferedToAnotherApp a folder that JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity act;

	/**
	 * Set just before the address change, so tearDown removes the added address even if the test
	 * fails afterwards.
	 */
	private boolean bMovedAddress = false;

	@After
	public void tearDown() throws Exception {
		Host.Finish();
		// Turns the tunnel far end back on after every test, because
		// pushPlaysACloudLinkDirectlyElseOnTheChosenNetwork turns it off and may fail before
		// turning it on again.
		Host.SetTunnelFarEnd(true);
		if (bMovedAddress)
			UpnpLan.RemoveAddress(UpnpLan.LAN_IP_NEXT);
	}

	private void Start() {
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * On timeout, throws an AssertionError holding strWhat, the screen description and the warning
	 * text ("null" if none), plus the playback controls' texts when they are shown.
	 */
	private void Until(String strWhat, Callable<Boolean> condition, long lMilliSeconds) {
		if (!Host.RunUntil(condition, lMilliSeconds))
			throw new AssertionError(strWhat + " in\n" + AppStart.Describe(act) + "Warning: " + Warning()
					+ (MediaCtrl() == null ? "" : "\nPlayback: " + AppStart.Texts(MediaCtrl().getWindow().getDecorView())));
	}

	/** Opens the slide menu and taps the server strName of group iGroup. */
	private void ChooseServer(int iGroup, String strName) {
		act.findViewById(R.id.mainarea_btnMenu).performClick();
		ExpandableListView elv = (ExpandableListView) act.findViewById(R.id.slidemenu_elvDms);
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		// A one-element array, because the lambda cannot assign a captured local. It holds the
		// last matching child index, or -1 until one matches.
		int[] piChild = {-1};
		Until("server " + strName + " listed", () -> {
			for (int c = 0; c < adapter.getChildrenCount(iGroup); c++)
				if (adapter.getChild(iGroup, c).equals(strName))
					piChild[0] = c;
			return piChild[0] >= 0;
		}, 20000);
		// The flat position counts group rows too. For example, with group 0 collapsed, child 0 of
		// group 1 is at flat position 2. The first visible position is subtracted because
		// getChildAt only indexes rows on screen, so the row must be visible.
		int iFlatPos = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(iGroup, piChild[0]));
		elv.performItemClick(elv.getChildAt(iFlatPos - elv.getFirstVisiblePosition()), iFlatPos, adapter.getChildId(iGroup, piChild[0]));
	}

	/** The media list or grid on show. */
	private AdapterView<?> MediaView() {
		View list = act.findViewById(R.id.mainarea_lvMedia);
		// Returns whichever of the list and the grid is visible.
		return (AdapterView<?>) (list.getVisibility() == View.VISIBLE ? list : act.findViewById(R.id.mainarea_gridMedia));
	}

	/** Taps the item strTitle of the media list once it shows. */
	private void OpenItem(String strTitle) {
		AdapterView<?> view = MediaView();
		int[] piPos = {-1};
		Until(strTitle + " listed", () -> {
			Adapter adapter = view.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				if (((MediaItem) adapter.getItem(i)).GetTitle().equals(strTitle))
					piPos[0] = i;
			return piPos[0] >= 0;
		}, 20000);
		view.performItemClick(view.getChildAt(piPos[0] - view.getFirstVisiblePosition()), piPos[0], view.getAdapter().getItemId(piPos[0]));
	}

	/** Chooses strName in the main screen's renderer spinner. */
	private void ChooseRenderer(String strName) {
		Spinner spinr = (Spinner) act.findViewById(R.id.mainarea_spinrDmr);
		int[] piPos = {-1};
		Until("renderer " + strName + " listed", () -> {
			for (int i = 0; i < spinr.getAdapter().getCount(); i++)
				if (((DeviceItemBase) spinr.getAdapter().getItem(i)).GetDisplayName().equals(strName))
					piPos[0] = i;
			return piPos[0] >= 0;
		}, 20000);
		spinr.setSelection(piPos[0]);
		// Gives the app 500 ms to act on the new selection before the caller goes on.
		Host.Run(500);
	}

	/** The playback screen's media controls. */
	private static dlgMediaCtrl MediaCtrl() {
		dlgMediaCtrl ctrl = null;
		// Keeps only a dlgMediaCtrl whose base context is the current activity, so controls left
		// showing from an earlier playback screen are ignored. The last such dialog is returned.
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dlg instanceof dlgMediaCtrl && ((ContextWrapper) dlg.getContext()).getBaseContext() == Host.GetCurActivity())
				ctrl = (dlgMediaCtrl) dlg;
		return ctrl;
	}

	/**
	 * The LAN server's track strTitle as a phone playing it would share it: { its URL, its DIDL-Lite metadata };
	 * Robolectric's player gets the file behind the URL.
	 */
	private static String[] ServerTrack(String strTitle) throws Exception {
		// Browses the direct children of the container with ID 64. A RequestedCount of 0 asks the
		// ContentDirectory for all of them in one reply.
		String strDidl = UpnpLan.SoapValue(UpnpLan.Soap(UpnpLan.SERVER_CONTENTDIRECTORY, "ContentDirectory:1", "Browse",
				"<ObjectID>64</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
				+ "<StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria>"), "Result");
		// The lazy match takes one item at a time. Testing for the title between '>' and '<'
		// matches whole element text only, so "Track 01" does not match "Track 010".
		Matcher item = Pattern.compile("<item .*?</item>").matcher(strDidl);
		while (item.find())
			if (item.group().contains(">" + strTitle + "<")) {
				Matcher res = Pattern.compile("<res [^>]*>([^<]*)</res>").matcher(item.group());
				res.find();
				// The player's file is "<title>.wav" in the folder named by the MYMEDIA_LAN_MEDIA
				// environment variable.
				Host.AddMediaInfo(res.group(1), new File(System.getenv("MYMEDIA_LAN_MEDIA"), strTitle + ".wav"));
				// The metadata is the DIDL-Lite opening tag (up to its first '>'), plus this
				// single item, plus a closing tag, so it describes just the one track.
				return new String[] { res.group(1), strDidl.substring(0, strDidl.indexOf('>') + 1) + item.group() + "</DIDL-Lite>" };
			}
		throw new AssertionError(strTitle + " not served");
	}

	/** A tag (or a beam) read with its records { MIME type, payload, ... }: the system hands it to MainActivity (asus/*). */
	private void ReadTag(String... pstrRecords) {
		// Strings are taken in (type, payload) pairs; six strings give three records, and an odd
		// last string is dropped.
		NdefRecord[] records = new NdefRecord[pstrRecords.length / 2];
		for (int i = 0; i < records.length; i++)
			records[i] = NdefRecord.createMime(pstrRecords[2 * i], pstrRecords[2 * i + 1].getBytes(StandardCharsets.UTF_8));
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
		// context, not from an activity.
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(act, MainActivity.class)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { new NdefMessage(records) })
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.getApplicationContext().startActivity(intent);
	}

	/** The playback screen shows strTitle playing, at least iSeconds in. */
	private static Callable<Boolean> PlayingHere(String strTitle, int iSeconds) {
		// The progress test compares fixed-width strings, so "00:00:08" >= "00:00:07" holds as it
		// would for numbers. A visible Pause button means playback is running.
		return () -> Host.GetCurActivity() instanceof MediaPlaybackActivity && MediaCtrl() != null
				&& MediaCtrl().tvCurPlayingTitle.getText().toString().equals(strTitle)
				&& MediaCtrl().btnPause.getVisibility() == View.VISIBLE
				&& MediaCtrl().tvProgress.getText().toString().compareTo(String.format("00:00:%02d", iSeconds)) >= 0;
	}

	/** The text of the warning on show, if any. */
	private static String Warning() {
		ShadowAlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Null when no alert dialog was ever shown, or when the latest one is no longer showing.
		return dlg == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing() ? null : dlg.getMessage().toString();
	}

	@Test
	public void nfcPlaysATagHereTakesOverTheRendererAndWarnsOfBadContent() throws Exception {
		Host.SetupPhone();
		Start();
		String[] pstrTrack = ServerTrack("Track 03");

		// The DIDL record is cut off after "<item", which must raise the invalid-content warning.
		ReadTag("asus/uri", pstrTrack[0], "asus/didl", "<DIDL-Lite><item");
		Until("invalid content warning", () -> act.getString(R.string.warning_invalid_nfc_content).equals(Warning()), 20000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// With a position record, the track is expected to start 7 s in, which the next wait
		// checks.
		ReadTag("asus/position", "7##0", "asus/uri", pstrTrack[0], "asus/didl", pstrTrack[1]);
		Until("the tag's track plays here", PlayingHere("Track 03", 0), 30000);
		// The short limit tells a start at 7 s apart from playing up from the beginning.
		Until("from 7 s on", PlayingHere("Track 03", 7), 4000);
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);
		// a position that is no number: the track plays from its start
		String[] pstrTrack2 = ServerTrack("Track 02");
		ReadTag("asus/position", "later", "asus/uri", pstrTrack2[0], "asus/didl", pstrTrack2[1]);
		Until("the tag's other track plays here", PlayingHere("Track 02", 0), 30000);
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);

		// another controller has the renderer play Track 05; the renderer's tag names its UDN
		RendererPlays("Track 05");
		// RelTime is compared as a string, which orders correctly as long as the format keeps
		// "h:mm:ss" with a single hour digit.
		Until("the renderer is 8 s in", () -> UpnpLan.SoapValue(UpnpLan.Soap(UpnpLan.RENDERER_AVTRANSPORT, "AVTransport:1",
				"GetPositionInfo", "<InstanceID>0</InstanceID>"), "RelTime").compareTo("0:00:08") >= 0, 20000);
		String strDescription = new String(new URL(UpnpLan.RENDERER_DESCRIPTION).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The tag's payload is the renderer's UDN without its "uuid:" prefix.
		ReadTag("asus/dmr", UpnpLan.SoapValue(strDescription, "UDN").substring("uuid:".length()));
		Until("the renderer's track plays here", PlayingHere("Track 05", 0), 40000);
		// Playback resumes here from the renderer's position, and the renderer is then expected to
		// be stopped.
		Until("from where the renderer was", PlayingHere("Track 05", 8), 4000);
		assertEquals("STOPPED", UpnpLan.RendererState());

		// the renderer plays nothing now: its tag is answered once, and not again on each return to the main screen
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);
		// The renderer is stopped now, so reading the same tag gives the not-playing warning
		// instead of a takeover.
		ReadTag("asus/dmr", UpnpLan.SoapValue(strDescription, "UDN").substring("uuid:".length()));
		Until("not playing warning", () -> act.getString(R.string.warning_dmr_not_playing).equals(Warning()), 20000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The background button reopens the playback screen, still on Track 05 at 8 s or later.
		act.findViewById(R.id.mainarea_ivBgDown).performClick();
		Until("the playback screen", PlayingHere("Track 05", 8), 5000);
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);
		// No warning may appear within 3 s of returning, which shows the tag was not answered
		// again.
		assertFalse("no new search", Host.RunUntil(() -> Warning() != null, 3000));
	}

	/** Another controller on the LAN has the renderer play the server's track strTitle; returns that track. */
	private static String[] RendererPlays(String strTitle) throws Exception {
		String[] pstrTrack = ServerTrack(strTitle);
		// The metadata is XML-escaped to sit inside CurrentURIMetaData. '&' is replaced first, so
		// the '&' in "&lt;" and "&gt;" is not escaped a second time.
		String strArgs = "<InstanceID>0</InstanceID><CurrentURI>" + pstrTrack[0] + "</CurrentURI><CurrentURIMetaData>"
				+ pstrTrack[1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</CurrentURIMetaData>";
		UpnpLan.Soap(UpnpLan.RENDERER_AVTRANSPORT, "AVTransport:1", "SetAVTransportURI", strArgs);
		// Play comes after SetAVTransportURI, so the renderer plays the URI just set.
		UpnpLan.Soap(UpnpLan.RENDERER_AVTRANSPORT, "AVTransport:1", "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>");
		return pstrTrack;
	}

	@Test
	public void aTakeoverAsksAndStopsTheRendererItQueriedThoughTheDeviceChangedSince() throws Exception {
		UpnpLan.ConnectWifi();
		// Runs without an activity: the UPnP service is started and bound directly, and then the
		// renderer is looked up by name.
		ServiceController<AndroidUpnpServiceImpl> upnp = UpnpLan.StartService(AndroidUpnpServiceImpl.class);
		try {
			AndroidUpnpService upnpService = (AndroidUpnpService) upnp.get().onBind(new Intent());
			DeviceItemUpnp renderer = UpnpLan.FindDevices(upnpService, UpnpLan.RENDERER_NAME).get(UpnpLan.RENDERER_NAME);
			String strUrl = RendererPlays("Track 06")[0];
			assertTrue("the renderer plays", Host.RunUntil(() -> "PLAYING".equals(UpnpLan.RendererState()), 10000));
			// Collects replies from either callback as "status URL" or as the error text.
			BlockingQueue<String> queueReplies = new ArrayBlockingQueue<String>(4);
			PlaybackCtrlTVToPAD m_TVToPAD = new PlaybackCtrlTVToPAD(upnpService, new PlaybackCtrlTVToPAD.PlaybackCtrlTVToPADListener() {
				public void OnGetTVtoPADMedia(String strStatus, String strTrackUri, String strTrackMetaData, String strRelTime) {
					queueReplies.offer(strStatus + " " + strTrackUri);
				}
				public void OnGetTVtoPADMediaFailed(String strErrorMsg) { queueReplies.offer(strErrorMsg); }
			});
			// the renderer is asked, and the phone's own player set before the renderer replies
			m_TVToPAD.SetPlayTVtoPAD(renderer);
			m_TVToPAD.SetPlayTVtoPAD(new DeviceItemLocalPlayer());
			assertEquals("PLAYING " + strUrl, queueReplies.poll(10, TimeUnit.SECONDS));
			assertTrue("the renderer stops", Host.RunUntil(() -> "STOPPED".equals(UpnpLan.RendererState()), 10000));
		} finally {
			// Destroyed in finally, so the service stops even when an assertion fails.
			upnp.destroy();
		}
	}

	@Test
	public void playsAServerTrackOnTheRendererAndPausesAndStopsIt() throws Exception {
		Host.SetupPhone();
		Start();
		// Group 1 of the slide menu is the Nearby group.
		ChooseServer(1, UpnpLan.SERVER_NAME);
		ChooseRenderer(UpnpLan.RENDERER_NAME);
		OpenItem("Music");
		OpenItem("All Music");
		OpenItem("Track 01");
		Until("the renderer plays", () -> Host.GetCurActivity() instanceof MediaPlaybackActivity
				&& "PLAYING".equals(UpnpLan.RendererState()), 30000);
		String strPosition = UpnpLan.Soap(UpnpLan.RENDERER_AVTRANSPORT, "AVTransport:1", "GetPositionInfo", "<InstanceID>0</InstanceID>");
		// The renderer's TrackURI must be the server's own URL for Track 01.
		assertEquals(ServerTrack("Track 01")[0], UpnpLan.SoapValue(strPosition, "TrackURI"));
		assertEquals(UpnpLan.RENDERER_NAME, MediaCtrl().tvPlayingDeviceName.getText().toString());

		// Waits for the Pause button before clicking, since the controls may not be ready yet.
		Until("pause shown", () -> MediaCtrl().btnPause.getVisibility() == View.VISIBLE, 10000);
		MediaCtrl().btnPause.performClick();
		Until("the renderer pauses", () -> "PAUSED_PLAYBACK".equals(UpnpLan.RendererState()), 10000);
		MediaCtrl().btnStop.performClick();
		Until("the renderer stops", () -> "STOPPED".equals(UpnpLan.RendererState()), 10000);
	}

	/** A push notification tapped: its intent with the push extras goes to MainActivity. */
	private void TapPushNotification(String strCommand) {
		Intent intent = new Intent(act, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("Bundle Extra Id Gcm Function Type", 34).putExtra("Bundle Extra Id Gcm Message", "New media")
				.putExtra("Bundle Extra Id Gcm CommandEx", strCommand);
		act.getApplicationContext().startActivity(intent);
	}

	@Test
	public void pushPlaysACloudLinkDirectlyElseOnTheChosenNetwork() throws Exception {
		Host.SetupPhone();
		Start();
		String strUrl = ServerTrack("Track 04")[0];
		// link ## title ## duration ## relay device ## relay account ## storage type (3: cloud) ## media type (17: audio)
		TapPushNotification(strUrl + "##Cloud song##00:00:30##dev##acc##3##17");
		Until("the cloud link plays", PlayingHere("Cloud song", 0), 30000);
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);
		// a media type the app does not know (not 17, 18 or 19): the playlist's drop-down opens with it
		TapPushNotification(strUrl + "##Cloud file##00:00:30##dev##acc##3##20");
		Until("the playback screen lists it", () -> MediaCtrl() != null && AppStart.Texts(MediaCtrl().spinrGallery).contains("Cloud file"), 30000);
		MediaCtrl().spinrGallery.performClick();
		// A media type the app does not know opens the playlist drop-down instead of playing.
		assertTrue(MediaCtrl().spinrGallery.isPopupShowing());
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);

		// Storage type 1 asks whether to use LAN or WAN. The negative button is WAN, so the
		// positive button chosen here is LAN.
		TapPushNotification(strUrl + "##Home song##00:00:30##dev##acc##1##17");
		Until("asks LAN or WAN", () -> act.getString(R.string.warning_ChooseNetwork).equals(Warning()), 10000);
		assertEquals(act.getString(R.string.Network_WAN), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Until("the LAN link plays", PlayingHere("Home song", 0), 30000);
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);

		// WAN: the relay portal's device (portal.txt) is called, and the link's path is played through the tunnel
		Host.AddMediaInfo("http://127.0.0.1:33345" + new URL(strUrl).getPath(), new File(System.getenv("MYMEDIA_LAN_MEDIA"), "Track 04.wav"));
		TapPushNotification(strUrl + "##Far song##00:00:30##0002000000000000000001##b3f0c7a2-5d1e-4c8f-9a6b-2e7d4c1f0a33##1##17");
		Until("asks LAN or WAN", () -> act.getString(R.string.warning_ChooseNetwork).equals(Warning()), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// WAN first asks for a relay login; the fields are filled in and confirmed below.
		Until("relay login asked", () -> Shown(dlgRelayLogin.class) != null, 5000);
		((EditText) Shown(dlgRelayLogin.class).findViewById(R.id.relaylogindlg_editID)).setText("demo");
		((EditText) Shown(dlgRelayLogin.class).findViewById(R.id.relaylogindlg_editPW)).setText("demo1234");
		Shown(dlgRelayLogin.class).findViewById(R.id.relaylogindlg_btnOk).performClick();
		Until("the link plays through the relay", PlayingHere("Far song", 0), 40000);

		// the remote computer is off: the push's call fails; on again, its device chosen in the Relay group is browsed
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);
		// With the far end off, the same WAN push must end in the call-failed warning.
		Host.SetTunnelFarEnd(false);
		TapPushNotification(strUrl + "##Far song##00:00:30##0002000000000000000001##b3f0c7a2-5d1e-4c8f-9a6b-2e7d4c1f0a33##1##17");
		Until("asks LAN or WAN", () -> act.getString(R.string.warning_ChooseNetwork).equals(Warning()), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Until("call failed warning", () -> act.getString(R.string.warning_relay_makecall_failed).equals(Warning()), 20000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.SetTunnelFarEnd(true);
		// Once the far end is on again, the device listed under group 2 is chosen and browsed.
		ChooseServer(2, "Stand-in media server");
		OpenItem("Music");
	}

	/** The dialog of class c on show, if any. */
	private static <T extends Dialog> T Shown(Class<T> c) {
		// Returns the first showing dialog of that class.
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (c.isInstance(dlg) && dlg.isShowing())
				return c.cast(dlg);
		return null;
	}

	@Test
	public void anAviIsOfferedToAnotherApp() throws Exception {
		Host.SetupPhone();
		File folder = tmp.newFolder("clips");
		Files.write(new File(folder, "holiday.avi").toPath(), new byte[1024]);
		// The folder is given to SetupMediaStore only after the file exists in it.
		Host.SetupMediaStore(folder);
		Start();
		((RadioButton) act.findViewById(R.id.mainarea_radioVideo)).performClick();
		OpenItem("clips");
		OpenItem("holiday.avi");
		Until("other-app dialog", () -> act.getString(R.string.warning_Play_With_3rdParty_AP).equals(Warning()), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets the click's activity start be recorded
		// before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		// The URI is decoded because its path may be percent-encoded; its end must name the folder
		// and the file.
		assertTrue(intent.getData().toString(), Uri.decode(intent.getData().toString()).endsWith("/clips/holiday.avi"));
	}

	@Test
	public void screenOffStopsPlaybackAndAnIpChangeFindsTheServersAgain() throws Exception {
		Host.SetupPhone();
		Start();
		OpenItem("media");
		OpenItem("Track 01.wav");
		Until("playing here", PlayingHere("Track 01.wav", 1), 30000);
		try {
			// Screen-off must stop playback: the Play button shows and the progress is reset to
			// zero.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			Until("stopped", () -> MediaCtrl().btnPlay.getVisibility() == View.VISIBLE && MediaCtrl().tvProgress.getText().toString().equals("00:00:00"), 5000);
			Host.Run(1500);
			// After 1.5 s more, the progress must still be zero, so playback has not resumed on
			// its own.
			assertEquals("00:00:00", MediaCtrl().tvProgress.getText().toString());
		} finally {
			// the app keeps the screen's state for later playback screens
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			Host.Run(100);
		}
		Host.GetCurActivity().onBackPressed();
		Until("back on the main screen", () -> Host.GetCurActivity() == act, 5000);

		ExpandableListAdapter elvAdapter = ((ExpandableListView) act.findViewById(R.id.slidemenu_elvDms)).getExpandableListAdapter();
		// Waits until Nearby lists exactly one server before the observer is added, so the
		// recorded counts start from that state.
		Until("server found", () -> elvAdapter.getChildrenCount(1) == 1, 20000);
		// what the Nearby group shows after each change
		List<Integer> listNearby = new ArrayList<Integer>();
		elvAdapter.registerDataSetObserver(new DataSetObserver() {
			// Records the Nearby count after each change to the data set.
			public void onChanged() { listNearby.add(elvAdapter.getChildrenCount(1)); }
		});
		bMovedAddress = true;
		UpnpLan.ChangeAddress(UpnpLan.LAN_IP_NEXT);
		// Needs a 0 followed later by a 1. For example, [1, 0, 1] passes (indexOf(0) is 1 and
		// lastIndexOf(1) is 2), while [1, 1] fails because indexOf(0) is -1.
		Until("Nearby cleared and the server found again", () -> listNearby.indexOf(0) >= 0 && listNearby.lastIndexOf(1) > listNearby.indexOf(0), 30000);
	}
}
