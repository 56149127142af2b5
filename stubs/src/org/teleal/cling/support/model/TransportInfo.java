// Stands in for Cling 1.0's org.teleal.cling.support.model.TransportInfo over jUPnP (org.jupnp): a GetTransportInfo
// result.
package org.teleal.cling.support.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;

public class TransportInfo extends org.jupnp.support.model.TransportInfo
{
	public TransportInfo(Map<String, ActionArgumentValue<?>> args)
	{
		super(args);
	}
}
