// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.SetAVTransportURI over jUPnP (org.jupnp):
// the AVTransport SetAVTransportURI action on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback
{
	public SetAVTransportURI(Service service, String uri, String metadata)
	{
		super(invocation(service, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData",
				metadata));
	}
}
