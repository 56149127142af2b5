/*
 * Checks that configHelp, initialized with the test application, reports a first run and then
 * reads back false once the flag is cleared.
 */
package com.example.mymedia.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DMC shows the instruction dialog when getIsFirstRun() and then clears the flag. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelpTest {

	@Test
	public void firstRunIsTrueOnceThenFalse() {
		configHelp config = configHelp.getInstance();
		config.Initialize(RuntimeEnvironment.getApplication());
		// A new application starts with no stored settings, and this test requires the flag to
		// start true.
		assertTrue(config.getIsFirstRun());
		config.setIsFirstRun(false);
		assertFalse(config.getIsFirstRun());
	}
}
