// Stands in for Cling 1.0's org.teleal.cling.support.model.BrowseFlag over jUPnP (org.jupnp): what a Browse asks for.
package org.teleal.cling.support.model;

public enum BrowseFlag
{
	/**
	 * Cling also has METADATA; this stub has only DIRECT_CHILDREN.
	 */
	DIRECT_CHILDREN("BrowseDirectChildren");

	private final String strProtocolString;

	BrowseFlag(String strProtocolString)
	{
		this.strProtocolString = strProtocolString;
	}

	@Override
	public String toString()
	{
		return strProtocolString;
	}
}
