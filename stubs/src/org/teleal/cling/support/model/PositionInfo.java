// Stands in for Cling 1.0's org.teleal.cling.support.model.PositionInfo over jUPnP (org.jupnp): a GetPositionInfo
// result.
package org.teleal.cling.support.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;

public class PositionInfo extends org.jupnp.support.model.PositionInfo
{
	public PositionInfo(Map<String, ActionArgumentValue<?>> args)
	{
		super(args);
	}
}
