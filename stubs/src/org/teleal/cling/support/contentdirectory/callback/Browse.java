// Stands in for Cling 1.0's org.teleal.cling.support.contentdirectory.callback.Browse over jUPnP (org.jupnp): a
// ContentDirectory Browse whose DIDL result goes to received, followed by updateStatus(OK).
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback
{
	public enum Status
	{
		NO_CONTENT, LOADING, OK
	}

	/** A null maxResults asks for all entries (a requested count of 0). */
	public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults,
			SortCriterion... orderBy)
	{
		super(invocation(service, "Browse", "ObjectID", objectID, "BrowseFlag", flag.toString(), "Filter", filter,
				"StartingIndex", String.valueOf(firstResult), "RequestedCount",
				String.valueOf(maxResults == null ? 0 : maxResults),
				"SortCriteria", org.jupnp.support.model.SortCriterion.toString(orderBy)));
	}

	@Override
	public void success(ActionInvocation invocation)
	{
		DIDLContent didl;
		try
		{
			didl = new DIDLParser().parse(invocation.invocation.getOutput("Result").getValue().toString());
		} catch (Exception ex)
		{
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse DIDL XML response: " + ex, ex));
			failure(invocation, null);
			return;
		}
		received(invocation, didl);
		// This stub reports only OK, and only from here; Cling's Browse also calls updateStatus
		// with LOADING when it starts running.
		updateStatus(Status.OK);
	}

	public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
