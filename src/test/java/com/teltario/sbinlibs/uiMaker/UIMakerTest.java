/*
 * Builds a Robolectric activity that records the views it is clicked with, and has UIMaker set up
 * a TextRadioButton and a repeateTextButton for it. The test checks each button's text or id, and
 * that clicking each one reaches the activity's onClick.
 */
package com.teltario.sbinlibs.uiMaker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.teltario.sbinlibs.R;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.TextRadioButton;

/** UIMaker sets up the library's buttons from code: text, id, and the parent as their click listener. */
@RunWith(RobolectricTestRunner.class)
public class UIMakerTest {

	/**
	 * The class is public and static so Robolectric can create it. onClick appends its argument,
	 * so the list keeps the clicks in the order they came.
	 */
	public static class ParentActivity extends Activity implements View.OnClickListener {
		final List<View> clicks = new ArrayList<>();
		public void onClick(View v) { clicks.add(v); }
	}

	@Test
	public void makesButtonsThatCallTheParent() {
		ParentActivity act = Robolectric.buildActivity(ParentActivity.class).setup().get();
		TextRadioButton radio = new TextRadioButton(act, Robolectric.buildAttributeSet().build());
		UIMaker.getInstance().MakeTextRadioButton(act, radio, "Photo", 3, android.R.color.black);
		assertEquals("Photo", radio.getText().toString());
		assertEquals(3, radio.getId());

		// The button gets the library's textContent attribute as an empty string. Its id is set
		// only through MakeRepeateButton.
		repeateTextButton btn = new repeateTextButton(act, Robolectric.buildAttributeSet().addAttribute(R.attr.textContent, "").build());
		// The activity is passed twice, once as the context and once as the parent that receives
		// clicks. The 4 is the id checked next.
		UIMaker.getInstance().MakeRepeateButton(act, act, btn, "OK", 4, 0, android.R.color.white, 20, false);
		assertEquals(4, btn.getId());
		radio.performClick();
		btn.performClick();
		// The list compares by element, so both clicks must arrive, the radio's first, each
		// passing its own view.
		assertEquals(List.of(radio, btn), act.clicks);
	}
}
