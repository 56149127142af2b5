/*
 * Launches MainActivity the way the launcher does and checks its first screen end to end. Start
 * prepares the phone through Host, launches the activity, and requires the media server named by
 * UpnpLan to appear as the first child of group 1 of the device list within 20000. The test then
 * checks the default selections, browses the music folder, dismisses the instruction dialog, and
 * launches again to confirm that no dialog is made.
 */
package com.example.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.example.mymedia.datatype.DeviceItemLocalPlayer;
import com.example.mymedia.ui.dialog.dlgInstruction;
import com.example.mymedia.ui.listviewexpanable.elvAdapterDMS;
import com.teltario.mymedia.R;

import java.io.File;

import host.AppStart;
import host.Host;
import host.UpnpLan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: the app launched as the launcher does, on the stand-in LAN (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		Host.Finish();
	}

	private static Activity Start() throws Exception {
		Host.SetupPhone();
		Activity act = Host.Launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		final elvAdapterDMS devices = (elvAdapterDMS) ((ExpandableListView) act.findViewById(R.id.slidemenu_elvDms)).getExpandableListAdapter();
		// RunUntil must return true; otherwise no server appeared in group 1, which the assertion
		// message calls Nearby.
		assertTrue("the LAN media server under Nearby", Host.RunUntil(() -> devices.getChildrenCount(1) > 0, 20000));
		assertEquals(UpnpLan.SERVER_NAME, devices.GetDevice(1, 0).GetDisplayName());
		return act;
	}

	@Test
	public void startShowsLocalMusicNearbyServerRendererAndInstructionOnFirstRunOnly() throws Exception {
		Activity act = Start();
		elvAdapterDMS devices = (elvAdapterDMS) ((ExpandableListView) act.findViewById(R.id.slidemenu_elvDms)).getExpandableListAdapter();
		// Group 0, child 0 is the local server, selected without any user action.
		assertTrue("the local server is selected", devices.GetDevice(0, 0).GetIsSelected());
		assertEquals(R.id.mainarea_radioMusic, ((RadioGroup) act.findViewById(R.id.mainarea_radiogTab)).getCheckedRadioButtonId());

		// The Music tab lists the media folder; opened, its tracks.
		final ListView media = (ListView) act.findViewById(R.id.mainarea_lvMedia);
		assertTrue(Host.RunUntil(() -> media.getAdapter().getCount() == 1, 5000));
		// The only entry is named after the folder that the MYMEDIA_LAN_MEDIA environment variable
		// points to.
		assertEquals(new File(System.getenv("MYMEDIA_LAN_MEDIA")).getName(), AppStart.Texts(media.getAdapter().getView(0, null, media)));
		media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
		// Opening the folder replaces the list with its 12 tracks, the first starting with Track
		// 01.
		assertTrue(Host.RunUntil(() -> media.getAdapter().getCount() == 12, 5000));
		assertTrue(AppStart.Texts(media.getAdapter().getView(0, null, media)).startsWith("Track 01"));

		// This device's player is the renderer.
		Spinner renderers = (Spinner) act.findViewById(R.id.mainarea_spinrDmr);
		assertTrue(renderers.getSelectedItem() instanceof DeviceItemLocalPlayer);

		Dialog instruction = ShadowDialog.getLatestDialog();
		assertTrue(instruction instanceof dlgInstruction && instruction.isShowing());
		instruction.findViewById(R.id.instruction_btnOk).performClick();
		assertFalse(instruction.isShowing());

		// The next start shows no instruction.
		Host.Finish();
		// Clearing the shadow's record makes getLatestDialog report only dialogs made by the
		// second launch.
		ShadowDialog.reset();
		Start();
		// Null means the second launch made no dialog at all, so whatever marks the instruction as
		// seen has to outlast Host.Finish.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
