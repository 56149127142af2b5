/*
 * Tests TextRadioButton as a single tab and inside a RadioGroup. tab() builds each button from the
 * text and the two text colours, and gives it the id the group reports. The first test checks that
 * the text colour follows the checked state and that setRadioText replaces the label. The second
 * checks that the group keeps one tab checked and still notifies its listener when a tab is
 * checked after clearCheck.
 */
package com.teltario.sbinlibs.compound_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.teltario.sbinlibs.R;

/** DMC's Music/Video/Photo tabs are TextRadioButtons in the RadioGroup mainarea_radiogTab. */
@RunWith(RobolectricTestRunner.class)
public class TextRadioButtonTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * RadioTextColor_n is used while unchecked and RadioTextColor_d once checked; the id is what
	 * the group's listener reports.
	 */
	private TextRadioButton tab(String strText, int iId) {
		TextRadioButton radio = new TextRadioButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.RadioText, strText)
				.addAttribute(R.attr.RadioTextColor_n, "#ff808080")
				.addAttribute(R.attr.RadioTextColor_d, "#ffffffff")
				.build());
		radio.setId(iId);
		return radio;
	}

	@Test
	public void showsItsTextInTheColourOfItsState() {
		TextRadioButton music = tab("Music", 1);
		assertEquals("Music", music.getText().toString());
		// Unchecked, the button shows the _n colour, #ff808080.
		assertEquals(0xff808080, music.getCurrentTextColor());
		music.setChecked(true);
		// Checked, it switches to the _d colour, #ffffffff, which is Color.WHITE.
		assertEquals(Color.WHITE, music.getCurrentTextColor());
		music.setRadioText("Songs");
		assertEquals("Songs", music.getText().toString());
	}

	@Test
	public void checkingATabAfterClearCheckFiresTheGroupListener() {
		RadioGroup group = new RadioGroup(activity);
		TextRadioButton music = tab("Music", 1), video = tab("Video", 2);
		group.addView(music);
		group.addView(video);
		List<Integer> checked = new ArrayList<>();
		group.setOnCheckedChangeListener((g, iId) -> checked.add(iId));

		music.setChecked(true);
		// Checking a second button in the same group must uncheck the first.
		video.setChecked(true);
		assertFalse(music.isChecked());
		// Notifications from the earlier checks are dropped, so only those from clearCheck onward
		// are counted.
		checked.clear();
		group.clearCheck();
		music.setChecked(true);
		// The last id the group reports must be music's 1, so checking a tab after clearCheck
		// still reaches the group.
		assertEquals(1, (int) checked.get(checked.size() - 1));
		assertTrue(music.isChecked());
		assertFalse(video.isChecked());
	}
}
