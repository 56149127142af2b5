// Stands in for Cling 1.0's org.teleal.cling.model.ValidationError over jUPnP (org.jupnp): one of jUPnP's validation
// errors.
package org.teleal.cling.model;

public class ValidationError extends org.jupnp.model.ValidationError
{
	public ValidationError(org.jupnp.model.ValidationError error)
	{
		super(error.getClazz(), error.getPropertyName(), error.getMessage());
	}
}
