/*
 * Robolectric tests that open the main screen, pick the LAN's media server in the slide menu, and
 * check what the media list shows as containers are opened, Back is pressed, or the Video and
 * Photo tabs are chosen. Before each test, setUp launches MainActivity and taps the server, so
 * every test starts at the server's root. Shown reads the adapter's item strings, and AssertShows
 * and Open both build on it.
 */
package com.example.mymedia.contentdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mymedia.MainActivity;
import com.example.mymedia.dmc.DiscoverTest;
import com.teltario.mymedia.R;

import host.Host;
import host.UpnpLan;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Browsing the LAN's media server (minidlna, 12 tracks) through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerBrowseTest {

	private Activity act;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.SetupPhone();
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		list = (ListView) act.findViewById(R.id.mainarea_lvMedia);
		// the user chooses the server under Nearby
		DiscoverTest.Tap((ExpandableListView) act.findViewById(R.id.slidemenu_elvDms), UpnpLan.SERVER_NAME);
		// The device-name label confirms the tap selected the server before any test body runs.
		assertEquals(UpnpLan.SERVER_NAME, Text(R.id.mainarea_tvDevName));
	}

	@After
	public void tearDown() {
		Host.Finish();
	}

	/**
	 * Titles come from each adapter item's toString, in adapter order; AssertShows compares them
	 * as a single "[a, b]" string.
	 */
	private List<String> Shown() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(list.getAdapter().getItem(i).toString());
		return titles;
	}

	private void AssertShows(String strItems) {
		// The condition is checked again and again because the list can fill after the click
		// returns. On timeout, the message shows the list as last seen.
		assertTrue(Shown().toString(), Host.RunUntil(() -> Shown().toString().equals(strItems), 20000));
	}

	private String Text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private void Open(String strTitle) {
		// The title must already be listed (call AssertShows first), or indexOf gives -1. The
		// position also serves as the row id.
		int iPosition = Shown().indexOf(strTitle);
		list.performItemClick(list.getAdapter().getView(iPosition, null, list), iPosition, iPosition);
	}

	private static final String ROOT = "[Browse Folders, Music, Pictures, Video]";

	@Test
	public void foldersAndTracksPagedByTenWithBackAndPath() throws Exception {
		// minidlna's model is none the app knows: every tab starts at the root container "0"
		AssertShows(ROOT);
		Open("Music");
		AssertShows("[Album, All Music, Artist, Folders, Genre, Playlists, Recently Added]");
		// The path label joins the opened container titles, each followed by a backslash.
		assertEquals("Music\\", Text(R.id.mainarea_tvCurPath));
		Open("All Music");
		// 12 tracks come in two pages (10 + 2)
		AssertShows("[Track 01, Track 02, Track 03, Track 04, Track 05, Track 06, Track 07, Track 08, Track 09, Track 10, Track 11, Track 12]");
		assertEquals("Music\\All Music\\", Text(R.id.mainarea_tvCurPath));
		// Back goes up one level, so both the list and the path return to Music.
		act.findViewById(R.id.mainarea_btnBack).performClick();
		AssertShows("[Album, All Music, Artist, Folders, Genre, Playlists, Recently Added]");
		assertEquals("Music\\", Text(R.id.mainarea_tvCurPath));
	}

	@Test
	public void otherTabsFilterTheMusicOutAndWarnOfNoContent() throws Exception {
		// Each of the Video and Photo tabs starts at the same root. Opening Browse Folders there
		// finds only music, so the list is empty and the no-content warning shows.
		for (int id : new int[] {R.id.mainarea_radioVideo, R.id.mainarea_radioPhoto}) {
			act.findViewById(id).performClick();
			AssertShows(ROOT);
			Open("Browse Folders");
			assertTrue(Host.RunUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(act.getString(R.string.warning_no_content), shadowOf(dlg).getMessage().toString());
			assertEquals("[]", Shown().toString());
			// The dialog is dismissed so that the next round's wait for a showing latest dialog
			// sees a new warning, not this one.
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}
}
