// Stands in for Cling 1.0's org.teleal.cling.support.model.container.Container over jUPnP (org.jupnp).
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject
{
	public Container(org.jupnp.support.model.container.Container container)
	{
		super(container);
	}
}
