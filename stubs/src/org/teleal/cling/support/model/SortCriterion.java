// Stands in for Cling 1.0's org.teleal.cling.support.model.SortCriterion over jUPnP (org.jupnp).
package org.teleal.cling.support.model;

public class SortCriterion extends org.jupnp.support.model.SortCriterion
{
	public SortCriterion(boolean ascending, String propertyName)
	{
		super(ascending, propertyName);
	}
}
