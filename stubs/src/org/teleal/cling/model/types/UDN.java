// Stands in for Cling 1.0's org.teleal.cling.model.types.UDN over jUPnP (org.jupnp): prints as "uuid:...".
package org.teleal.cling.model.types;

public class UDN extends org.jupnp.model.types.UDN
{
	public UDN(String identifierString)
	{
		super(identifierString);
	}
}
