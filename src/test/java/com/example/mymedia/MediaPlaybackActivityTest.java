package com.example.mymedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mymedia.ui.dialog.dlgMediaCtrl;
import com.teltario.mymedia.R;

import host.AppStart;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Playing on this device, from the main screen as a user does (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {

	@After
	public void tearDown() {
		Host.Finish();
	}

	/** Starts the app, opens the media folder on the given tab and waits for its items. */
	private static Activity OpenMediaFolder(int iTabId) throws Exception {
		Host.SetupPhone();
		Activity act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		ListView list = (ListView)act.findViewById(R.id.mainarea_lvMedia);
		if (iTabId != R.id.mainarea_radioMusic)
			act.findViewById(iTabId).performClick();
		assertTrue("the media folder shows", Host.RunUntil(() -> list.getCount() == 1, 20000));
		Click(list, 0);
		assertTrue("the folder's items show", Host.RunUntil(() -> list.getCount() > 1, 20000));
		return act;
	}

	private static void Click(AdapterView<?> view, int iPosition) {
		view.performItemClick(view.getAdapter().getView(iPosition, null, view), iPosition, view.getAdapter().getItemId(iPosition));
	}

	// The media controls of the playback screen in front (the last shown).
	private static dlgMediaCtrl MediaCtrl() {
		dlgMediaCtrl ctrl = null;
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dlg instanceof dlgMediaCtrl)
				ctrl = (dlgMediaCtrl)dlg;
		return Host.GetCurActivity() instanceof MediaPlaybackActivity ? ctrl : null;
	}

	// Waits until the playback screen is in front and plays strTitle.
	private static dlgMediaCtrl WaitPlaying(String strTitle, long lMilliSeconds) {
		assertTrue("plays " + strTitle, Host.RunUntil(() -> MediaCtrl() != null && MediaCtrl().btnPause.getVisibility() == View.VISIBLE
				&& strTitle.equals(MediaCtrl().tvCurPlayingTitle.getText().toString()), lMilliSeconds));
		return MediaCtrl();
	}

	private static void Swipe(View view, float fFromX, float fToX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fFromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, fToX, 100, 0));
	}

	@Test
	public void playsMusicHere() throws Exception {
		Activity actMain = OpenMediaFolder(R.id.mainarea_radioMusic);
		Click((ListView)actMain.findViewById(R.id.mainarea_lvMedia), 2);
		dlgMediaCtrl ctrl = WaitPlaying("Track 03.wav", 20000);
		assertTrue(Host.GetCurActivity() instanceof MediaPlaybackActivity);
		assertTrue("progress advances", Host.RunUntil(() -> ctrl.tvProgress.getText().toString().compareTo("00:00:02") >= 0, 5000));
		assertEquals("00:00:30", ctrl.tvDuration.getText().toString());

		ctrl.btnNext.performClick();
		WaitPlaying("Track 04.wav", 10000);
		ctrl.btnPrevious.performClick();
		WaitPlaying("Track 03.wav", 10000);
		View viewPlayback = Host.GetCurActivity().findViewById(R.id.playback_activityMain);
		Swipe(viewPlayback, 250, 50);
		WaitPlaying("Track 04.wav", 10000);
		Swipe(viewPlayback, 50, 250);
		WaitPlaying("Track 03.wav", 10000);

		// Dragging the seek bar near the end: the track ends and the next one plays.
		ctrl.sbarSeek.setProgress(29);
		shadowOf(ctrl.sbarSeek).getOnSeekBarChangeListener().onStopTrackingTouch(ctrl.sbarSeek);
		WaitPlaying("Track 04.wav", 10000);

		// Repeat all, repeat one, shuffle, then back to in order.
		int[] piModes = new int[4];
		for (int i = 0; i < 4; i++) {
			ctrl.btnRepeateMode.performClick();
			piModes[i] = (Integer)ctrl.btnRepeateMode.getTag();
		}
		assertArrayEquals(new int[] {MediaPlaybackActivity.REPEATEMODE_ALL, MediaPlaybackActivity.REPEATEMODE_ONE,
				MediaPlaybackActivity.REPEATEMODE_SHUFFLE, MediaPlaybackActivity.REPEATEMODE_NONE}, piModes);

		// Back on the media controls: the main screen's now-playing bar shows the track, and tapping it comes back.
		ctrl.onBackPressed();
		assertTrue("back on the main screen", Host.RunUntil(() -> Host.GetCurActivity() == actMain, 10000));
		assertEquals("Track 04.wav | 00:00:30", AppStart.Texts(actMain.findViewById(R.id.mainarea_tvPlayingTitle)) + " | "
				+ AppStart.Texts(actMain.findViewById(R.id.mainarea_tvPlayingDuration)));
		assertEquals(View.VISIBLE, actMain.findViewById(R.id.mainarea_ivPlayingIconLocal).getVisibility());
		actMain.findViewById(R.id.mainarea_ivBgDown).performClick();
		WaitPlaying("Track 04.wav", 10000);
		assertTrue(Host.GetCurActivity() instanceof MediaPlaybackActivity);
	}
}
