// Stands in for Cling 1.0's org.teleal.cling.controlpoint.ControlPoint over jUPnP (org.jupnp): searches and runs
// callbacks through jUPnP's control point.
package org.teleal.cling.controlpoint;

import org.jupnp.model.message.header.UpnpHeader;

public class ControlPoint
{
	private final org.jupnp.controlpoint.ControlPoint controlPoint;

	public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint)
	{
		this.controlPoint = controlPoint;
	}

	public void search(UpnpHeader searchType)
	{
		controlPoint.search(searchType);
	}

	public void execute(ActionCallback callback)
	{
		controlPoint.execute(callback.callback);
	}

	public void execute(SubscriptionCallback callback)
	{
		controlPoint.execute(callback.callback);
	}
}
