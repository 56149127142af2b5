// Stands in for Cling 1.0's org.teleal.cling.model.meta.Device over jUPnP (org.jupnp): one jUPnP device, with its
// identity, details, type and services.
package org.teleal.cling.model.meta;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceType;

public abstract class Device
{
	public final org.jupnp.model.meta.Device<?, ?, ?> device;

	protected Device(org.jupnp.model.meta.Device<?, ?, ?> device)
	{
		this.device = device;
	}

	public DeviceIdentity getIdentity()
	{
		return device.getIdentity();
	}

	public DeviceDetails getDetails()
	{
		return device.getDetails();
	}

	public DeviceType getType()
	{
		return device.getType();
	}

	/** The device's (or an embedded device's) service of this type, null when it has none. */
	public Service findService(ServiceType serviceType)
	{
		org.jupnp.model.meta.Service<?, ?> service = device.findService(serviceType);
		return service == null ? null : new Service(service);
	}

	@Override
	public String toString()
	{
		return device.toString();
	}
}
