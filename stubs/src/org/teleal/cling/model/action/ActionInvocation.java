// Stands in for Cling 1.0's org.teleal.cling.model.action.ActionInvocation over jUPnP (org.jupnp): one jUPnP action
// invocation, with its inputs, outputs and failure.
package org.teleal.cling.model.action;

public class ActionInvocation
{
	public final org.jupnp.model.action.ActionInvocation<?> invocation;

	public ActionInvocation(org.jupnp.model.action.ActionInvocation<?> invocation)
	{
		this.invocation = invocation;
	}

	public void setFailure(ActionException failure)
	{
		invocation.setFailure(failure);
	}

	@Override
	public String toString()
	{
		return invocation.toString();
	}
}
