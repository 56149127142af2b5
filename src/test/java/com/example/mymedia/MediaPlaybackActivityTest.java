package com.example.mymedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.mediadepository.MediaDepository;
import com.example.mymedia.ui.dialog.dlgMediaCtrl;
import com.example.mymedia.ui.dialog.dlgVolume;
import com.teltario.mymedia.R;

import host.AppStart;
import host.Host;
import host.UpnpLan;
import it.sephiroth.android.library.widget.HListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Playing on this device, from the main screen as a user does (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {

	/**
	 * Host.Finish also runs here after tests that have already called it, so a second call in one
	 * test must be harmless.
	 */
	@After
	public void tearDown() {
		Host.Finish();
	}

	@Rule
	public TemporaryFolder tmpFolder = new TemporaryFolder();

	/** Starts the app, opens the media folder on the given tab and waits for its items. */
	private static Activity OpenMediaFolder(File mediaFolder, int iTabId) throws Exception {
		// The media store is set up only for a given folder; with null the app sees whatever the
		// phone setup provides.
		Host.SetupPhone();
		if (mediaFolder != null)
			Host.SetupMediaStore(mediaFolder);
		Activity act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		AdapterView<?> list = MediaList(act);
		// Music is the tab the main screen opens on, so only the other tabs need a click.
		if (iTabId != R.id.mainarea_radioMusic)
			act.findViewById(iTabId).performClick();
		// The folder is expected to be the only top-level entry, so a count of exactly 1 means the
		// list has loaded.
		assertTrue("the media folder shows", Host.RunUntil(() -> list.getCount() == 1, 20000));
		Click(list, 0);
		assertTrue("the folder's items show", Host.RunUntil(() -> list.getCount() > 1, 20000));
		return act;
	}

	// List mode on normal screens, thumbnail mode on large ones
	private static AdapterView<?> MediaList(Activity act) {
		View listView = act.findViewById(R.id.mainarea_lvMedia);
		// Only one of the two media views is visible, so the helpers work in both list and
		// thumbnail mode.
		return (AdapterView<?>)(listView.getVisibility() == View.VISIBLE ? listView : act.findViewById(R.id.mainarea_gridMedia));
	}

	private static void Click(AdapterView<?> view, int iPosition) {
		// A fresh row view is built for the position, so the item need not be scrolled into view
		// to be clicked.
		view.performItemClick(view.getAdapter().getView(iPosition, null, view), iPosition, view.getAdapter().getItemId(iPosition));
	}

	// The media controls of the playback screen in front.
	private static dlgMediaCtrl MediaCtrl() {
		// This returns null while another screen is in front, which is why WaitPlaying checks for
		// null before reading the controls.
		return Host.GetCurActivity() instanceof MediaPlaybackActivity ? Host.LastShown(dlgMediaCtrl.class) : null;
	}

	// A finger down at fDownX and up at fUpX: a tap, or a swipe.
	private static void Touch(View view, float fDownX, float fUpX) {
		// With the same x for down and up the gesture is a tap; different x values make it a
		// horizontal swipe 100 ms long.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fDownX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, fUpX, 10, 0));
	}

	// Waits until the playback screen is in front and plays strTitle.
	private static dlgMediaCtrl WaitPlaying(String strTitle, long lMilliSeconds) {
		// All three conditions are needed: the pause button alone shows playback, but not which
		// track is playing.
		assertTrue("plays " + strTitle, Host.RunUntil(() -> MediaCtrl() != null && MediaCtrl().btnPause.getVisibility() == View.VISIBLE
				&& strTitle.equals(MediaCtrl().tvCurPlayingTitle.getText().toString()), lMilliSeconds));
		return MediaCtrl();
	}

	@Test
	public void playsMusicHere() throws Exception {
		Activity actMain = OpenMediaFolder(null, R.id.mainarea_radioMusic);
		Click(MediaList(actMain), 2);
		dlgMediaCtrl ctrl = WaitPlaying("Track 03.wav", 20000);
		assertTrue(Host.GetCurActivity() instanceof MediaPlaybackActivity);
		// The time texts are zero-padded HH:MM:SS, so comparing them as strings orders them by
		// time.
		assertTrue("progress advances", Host.RunUntil(() -> ctrl.tvProgress.getText().toString().compareTo("00:00:02") >= 0, 5000));
		assertEquals("00:00:30", ctrl.tvDuration.getText().toString());
		// while playing, NFC offers what plays to a phone held near (NDEF push)
		NdefMessage push = shadowOf(NfcAdapter.getDefaultAdapter(Host.GetCurActivity())).getNdefPushMessage();
		// Only the type of the first NDEF record is checked, not its payload.
		assertEquals("ASUS/DMR", new String(push.getRecords()[0].getType()));
		ctrl.btnPause.performClick();
		assertTrue("paused", Host.RunUntil(() -> ctrl.btnPlay.getVisibility() == View.VISIBLE, 5000));
		ctrl.btnPlay.performClick();
		WaitPlaying("Track 03.wav", 5000);
		ctrl.btnStop.performClick();
		// A disabled stop button tells a stop apart from the pause above, since both show the play
		// button.
		assertTrue("stopped", Host.RunUntil(() -> ctrl.btnPlay.getVisibility() == View.VISIBLE && !ctrl.btnStop.isEnabled(), 5000));
		ctrl.btnPlay.performClick();
		WaitPlaying("Track 03.wav", 5000);

		ctrl.btnNext.performClick();
		WaitPlaying("Track 04.wav", 10000);
		ctrl.btnPrevious.performClick();
		WaitPlaying("Track 03.wav", 10000);
		View viewPlayback = Host.GetCurActivity().findViewById(R.id.playback_activityMain);
		// A swipe to the left moves to the next track and a swipe to the right goes back.
		Touch(viewPlayback, 250, 50);
		WaitPlaying("Track 04.wav", 10000);
		Touch(viewPlayback, 50, 250);
		WaitPlaying("Track 03.wav", 10000);

		// A finger held on the middle of the seek bar takes the thumb there and keeps it while the track plays on;
		// lifting it seeks there.
		float fMiddle = ctrl.sbarSeek.getWidth() / 2f;
		// The seek bar counts seconds: the middle of this 30 s track is 15. The thumb must still
		// read 15 after 2 s of playback while the finger is held.
		ctrl.sbarSeek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fMiddle, 10, 0));
		Host.Run(2000);
		assertEquals(15, ctrl.sbarSeek.getProgress());
		ctrl.sbarSeek.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, fMiddle, 10, 0));
		assertTrue("seeks there", Host.RunUntil(() -> ctrl.tvProgress.getText().toString().compareTo("00:00:15") >= 0, 5000));

		// Dragging the seek bar near the end: the track ends and the next one plays.
		ctrl.sbarSeek.setProgress(29);
		// setProgress alone does not seek. The stop-tracking callback makes 29 of 30 s take
		// effect, so the track ends within about a second.
		shadowOf(ctrl.sbarSeek).getOnSeekBarChangeListener().onStopTrackingTouch(ctrl.sbarSeek);
		WaitPlaying("Track 04.wav", 10000);

		// Repeat all, repeat one, shuffle, then back to in order.
		int[] piModes = new int[4];
		// The mode is read from the button's tag after each click; four clicks go through the
		// whole cycle and back to the start.
		for (int i = 0; i < 4; i++) {
			ctrl.btnRepeateMode.performClick();
			piModes[i] = (Integer)ctrl.btnRepeateMode.getTag();
		}
		assertArrayEquals(new int[] {MediaPlaybackActivity.REPEATEMODE_ALL, MediaPlaybackActivity.REPEATEMODE_ONE,
				MediaPlaybackActivity.REPEATEMODE_SHUFFLE, MediaPlaybackActivity.REPEATEMODE_NONE}, piModes);

		// Back on the media controls: the main screen's now-playing bar shows the track, and tapping it comes back.
		ctrl.onBackPressed();
		assertTrue("back on the main screen", Host.RunUntil(() -> Host.GetCurActivity() == actMain, 10000));
		// AppStart.Texts reads the bar's title and duration views, which are joined here only to
		// compare them in one assertion.
		assertEquals("Track 04.wav | 00:00:30", AppStart.Texts(actMain.findViewById(R.id.mainarea_tvPlayingTitle)) + " | "
				+ AppStart.Texts(actMain.findViewById(R.id.mainarea_tvPlayingDuration)));
		// The local icon rather than the remote one shows, because the track plays on this device.
		assertEquals(View.VISIBLE, actMain.findViewById(R.id.mainarea_ivPlayingIconLocal).getVisibility());
		actMain.findViewById(R.id.mainarea_ivBgDown).performClick();
		WaitPlaying("Track 04.wav", 10000);
		assertTrue(Host.GetCurActivity() instanceof MediaPlaybackActivity);
	}

	@Test
	public void showsPhotosAsSlides() throws Exception {
		File folder = tmpFolder.newFolder("photos");
		for (String strName : new String[] {"Photo 1.png", "Photo 2.png"})
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(folder, strName));
		Activity actMain = OpenMediaFolder(tmpFolder.getRoot(), R.id.mainarea_radioPhoto);
		Click(MediaList(actMain), 0);
		dlgMediaCtrl ctrl = WaitPlaying("Photo 1.png", 20000);
		ImageView ivPlayback = (ImageView)Host.GetCurActivity().findViewById(R.id.playback_ivPlayback);
		assertEquals(View.VISIBLE, ivPlayback.getVisibility());
		// A width of 64 confirms the view shows the written photo itself.
		assertEquals(64, ((BitmapDrawable)ivPlayback.getDrawable()).getBitmap().getWidth());
		// A slide lasts 5 s, then the next one shows.
		long lStart = Clock.systemUTC().millis();
		WaitPlaying("Photo 2.png", 15000);
		// More than 3000 ms rather than 5000 leaves room for timing slack while still ruling out
		// an immediate switch.
		assertTrue("after about 5 s", Clock.systemUTC().millis() - lStart > 3000);
		assertEquals("00:00:05", ctrl.tvDuration.getText().toString());
	}

	@Test
	public void volumeDialogDrivesTheVolume() throws Exception {
		// The phone's audio settings, which the playback service sets: music at half volume
		AudioManager am = (AudioManager)RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Music starts at half the maximum volume, so setting it to 2 later is a visible change.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		Activity actMain = OpenMediaFolder(null, R.id.mainarea_radioMusic);
		Click(MediaList(actMain), 0);
		dlgMediaCtrl ctrl = WaitPlaying("Track 01.wav", 20000);
		// On a normal screen the controls' volume button opens the volume dialog.
		ctrl.btnMute.performClick();
		// On a normal screen the volume button opens this dialog; the large-screen layout is not
		// covered here.
		dlgVolume dlg = Host.LastShown(dlgVolume.class);
		assertTrue(dlg.isShowing());
		dlg.btnMute.performClick();
		assertTrue("muted", am.isStreamMute(AudioManager.STREAM_MUSIC));
		dlg.btnMute.performClick();
		assertFalse("not muted", am.isStreamMute(AudioManager.STREAM_MUSIC));
		// Moving the volume bar while muted unmutes and sets the volume.
		dlg.btnMute.performClick();
		dlg.sbarVolume.setProgress(2);
		// As with the seek bar, the volume is applied only when the stop-tracking callback is
		// called.
		shadowOf(dlg.sbarVolume).getOnSeekBarChangeListener().onStopTrackingTouch(dlg.sbarVolume);
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse("not muted", am.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	@Config(qualifiers = "large")
	public void playlistRowOnALargeScreen() throws Exception {
		Activity actMain = OpenMediaFolder(null, R.id.mainarea_radioMusic);
		Click(MediaList(actMain), 0);
		dlgMediaCtrl ctrl = WaitPlaying("Track 01.wav", 20000);
		HListView row = ctrl.listViewGallery;
		assertEquals(View.VISIBLE, row.getVisibility());
		// More than three children makes sure both the third item and a later last one are on
		// screen.
		assertTrue("the row shows the playlist", Host.RunUntil(() -> row.getChildCount() > 3, 5000));
		// The row's adapter holds the whole playlist of the folder's 12 tracks, not just the
		// visible cells.
		assertEquals(12, ctrl.ListAdapterGallery.getCount());
		assertEquals(0, row.getFirstVisiblePosition());
		assertTrue(AppStart.Texts(row.getChildAt(0)).startsWith("Track 01.wav"));
		// A tap on the third item plays it.
		View child = row.getChildAt(2);
		// Down and up happen at the centre of the cell, so this is a tap on that item.
		Touch(row, (child.getLeft() + child.getRight()) / 2f, (child.getLeft() + child.getRight()) / 2f);
		WaitPlaying("Track 03.wav", 10000);
		// A tap on the last item shown plays it, and the row moves it toward the middle: a later item comes to the left edge.
		int iLast = row.getChildCount() - 1;
		child = row.getChildAt(iLast);
		// The title is the part of the cell's texts before the first " | ".
		String strTitle = AppStart.Texts(child).split(" \\| ")[0];
		Touch(row, (child.getLeft() + child.getRight()) / 2f, (child.getLeft() + child.getRight()) / 2f);
		WaitPlaying(strTitle, 10000);
		assertTrue("a later item at the left edge", Host.RunUntil(() -> row.getFirstVisiblePosition() > 0, 5000));
		assertEquals(row.getPaddingLeft(), row.getChildAt(0).getLeft());
		// Children are numbered from the first visible position, so the tapped item now sits at
		// iLast minus that position.
		assertTrue(AppStart.Texts(row.getChildAt(iLast - row.getFirstVisiblePosition())).startsWith(strTitle));
	}

	@Test
	public void aFileThePlayerRefusesGivesWayToTheNext() throws Exception {
		File folder = tmpFolder.newFolder("songs");
		// 100 zero bytes are not a playable WAV, so the player refuses Song 1 and moves on to Song
		// 2.
		Files.write(new File(folder, "Song 1.wav").toPath(), new byte[100]);
		// A real track from the LAN media folder named by MYMEDIA_LAN_MEDIA, so Song 2 plays.
		Files.copy(new File(System.getenv("MYMEDIA_LAN_MEDIA"), "Track 01.wav").toPath(), new File(folder, "Song 2.wav").toPath());
		Activity actMain = OpenMediaFolder(tmpFolder.getRoot(), R.id.mainarea_radioMusic);
		Click(MediaList(actMain), 0);
		WaitPlaying("Song 2.wav", 20000);
		assertEquals("Can't play : Song 1.wav", ShadowToast.getTextOfLatestToast());
	}

	private static List<MediaItem> Playlist(int iCount) {
		List<MediaItem> listMedia = new ArrayList<MediaItem>();
		for (int i = 0; i < iCount; i++) {
			listMedia.add(new MediaItem());
			// Only the ids (id0, id1, ...) are set; every other field of the items keeps its
			// default.
			listMedia.get(i).SetId("id" + i);
		}
		return listMedia;
	}

	@Test
	public void aShorterPlaylistAfterALateItem() {
		MediaDepository m_Depository = new MediaDepository();
		// The current position starts at 11, the last item, which is outside any shorter list.
		m_Depository.UpdateMediaList(Playlist(12), 11);
		assertEquals(11, m_Depository.GetMediaPos(MediaDepository.PLAYSEQ_CURRENT, true));
		// a new list of two while item 11 plays: no item of it plays until its first is asked for
		m_Depository.UpdateMediaList(Playlist(2), 0);
		// Nothing plays yet, because the old position 11 does not exist in a list of two.
		assertNull(m_Depository.GetPlayingMediaItem());
		assertEquals(0, m_Depository.GetMediaPos(MediaDepository.PLAYSEQ_CURRENT, true));
		assertEquals("id0", m_Depository.GetPlayingMediaItem().GetId());
	}

	private static int Find(Adapter adapter, String strTitle) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).toString().equals(strTitle))
				return i;
		// -1 means the title is not in the adapter. Callers wait until a position is found before
		// they click it.
		return -1;
	}

	// Opens the item strTitle of the media list once it shows.
	private static void Open(AdapterView<?> list, String strTitle) {
		assertTrue(strTitle + " shows", Host.RunUntil(() -> Find(list.getAdapter(), strTitle) >= 0, 20000));
		// The position is looked up again because the adapter may have changed since the wait
		// ended.
		Click(list, Find(list.getAdapter(), strTitle));
	}

	// Plays the LAN server's Track 01 on its renderer, chosen on the main screen, which it returns.
	private static Activity PlayOnTheRenderer() throws Exception {
		Host.SetupPhone();
		Activity actMain = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The LAN's server under Nearby, then its renderer in the spinner
		ExpandableListView elv = (ExpandableListView)actMain.findViewById(R.id.slidemenu_elvDms);
		assertTrue("the server shows", Host.RunUntil(() -> elv.getExpandableListAdapter().getChildrenCount(1) > 0, 20000));
		// ExpandableListView takes flat positions, so the group 1, child 0 position is converted
		// first.
		elv.performItemClick(elv.getExpandableListAdapter().getChildView(1, 0, false, null, elv),
				elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Spinner spinrDmr = (Spinner)actMain.findViewById(R.id.mainarea_spinrDmr);
		assertTrue("the renderer shows", Host.RunUntil(() -> Find(spinrDmr.getAdapter(), UpnpLan.RENDERER_NAME) > 0, 20000));
		// The renderer is chosen by its position in the spinner's adapter, so playback goes to it
		// instead of this device.
		spinrDmr.setSelection(Find(spinrDmr.getAdapter(), UpnpLan.RENDERER_NAME));
		AdapterView<?> list = MediaList(actMain);
		Open(list, "Music");
		Open(list, "All Music");
		Open(list, "Track 01");
		WaitPlaying("Track 01", 30000);
		return actMain;
	}

	@Test
	public void remoteIconGoesWhenPlaybackStops() throws Exception {
		Activity actMain = PlayOnTheRenderer();
		MediaCtrl().onBackPressed();
		View ivRemote = actMain.findViewById(R.id.mainarea_ivPlayingIconRemote);
		assertTrue("the now-playing bar shows the renderer", Host.RunUntil(() -> Host.GetCurActivity() == actMain
				&& ivRemote.getVisibility() == View.VISIBLE, 10000));
		assertEquals(UpnpLan.RENDERER_NAME, AppStart.Texts(actMain.findViewById(R.id.mainarea_tvPlayingDeviceName)));
		// The screen goes off: playback stops and the bar's icon goes.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The result is kept and the screen turned back on before the assertion, so the screen-on
		// broadcast is sent even when the check fails.
		boolean bHidden = Host.RunUntil(() -> ivRemote.getVisibility() != View.VISIBLE, 5000);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.Run(100);
		assertTrue("the remote icon goes", bHidden);
	}

	@Test
	public void theServiceLetsGoOfTheLocksWhenItEnds() throws Exception {
		PlayOnTheRenderer();
		// This uses the wake lock created most recently, which is expected to be the playback
		// service's.
		assertTrue("held while the renderer plays", ShadowPowerManager.getLatestWakeLock().isHeld());
		// Finishing the host ends the service, which must release the lock it holds.
		Host.Finish();
		assertFalse("let go when the service ends", ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
