// Stands in for Cling 1.0's org.teleal.cling.model.ValidationException over jUPnP (org.jupnp): a jUPnP validation
// failure with its errors.
package org.teleal.cling.model;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final List<ValidationError> listErrors = new ArrayList<ValidationError>();

	public ValidationException(org.jupnp.model.ValidationException ex)
	{
		super(ex.getMessage(), ex);
		if (ex.getErrors() != null)
		{
			for (org.jupnp.model.ValidationError error : ex.getErrors())
				listErrors.add(new ValidationError(error));
		}
	}

	public List<ValidationError> getErrors()
	{
		return listErrors;
	}
}
