// Stands in for Cling 1.0's org.teleal.cling.controlpoint.ActionCallback over jUPnP (org.jupnp): a jUPnP callback
// runs the action and hands its success or failure back here.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public abstract class ActionCallback
{
	final org.jupnp.controlpoint.ActionCallback callback;

	protected ActionCallback(org.jupnp.model.action.ActionInvocation<?> invocation)
	{
		// Unlike Cling's, this callback is not Runnable and runs only through
		// ControlPoint.execute.
		callback = new org.jupnp.controlpoint.ActionCallback(invocation) {
			@Override
			public void success(org.jupnp.model.action.ActionInvocation invocation)
			{
				ActionCallback.this.success(new ActionInvocation(invocation));
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation invocation,
					org.jupnp.model.message.UpnpResponse operation, String defaultMsg)
			{
				ActionCallback.this.failure(new ActionInvocation(invocation), UpnpResponse.of(operation), defaultMsg);
			}
		};
	}

	/** The invocation of the service's action, with the inputs given as name, value pairs. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static org.jupnp.model.action.ActionInvocation<?> invocation(Service service, String action, Object... inputs)
	{
		org.jupnp.model.action.ActionInvocation invocation = new org.jupnp.model.action.ActionInvocation(
				service.service.getAction(action));
		for (int i = 0; i < inputs.length; i += 2)
			invocation.setInput((String) inputs[i], inputs[i + 1]);
		return invocation;
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

	/** Fails with a message made from the invocation's failure and the response, if any. */
	protected void failure(ActionInvocation invocation, UpnpResponse operation)
	{
		String strMsg = "Error: ";
		if (invocation.invocation.getFailure() != null)
			strMsg += invocation.invocation.getFailure().getMessage();
		if (operation != null)
			strMsg += " (HTTP response was: " + operation.response.getResponseDetails() + ")";
		failure(invocation, operation, strMsg);
	}
}
