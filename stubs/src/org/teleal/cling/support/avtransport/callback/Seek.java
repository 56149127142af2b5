// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.Seek over jUPnP (org.jupnp): the AVTransport
// Seek action to a track time on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class Seek extends ActionCallback
{
	public Seek(Service service, String relativeTimeTarget)
	{
		super(invocation(service, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", relativeTimeTarget));
	}
}
