/*
 * Sets Robolectric's Build.MODEL through ShadowBuild and checks that the singleton's GetModel
 * returns that same string.
 */
package com.teltario.sbinlibs.sysInfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** SysInfoHelp names the device model. */
@RunWith(RobolectricTestRunner.class)
public class SysInfoHelpTest {

	@Test
	public void givesTheDeviceModel() {
		ShadowBuild.setModel("Pad 7");
		assertEquals("Pad 7", SysInfoHelp.getInstance().GetModel());
	}
}
