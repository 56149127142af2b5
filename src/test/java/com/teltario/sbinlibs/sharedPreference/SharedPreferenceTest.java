/*
 * Checks an int round trip through the sharedPreference singleton under Robolectric. With the
 * first argument 2 the call reads and gives back the default when nothing is stored. With 1 it
 * writes. The written value is then seen both through the same call and in the platform's
 * SharedPreferences file named "CONF".
 */
package com.teltario.sbinlibs.sharedPreference;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** configHelp keeps its settings as ints in a named preferences file through CtrlValue_Int. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {

	@Test
	public void writesAndReadsAnIntInTheNamedFile() {
		Context context = RuntimeEnvironment.getApplication();
		sharedPreference pref = sharedPreference.getInstance();
		// Nothing is stored under "KEY" yet, so the read gives back the default, 7.
		assertEquals(7, pref.CtrlValue_Int(2, context, "CONF", "KEY", 7));
		pref.CtrlValue_Int(1, context, "CONF", "KEY", 3);
		assertEquals(3, pref.CtrlValue_Int(2, context, "CONF", "KEY", 7));
		// Reading the file directly, with a different default of 0, shows that the write reached
		// the platform's preferences file itself.
		assertEquals(3, context.getSharedPreferences("CONF", Context.MODE_PRIVATE).getInt("KEY", 0));
	}
}
