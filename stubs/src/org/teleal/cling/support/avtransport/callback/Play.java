// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.Play over jUPnP (org.jupnp): the AVTransport
// Play action on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class Play extends ActionCallback
{
	public Play(Service service)
	{
		super(invocation(service, "Play", "InstanceID", "0", "Speed", "1"));
	}
}
