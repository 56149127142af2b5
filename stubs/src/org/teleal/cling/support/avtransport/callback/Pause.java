// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.Pause over jUPnP (org.jupnp): the AVTransport
// Pause action on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class Pause extends ActionCallback
{
	public Pause(Service service)
	{
		super(invocation(service, "Pause", "InstanceID", "0"));
	}
}
