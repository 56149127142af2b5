// Stands in for Cling 1.0's org.teleal.cling.support.renderingcontrol.callback.GetMute over jUPnP (org.jupnp): the
// RenderingControl GetMute action on the master channel; success hands the mute state to received.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetMute extends ActionCallback
{
	public GetMute(Service service)
	{
		super(invocation(service, "GetMute", "InstanceID", "0", "Channel", "Master"));
	}

	@Override
	public void success(ActionInvocation invocation)
	{
		received(invocation, (Boolean) invocation.invocation.getOutput("CurrentMute").getValue());
	}

	public abstract void received(ActionInvocation actionInvocation, boolean currentMute);
}
