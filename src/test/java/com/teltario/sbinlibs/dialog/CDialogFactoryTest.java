/*
 * Tests the dialogs CDialogFactory builds. Results come back through the callback passed to its
 * constructor, collected here in results. The warning test shows the dialog, presses OK, and
 * expects the dialog to close and report its id. The wait-dialog test checks that Back leaves a
 * non-cancelable dialog open and closes a cancelable one.
 */
package com.teltario.sbinlibs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.teltario.sbinlibs.R;

/** The app's warnings and wait dialogs (DMC, MediaPlaybackActivity) come from CDialogFactory. */
@RunWith(RobolectricTestRunner.class)
public class CDialogFactoryTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Receives each CDialogResultBase the factory hands to its callback, in order.
	 */
	private final List<CDialogResultBase> results = new ArrayList<>();

	@Test
	public void warningDialogShowsMessageAndItsOkClosesIt() {
		// The dialog id is 1, and the title comes from the library's global_warning string.
		AlertDialog dlg = (AlertDialog) new CDialogFactory(results::add).CreateMsgDialog(activity, 1,
				activity.getString(R.string.global_warning), "No content.", 1);
		dlg.show();
		// The test expects global_warning to resolve to "Warning" under the default resources.
		assertEquals("Warning", shadowOf(dlg).getTitle().toString());
		assertEquals("No content.", shadowOf(dlg).getMessage().toString());
		Button ok = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("OK", ok.getText().toString());
		ok.performClick();
		// Idling runs the dismissal and the result callback that the click queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		// The result carries the dialog id given at creation.
		assertEquals(1, results.get(0).iDialogID);
	}

	@Test
	public void waitDialogShowsMessageAndBackClosesOnlyACancelableOne() {
		CDialogFactory factory = new CDialogFactory(results::add);
		// Created with id 17 and cancelable false.
		ProgressDialog seeking = (ProgressDialog) factory.CreateWaitDialog(activity, 17, "Seeking. Please wait.", false, 0);
		seeking.show();
		assertEquals("Seeking. Please wait.", shadowOf(seeking).getMessage().toString());
		// Back must be ignored while the dialog is not cancelable.
		seeking.onBackPressed();
		assertTrue(seeking.isShowing());
		seeking.dismiss();

		// The same factory with cancelable true; Back should now close the dialog after the looper
		// is idled.
		ProgressDialog transfer = (ProgressDialog) factory.CreateWaitDialog(activity, 16, "Transfer the media to render. Please wait.", true, 0);
		transfer.show();
		transfer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(transfer.isShowing());
	}
}
