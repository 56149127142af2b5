// Stands in for Cling 1.0's org.teleal.cling.support.model.PersonWithRole over jUPnP (org.jupnp): prints as the name.
package org.teleal.cling.support.model;

public class PersonWithRole extends org.jupnp.support.model.PersonWithRole
{
	public PersonWithRole(org.jupnp.support.model.PersonWithRole person)
	{
		super(person.getName(), person.getRole());
	}
}
