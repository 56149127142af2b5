// Stands in for Cling 1.0's org.teleal.cling.support.avtransport.callback.GetPositionInfo over jUPnP (org.jupnp): the
// AVTransport GetPositionInfo action on instance 0; success hands the result to received.
package org.teleal.cling.support.avtransport.callback;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback
{
	public GetPositionInfo(Service service)
	{
		super(invocation(service, "GetPositionInfo", "InstanceID", "0"));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void success(ActionInvocation invocation)
	{
		received(invocation, new PositionInfo((Map) invocation.invocation.getOutputMap()));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
