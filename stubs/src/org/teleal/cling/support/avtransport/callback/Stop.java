// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.Stop over jUPnP (org.jupnp): the AVTransport
// Stop action on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class Stop extends ActionCallback
{
	public Stop(Service service)
	{
		super(invocation(service, "Stop", "InstanceID", "0"));
	}
}
