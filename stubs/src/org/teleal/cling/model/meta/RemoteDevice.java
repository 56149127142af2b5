// Stands in for Cling 1.0's org.teleal.cling.model.meta.RemoteDevice over jUPnP (org.jupnp): a device on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;

public class RemoteDevice extends Device
{
	public RemoteDevice(org.jupnp.model.meta.RemoteDevice device)
	{
		super(device);
	}

	/** A device known only by its identity, not yet described. */
	public RemoteDevice(RemoteDeviceIdentity identity) throws ValidationException
	{
		super(create(identity));
	}

	private static org.jupnp.model.meta.RemoteDevice create(RemoteDeviceIdentity identity) throws ValidationException
	{
		try
		{
			return new org.jupnp.model.meta.RemoteDevice(identity);
		} catch (org.jupnp.model.ValidationException ex)
		{
			throw new ValidationException(ex);
		}
	}

	public org.jupnp.model.meta.RemoteDevice getRemoteDevice()
	{
		return (org.jupnp.model.meta.RemoteDevice) device;
	}
}
