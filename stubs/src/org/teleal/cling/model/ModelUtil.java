// Stands in for Cling 1.0's org.teleal.cling.model.ModelUtil over jUPnP (org.jupnp).
package org.teleal.cling.model;

public class ModelUtil
{
	/** True when running on the Android emulator. */
	public static final boolean ANDROID_EMULATOR = org.jupnp.model.ModelUtil.ANDROID_EMULATOR;
}
