/*
 * Tests two custom buttons on a real Robolectric activity. repeateTextButton must draw its
 * textContent once, in its text colour and inside its bounds, and pass clicks to its listener.
 * repeateButton must keep calling its repeat listener while it is held down and stop once
 * released; the listener's calls are seen only after the main looper is idled.
 */
package com.teltario.sbinlibs.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.teltario.sbinlibs.R;

/** dlgInstruction's OK is a repeateTextButton; UIMaker makes repeating buttons from both classes. */
@RunWith(RobolectricTestRunner.class)
public class RepeateButtonTest {

	/**
	 * A started activity gives the buttons a themed context attached to a window.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void textButtonDrawsItsTextAndClicks() {
		// The attribute set is built in code, as the inflater would supply it from XML.
		repeateTextButton btn = new repeateTextButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textContent, "OK").build());
		btn.setTextColor(ColorStateList.valueOf(0xff112233));
		// An exact 200 × 80 measure and layout fix the bounds the drawn text is checked against.
		btn.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		btn.layout(0, 0, 200, 80);
		List<String> drawn = new ArrayList<>();
		// This canvas records each drawText call instead of drawing: the text, whether x lies in
		// the left half and the baseline in the lower half, and the paint colour in hex.
		btn.draw(new Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				drawn.add(text.substring(start, end) + "@" + (x < 100 && y >= 40 && y < 80) + "#" + Integer.toHexString(paint.getColor()));
			}
		});
		assertEquals(List.of("OK@true#ff112233"), drawn);

		List<View> clicks = new ArrayList<>();
		btn.setOnClickListener(clicks::add);
		btn.performClick();
		assertEquals(List.of(btn), clicks);
	}

	@Test
	public void repeatsOnlyWhileHeld() throws Exception {
		repeateButton btn = new repeateButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.FirstDelaySec, "50").addAttribute(R.attr.TimerPeriod, "50").build());
		List<Integer> repeats = new ArrayList<>();
		btn.setRepeatListener((v, iTimes) -> repeats.add(iTimes));

		touch(btn, MotionEvent.ACTION_DOWN);
		Thread.sleep(400);
		// Idling runs the messages queued on the main looper during the sleep, which is where the
		// test sees the repeats arrive.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(repeats.size() >= 2);
		// The repeat count passed to the listener starts at 1.
		assertEquals(1, (int) repeats.get(0));
		touch(btn, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		// The count is taken after the UP has been handled; the 200 ms that follow must add no
		// repeats.
		int iHeldRepeats = repeats.size();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(iHeldRepeats, repeats.size());
	}

	private static void touch(View v, int iAction) {
		long lNow = SystemClock.uptimeMillis();
		// Down time and event time are both now, at (5, 5) inside the button, with no meta keys.
		v.onTouchEvent(MotionEvent.obtain(lNow, lNow, iAction, 5, 5, 0));
	}
}
