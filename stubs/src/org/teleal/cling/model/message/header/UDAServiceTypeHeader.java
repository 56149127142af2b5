// Stands in for Cling 1.0's org.teleal.cling.model.message.header.UDAServiceTypeHeader over jUPnP (org.jupnp): the
// search target of a service type.
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.UDAServiceType;

public class UDAServiceTypeHeader extends org.jupnp.model.message.header.UDAServiceTypeHeader
{
	public UDAServiceTypeHeader(UDAServiceType value)
	{
		super(value);
	}
}
