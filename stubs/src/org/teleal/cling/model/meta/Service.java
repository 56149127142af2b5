// Stands in for Cling 1.0's org.teleal.cling.model.meta.Service over jUPnP (org.jupnp): one service of a device.
package org.teleal.cling.model.meta;

import org.jupnp.model.meta.StateVariable;

public class Service
{
	public final org.jupnp.model.meta.Service<?, ?> service;

	public Service(org.jupnp.model.meta.Service<?, ?> service)
	{
		this.service = service;
	}

	public StateVariable<?> getStateVariable(String name)
	{
		return service.getStateVariable(name);
	}

	@Override
	public String toString()
	{
		return service.toString();
	}
}
