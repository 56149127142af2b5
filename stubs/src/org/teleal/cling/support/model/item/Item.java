// Stands in for Cling 1.0's org.teleal.cling.support.model.item.Item over jUPnP (org.jupnp).
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject
{
	public Item(org.jupnp.support.model.item.Item item)
	{
		super(item);
	}
}
