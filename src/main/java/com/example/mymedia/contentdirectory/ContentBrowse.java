/*
 * Browses one folder of a UPnP media server's ContentDirectory service in pages of ten and
 * forwards each container and item whose parent ID matches that folder to a listener. Browse
 * starts at index 0, and each result page either sends the next request or ends the browse with an
 * OK status. The fields describing the current browse are used by caller threads and by the
 * control point's callback threads, so they are read and written under objLockVar. callbackCur
 * marks the only request whose results are still accepted.
 */
package com.example.mymedia.contentdirectory;

import android.app.Activity;

import com.example.mymedia.contentdirectory.callback.ContentBrowseActionCallback;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;

import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentBrowse implements ContentBrowseActionCallback.BrowseListener 
{
	public interface ContentBrowseListener
	{
		void OnGetMedia(MediaItem m_MediaItem);
		void OnGetMediaFailed(String strDescription);
		void OnUpdateBrowseStatus(Browse.Status m_status);
		void OnMediaStoreChanged();
	}
	
	private ContentBrowseListener m_ContentBrowseListener = null;
	/**
	 * Refers to this instance and is passed as the listener of each browse callback.
	 */
	private ContentBrowse m_This = null;
	
	private Activity actMain = null;
	private AndroidUpnpService upnpService = null;
	private Service service = null;
	private String objectID = "";
	private int iStartingIndex = 0;
	private int iReceivedNum = 0;
	/**
	 * Page size: the number of entries requested per call, and the count a page must reach for
	 * another page to be fetched.
	 */
	private int iPerBrowseNum = 10;
	private String strCurDeviceIP = "";
	private ContentBrowseActionCallback callbackCur = null;
	
	private Object objLockVar = new Object();
	
	public ContentBrowse(Activity actMain, AndroidUpnpService upnpService, ContentBrowseListener m_ContentBrowseListener)
	{
		m_This = this;
		this.actMain = actMain;
		this.upnpService = upnpService;
		this.m_ContentBrowseListener = m_ContentBrowseListener;
	}
	
	public void Browse(DeviceItemUpnp m_DeviceItem, String strObjectID)
	{
		synchronized( objLockVar )
		{
			// Null when the device offers no ContentDirectory service; then no request is sent and
			// the listener gets an OK status at once.
			service = m_DeviceItem.getDevice().findService( new UDAServiceType("ContentDirectory") );
			if(service == null)
			{
				if(m_ContentBrowseListener != null)
					m_ContentBrowseListener.OnUpdateBrowseStatus(Browse.Status.OK);
			}
			else
			{		
				objectID = strObjectID;
				strCurDeviceIP = m_DeviceItem.GetDeviceIP();
				iStartingIndex = 0;		
				iReceivedNum = 0;		
				// Assigning callbackCur in the same step as sending makes this request the current
				// one, so pages of any earlier browse are ignored. All properties are requested,
				// sorted ascending by dc:title.
				upnpService.getControlPoint().execute(callbackCur = new ContentBrowseActionCallback( service, m_This, objectID, "*", iStartingIndex, iPerBrowseNum, new SortCriterion(true, "dc:title") ));
			}
		}
	}  
	
	public void Cancel()
	{
		// Clearing service and objectID makes OnBrowseResult drop any page still in flight, and an
		// empty objectID also fails IsMediaItemValid.
		SetVariables(null, "", 0, 0);
	}
	
	protected boolean IsMediaItemValid( MediaItem m_MediaItem )
	{
		// Accepts an entry only while a browse is active, meaning objectID is not empty, and only
		// when the entry's parent ID equals that objectID, so children of other folders are not
		// reported.
		return(objectID.compareTo("") != 0 &&
				m_MediaItem.GetParentId().compareTo( objectID ) == 0);		
	}
	
	/*
	 * Reports the containers and items of the current object, then requests the next page
	 * while a full page was received. A page of a request that a new Browse or Cancel has
	 * replaced is dropped whole.
	 */
	@Override
	public void OnBrowseResult(ContentBrowseActionCallback callback, DIDLContent didl) 
	{		
		synchronized( objLockVar )
		{
			if( service == null || callback != callbackCur )
				return;
			
			List<Container> listContainer = didl.getContainers();
			int i = 0;
			for( i = 0; i < listContainer.size(); i++)
			{
				MediaItem m_MediaItem = new MediaItem( listContainer.get(i) );
				if(IsMediaItemValid(m_MediaItem))	
				{
					if(m_ContentBrowseListener != null)
						m_ContentBrowseListener.OnGetMedia(m_MediaItem);
				}
			}
						
			List<Item> listItem = didl.getItems();						
			for( i = 0; i < listItem.size(); i++)
			{
				MediaItem m_MediaItem = new MediaItem( listItem.get(i), strCurDeviceIP );
				if(IsMediaItemValid(m_MediaItem))	
				{
					if(m_ContentBrowseListener != null)
						m_ContentBrowseListener.OnGetMedia(m_MediaItem);
				}
			}	
			
			// Counts entries before the parent-ID filter, so a page full of rejected entries still
			// leads to another request. Example: 10 entries move the index from 0 to 10; 7 entries
			// end the browse. A folder of exactly 20 entries needs a third request that returns
			// none.
			int iTotalItemNum = listContainer.size() + listItem.size(); 
			if( iTotalItemNum >= iPerBrowseNum )
			{
				iStartingIndex += iPerBrowseNum;		
				upnpService.getControlPoint().execute(callbackCur = new ContentBrowseActionCallback( service, m_This, objectID, "*", iStartingIndex, iPerBrowseNum, new SortCriterion(true, "dc:title") ));
			}
			else
			{
				if(m_ContentBrowseListener != null)
					m_ContentBrowseListener.OnUpdateBrowseStatus(Browse.Status.OK);
			}
		}				
	}
	
	@Override
	public void OnUpdateStatus(Browse.Status status) {
	}
	
	@Override
	public void OnFailure(ActionInvocation invocation,
			UpnpResponse operation, String defaultMsg) 
	{
		if(m_ContentBrowseListener != null)
			m_ContentBrowseListener.OnGetMediaFailed(defaultMsg);
	}  
	
	private void SetVariables(Service service, String objectID, int iStartingIndex, int iReceivedNum )
	{
		synchronized( objLockVar )
		{
			this.service = service;
			this.objectID = objectID;
			this.iStartingIndex = iStartingIndex;
			this.iReceivedNum = iReceivedNum;
		}		
	}
}
