// Stands in for Cling 1.0's org.teleal.cling.model.action.ActionException over jUPnP (org.jupnp): the message starts
// with the error code's description, as jUPnP's does.
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends org.jupnp.model.action.ActionException
{
	private static final long serialVersionUID = 1L;

	public ActionException(ErrorCode errorCode, String message, Throwable cause)
	{
		super(org.jupnp.model.types.ErrorCode.valueOf(errorCode.name()), message, cause);
	}
}
