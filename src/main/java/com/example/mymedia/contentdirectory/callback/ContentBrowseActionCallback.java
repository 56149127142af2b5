/*
 * Runs a UPnP ContentDirectory Browse for the direct children of one object and passes its
 * outcomes to the BrowseListener given at construction. Outcomes are the parsed DIDL result,
 * status changes and failures. If the listener's result handler throws, the exception is recorded
 * on the invocation as ACTION_FAILED and routed through failure, so the same listener receives it
 * through OnFailure. With a null listener, results and status changes are dropped, and failures
 * are only logged.
 */
package com.example.mymedia.contentdirectory.callback;

import com.example.mymedia.globalFunction.GlobalFunction;

import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public class ContentBrowseActionCallback extends Browse {
	private static Logger log = Logger
			.getLogger(ContentBrowseActionCallback.class.getName());
	
	private BrowseListener m_BrowseListener = null;
	private Service service = null;

	public ContentBrowseActionCallback(Service service,BrowseListener l,String objectID) {
		// The filter "*" requests every property and the browse starts at the first child. A null
		// count leaves the page size to Browse, and children are sorted ascending by dc:title.
		super(service, objectID, BrowseFlag.DIRECT_CHILDREN, "*", 0, null,
				new SortCriterion(true, "dc:title"));
		m_BrowseListener = l;
		this.service = service;
	}
	
	public ContentBrowseActionCallback(Service service,BrowseListener l,String objectID,String filter, long firstResult, long maxResults, final SortCriterion... orderBy) {
		// maxResults is boxed for Browse, and orderBy is passed on unchanged, so an empty array
		// means no sort criteria.
		super(service, objectID, BrowseFlag.DIRECT_CHILDREN, filter, firstResult, Long.valueOf(maxResults),
				orderBy);
		m_BrowseListener = l;
		this.service = service;
	}

	@Override
	public void received(ActionInvocation actionInvocation, DIDLContent didl) {
		log.fine("Received browse action DIDL descriptor, creating tree nodes");
		// Catching here turns any exception from the listener into an action failure instead of
		// letting it escape the Cling callback.
		try {
			if ( m_BrowseListener != null)
			{
				m_BrowseListener.OnBrowseResult(this, didl);
			}
		} catch (Exception ex) {
			log.fine("Creating DIDL tree nodes failed: " + ex);
			actionInvocation.setFailure(new ActionException(
					ErrorCode.ACTION_FAILED, "Can't create tree child nodes: "
							+ ex, ex));
			// This overload passes a null response on to failure below, which tells the listener.
			failure(actionInvocation, null);
		}
	}

	@Override
	public void updateStatus(Status status) {
		if ( m_BrowseListener != null)
		{
			m_BrowseListener.OnUpdateStatus(status);
		}
	}

	/**
	 * Also reached from received when the listener throws, so OnFailure covers both transport and
	 * listener errors.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		GlobalFunction.getInstance().Log(
				"[ContentBrowseActionCallback-failure] defaultMsg:" + defaultMsg);
		if ( m_BrowseListener != null)
		{
			m_BrowseListener.OnFailure(invocation, operation, defaultMsg);
		}
	}
	
	public interface BrowseListener
	{
		/**
		 * The callback is passed back so a listener serving several browses can tell which one
		 * answered.
		 */
		public void OnBrowseResult(ContentBrowseActionCallback callback, DIDLContent didl);
		public void OnFailure(ActionInvocation invocation, UpnpResponse operation,
				String defaultMsg);
		public void OnUpdateStatus(Status status);
	}
}
