// Stands in for Cling 1.0's org.teleal.cling.support.model.DIDLContent over jUPnP (org.jupnp): the containers and
// items of a DIDL-Lite document.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContent
{
	private final List<Container> listContainers = new ArrayList<Container>();
	private final List<Item> listItems = new ArrayList<Item>();

	public DIDLContent(org.jupnp.support.model.DIDLContent didl)
	{
		// Only containers and items are copied, so descriptor metadata in the jUPnP document is
		// dropped, which Cling's DIDLContent keeps.
		for (org.jupnp.support.model.container.Container container : didl.getContainers())
			listContainers.add(new Container(container));
		for (org.jupnp.support.model.item.Item item : didl.getItems())
			listItems.add(new Item(item));
	}

	public List<Container> getContainers()
	{
		return listContainers;
	}

	public List<Item> getItems()
	{
		return listItems;
	}
}
