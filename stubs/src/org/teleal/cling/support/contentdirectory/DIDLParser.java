// Stands in for Cling 1.0's org.teleal.cling.support.contentdirectory.DIDLParser over jUPnP (org.jupnp).
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;

public class DIDLParser
{
	public DIDLContent parse(String xml) throws Exception
	{
		return new DIDLContent(new org.jupnp.support.contentdirectory.DIDLParser().parse(xml));
	}
}
