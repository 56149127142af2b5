// Stands in for Cling 1.0's org.teleal.cling.support.renderingcontrol.callback.GetVolume over jUPnP (org.jupnp): the
// RenderingControl GetVolume action on the master channel; success hands the volume to received.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback
{
	public GetVolume(Service service)
	{
		super(invocation(service, "GetVolume", "InstanceID", "0", "Channel", "Master"));
	}

	@Override
	public void success(ActionInvocation invocation)
	{
		received(invocation, Integer.parseInt(invocation.invocation.getOutput("CurrentVolume").getValue().toString()));
	}

	public abstract void received(ActionInvocation actionInvocation, int currentVolume);
}
