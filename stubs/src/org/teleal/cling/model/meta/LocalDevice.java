// Stands in for Cling 1.0's org.teleal.cling.model.meta.LocalDevice over jUPnP (org.jupnp): a device this stack hosts.
package org.teleal.cling.model.meta;

public class LocalDevice extends Device
{
	public LocalDevice(org.jupnp.model.meta.LocalDevice device)
	{
		super(device);
	}
}
