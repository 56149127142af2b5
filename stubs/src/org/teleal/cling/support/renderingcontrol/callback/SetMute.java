// Stands in for Cling 1.0's org.teleal.cling.support.renderingcontrol.callback.SetMute over jUPnP (org.jupnp): the
// RenderingControl SetMute action on the master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetMute extends ActionCallback
{
	public SetMute(Service service, boolean desiredMute)
	{
		super(invocation(service, "SetMute", "InstanceID", "0", "Channel", "Master", "DesiredMute",
				Boolean.valueOf(desiredMute)));
	}

	@Override
	public void success(ActionInvocation invocation)
	{
		// nothing to read back
	}
}
