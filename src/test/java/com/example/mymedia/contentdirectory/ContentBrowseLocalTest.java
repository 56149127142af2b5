package com.example.mymedia.contentdirectory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mymedia.MainActivity;
import com.example.mymedia.datatype.MediaItem;
import com.teltario.mymedia.R;

import host.Host;
import host.MediaStoreStandIn;
import host.UpnpLan;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Browsing this device's media (the MediaStore) through the main screen, on the stand-in LAN. */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseLocalTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File media;
	private MediaStoreStandIn store;
	private Activity act;

	@Before
	public void setUp() throws Exception {
		Host.SetupPhone();
		// music in its own folder; a video and a photo together in another
		media = tmp.newFolder("media");
		// Files are written before SetupMediaStore, so the store's scan sees them all.
		WriteWav(new File(media, "Music/Song A.wav"));
		WriteWav(new File(media, "Music/Song B.wav"));
		new File(media, "Camera").mkdirs();
		// The header of a moov box counts its own 8 bytes: 36 = 8 + 28 for the mvhd, and 28 = 8 +
		// 4 version/flags + 4 + 4 times + 4 time scale + 4 duration. 4000 / 1000 gives 4 s.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(media, "Camera/clip.mp4")))) {
			// moov holding an mvhd (version 0): time scale 1000, duration 4000
			out.writeInt(36); out.writeBytes("moov"); out.writeInt(28); out.writeBytes("mvhd");
			out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(4000);
		}
		Files.write(new File(media, "Camera/photo.png").toPath(), Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC", 0));
		store = Host.SetupMediaStore(media);
	}

	@After
	public void tearDown() {
		Host.Finish();
	}

	/** A WAV file of 1 s of silence (8 kHz, mono, 8 bit). */
	private static void WriteWav(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// WAV fields are little-endian but DataOutputStream writes big-endian, hence
			// reverseBytes. The two packed constants are already in file order. 36 + 8000 is the
			// rest of the header plus the data bytes.
			out.writeBytes("RIFF"); out.writeInt(Integer.reverseBytes(36 + 8000)); out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16)); out.writeInt(0x01000100); out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000)); out.writeInt(0x01000800); out.writeBytes("data");
			// 8000 bytes at 8000 bytes per second make the 1 s that the grid later shows as
			// 00:00:01.
			out.writeInt(Integer.reverseBytes(8000)); out.write(new byte[8000]);
		}
	}

	/** The titles the media area shows (the list or the grid, whichever is visible). */
	private List<String> Shown() {
		AbsListView view = CurView();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			list.add(view.getAdapter().getItem(i).toString());
		return list;
	}

	private AbsListView CurView() {
		View list = act.findViewById(R.id.mainarea_lvMedia);
		return (AbsListView) (list.getVisibility() == View.VISIBLE ? list : act.findViewById(R.id.mainarea_gridMedia));
	}

	private void AssertShows(String strItems) {
		assertTrue(Shown().toString(), Host.RunUntil(() -> Shown().toString().equals(strItems), 10000));
	}

	private String Path() {
		return ((TextView) act.findViewById(R.id.mainarea_tvCurPath)).getText().toString();
	}

	private void Open(int iPosition) {
		AbsListView view = CurView();
		// Position is passed as the id as well; the app must not rely on any other item id.
		view.performItemClick(view.getAdapter().getView(iPosition, null, view), iPosition, iPosition);
	}

	private void Click(int id) {
		act.findViewById(id).performClick();
	}

	@Test
	public void eachTabListsItsKindByFolderWithBackAndPath() throws Exception {
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// the local server is chosen at the start, on the Music tab
		AssertShows("[Music]");
		// The path is empty at the top level; inside a folder it ends with a backslash, as in
		// "Music\".
		assertEquals("", Path());
		Open(0);
		AssertShows("[Song A.wav, Song B.wav]");
		assertEquals("Music\\", Path());
		// the file is served to renderers by the app's HTTP media server
		String strUri = ((MediaItem) CurView().getAdapter().getItem(0)).GetContentUri();
		// The app's own HTTP server on port 7070 serves local files, with the LAN address so
		// renderers can reach them.
		assertTrue(strUri, strUri.startsWith("http://" + UpnpLan.LAN_IP + ":7070/"));
		// The bytes served must be exactly the file's bytes.
		assertArrayEquals(Files.readAllBytes(new File(media, "Music/Song A.wav").toPath()), new URL(strUri).openStream().readAllBytes());
		Click(R.id.mainarea_btnBack);
		AssertShows("[Music]");
		assertEquals("", Path());

		// the video and the photo share a folder: each tab lists only its kind
		Click(R.id.mainarea_radioVideo);
		AssertShows("[Camera]");
		Open(0);
		AssertShows("[clip.mp4]");
		assertEquals("Camera\\", Path());
		Click(R.id.mainarea_radioPhoto);
		AssertShows("[Camera]");
		Open(0);
		AssertShows("[photo.png]");
	}

	/** The cell of the file strPath (in media) shows its thumbnail, not the placeholder strPlaceholder. */
	private void AssertThumbnail(String strPath, String strPlaceholder) {
		String strId = new File(media, strPath).getAbsolutePath();
		assertTrue(Host.RunUntil(() -> {
			// Cells are tagged with the file's absolute path, so this finds the cell whatever its
			// position.
			ImageView iv = (ImageView) CurView().findViewWithTag(strId);
			// Robolectric's bitmap description names its source, so the placeholder is recognised
			// by its resource name.
			return iv != null && iv.getDrawable() instanceof BitmapDrawable
					&& !shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription().contains(strPlaceholder);
		}, 10000));
	}

	@Test
	public void thumbnailModeOnALargeScreenShowsTheSameItemsWithThumbnails() throws Exception {
		RuntimeEnvironment.setQualifiers("large");
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// the songs' album (their folder, the first one) has art
		byte[] pbtArt = Files.readAllBytes(new File(media, "Camera/photo.png").toPath());
		// The art must be registered before the Music tab shows the songs, or their cells would
		// load the placeholder.
		shadowOf(act.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/1"),
				() -> new ByteArrayInputStream(pbtArt));
		// a large screen starts in thumbnail mode
		assertEquals(View.VISIBLE, act.findViewById(R.id.mainarea_gridMedia).getVisibility());
		AssertShows("[Music]");
		Click(R.id.mainarea_radioPhoto);
		AssertShows("[Camera]");
		Open(0);
		AssertShows("[photo.png]");
		// the photo's thumbnail replaces the placeholder in its cell
		AssertThumbnail("Camera/photo.png", "tn_icon_photo_n");

		Click(R.id.mainarea_btnModeSwitch);
		assertEquals(View.VISIBLE, act.findViewById(R.id.mainarea_lvMedia).getVisibility());
		AssertShows("[photo.png]");
		Click(R.id.mainarea_btnModeSwitch);
		assertEquals(View.VISIBLE, act.findViewById(R.id.mainarea_gridMedia).getVisibility());
		AssertShows("[photo.png]");

		// a song with its album art shows its duration, also in a cell a folder had before
		Click(R.id.mainarea_radioMusic);
		AssertShows("[Music]");
		Open(0);
		AssertShows("[Song A.wav, Song B.wav]");
		AssertThumbnail("Music/Song A.wav", "tn_icon_music_n");
		Click(R.id.mainarea_btnBack);
		AssertShows("[Music]");
		Open(0);
		AssertShows("[Song A.wav, Song B.wav]");
		// The second opening reuses cells that held the folder, and the duration must still appear
		// in them.
		assertTrue(Host.RunUntil(() -> CurView().getChildCount() > 0
				&& ((TextView) CurView().getChildAt(0).findViewById(R.id.mainareagrid_tvTime)).getText().toString().equals("00:00:01"), 5000));
	}

	@Test
	public void theListFollowsTheMediaStore() throws Exception {
		act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		AssertShows("[Music]");
		WriteWav(new File(media, "New/Song C.wav"));
		store.Rescan();
		// The new folder must appear after the rescan without any user action.
		AssertShows("[Music, New]");
		// the tables read at the start and at the change, each closed
		assertTrue(store.listCursors.size() >= 6);
		for (Cursor c : store.listCursors)
			assertTrue(c.isClosed());
		// the screen closed, a change reaches the app no more
		Host.Finish();
		// After the screen closes, no observer may stay registered on the audio table.
		assertTrue(shadowOf(act.getContentResolver()).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).isEmpty());
	}
}
