/*
 * Checks GlobalFunction's conversions between "H:MM:SS" text and whole seconds, including rejected
 * inputs.
 */
package com.example.mymedia.globalFunction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback progress rests on the time conversions between "H:M:S" and seconds. */
@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionTest {

	@Test
	public void convertsPlaybackTimesBothWays() {
		GlobalFunction gf = GlobalFunction.getInstance();
		// 1*3600 + 2*60 + 3 = 3723, and the ".9" fraction is dropped.
		assertEquals(3723, gf.ConvertTimeToSecond("1:02:03.9"));
		// Two fields are not read as minutes and seconds: the result is 0, the same as for null.
		assertEquals(0, gf.ConvertTimeToSecond("02:03"));
		assertEquals(0, gf.ConvertTimeToSecond(null));
		assertEquals("01:02:03", gf.ConvertTimeToString(3723));
		// Hours do not wrap at 24, so 90000 s is 25 h.
		assertEquals("25:00:00", gf.ConvertTimeToString(90000));
	}
}
