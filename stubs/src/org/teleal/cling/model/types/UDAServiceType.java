// Stands in for Cling 1.0's org.teleal.cling.model.types.UDAServiceType over jUPnP (org.jupnp).
package org.teleal.cling.model.types;

public class UDAServiceType extends org.jupnp.model.types.UDAServiceType
{
	public UDAServiceType(String type)
	{
		super(type);
	}
}
