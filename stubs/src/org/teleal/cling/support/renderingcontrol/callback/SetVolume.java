// Stands in for Cling 1.0's org.teleal.cling.support.renderingcontrol.callback.SetVolume over jUPnP (org.jupnp): the
// RenderingControl SetVolume action on the master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class SetVolume extends ActionCallback
{
	public SetVolume(Service service, long newVolume)
	{
		super(invocation(service, "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume",
				String.valueOf(newVolume)));
	}
}
