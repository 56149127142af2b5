// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.GetTransportInfo over jUPnP (org.jupnp): the
// AVTransport GetTransportInfo action on instance 0; success hands the result to received.
package org.teleal.cling.support.avtransport.callback;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportInfo;

public abstract class GetTransportInfo extends ActionCallback
{
	public GetTransportInfo(Service service)
	{
		super(invocation(service, "GetTransportInfo", "InstanceID", "0"));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void success(ActionInvocation invocation)
	{
		received(invocation, new TransportInfo((Map) invocation.invocation.getOutputMap()));
	}

	public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
