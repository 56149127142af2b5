/*
 * Holds one header group of an expandable device list: its id, title, expanded state and an
 * ordered list of DeviceItemBase entries. Devices are matched by comparing their GetDeviceId
 * strings with compareTo. Selection lives in each item's own flag, so the group only searches or
 * clears those flags.
 */
package com.example.mymedia.ui.listviewexpanable;

import com.example.mymedia.datatype.DeviceItemBase;

import java.util.ArrayList;
import java.util.List;

public class GroupEntityDMS
{
	/**
	 * Group ids tell the local, nearby and relay groups apart. RESULT_ERROR is what GetPosition
	 * returns when no device matches.
	 */
	public static final int GROUPID_UNKNOWN = -1;
	public static final int GROUPID_LOCAL = 0;
	public static final int GROUPID_NEARBY = 1;
	public static final int GROUPID_RELAY = 2;
	public static final int RESULT_ERROR = -1;
	
	protected int iGroupId = GROUPID_LOCAL;
	protected String strGroupTitle = "";
	protected boolean bIsExpanded = false;
	protected List<DeviceItemBase> listGroupItem = null;
	
	public GroupEntityDMS(int iGroupId, String strGropuTitle)
	{
		this.iGroupId = iGroupId;
		this.strGroupTitle = strGropuTitle;
		
		listGroupItem = new ArrayList<DeviceItemBase>();
	
		return;
	}

	public int GetId()
	{
		return iGroupId;
	}
	
	public String GetTitle()
	{
		return strGroupTitle;
	}

	
	public boolean GetIsExpanded()
	{
		return bIsExpanded;
	}
	
	public void SetIsExpanded(boolean bIsValue)
	{
		bIsExpanded = bIsValue;
		
		return;
	}

	
	public int GetItemNum()
	{
		return (listGroupItem.size());
	}
	
	public DeviceItemBase GetItem(int iLocation)
	{
		return listGroupItem.get(iLocation);
	}
	
	/**
	 * iLocation must lie between 0 and GetItemNum() inclusive, or the list throws
	 * IndexOutOfBoundsException.
	 */
	public void AddItem(int iLocation, DeviceItemBase m_Dev)
	{
		listGroupItem.add(iLocation, m_Dev);

		return;
	}
	
	public void AddItem(DeviceItemBase m_Dev)
	{
		listGroupItem.add(m_Dev);

		return;
	}
	
	/**
	 * Removes every entry with that id, not just the first. strDeviceId and each stored id must be
	 * non-null, because compareTo throws on null.
	 */
	public void RemoveItem(String strDeviceId)
	{
		// After a removal the next element shifts into iIndex, so iIndex steps back to check it.
		for(int iIndex = 0; iIndex < listGroupItem.size(); iIndex ++)
		{
			String strId = listGroupItem.get(iIndex).GetDeviceId();
			if (strDeviceId.compareTo(strId) == 0)
			{
				listGroupItem.remove(iIndex);
				iIndex --;
			}
		}
		
		return;
	}
	
	public void Clear()
	{
		listGroupItem.clear();
		
		return;
	}
	
	/**
	 * Returns the index of the first matching device. For example, with ids A, B, B, looking up B
	 * gives 1.
	 */
	public int GetPosition(String strDeviceId)
	{
		int iRet = RESULT_ERROR;
		
		for(int iIndex = 0; iIndex < listGroupItem.size(); iIndex ++)
		{
			String strId = listGroupItem.get(iIndex).GetDeviceId();
			if (strDeviceId.compareTo(strId) == 0)
			{
				iRet = iIndex;
				break;
			}
		}

		return iRet;
	}
	
	/**
	 * Returns the first non-null item flagged as selected, or null when none is, including for an
	 * empty group.
	 */
	public DeviceItemBase GetSelDevice()
	{
		DeviceItemBase m_DeviceItem = null;
		
		for(int iIndex = 0; iIndex < listGroupItem.size(); iIndex ++)
		{
			DeviceItemBase m_ThisDeviceItem = listGroupItem.get(iIndex);
			if (m_ThisDeviceItem != null
				&& m_ThisDeviceItem.GetIsSelected() == true)
			{
				m_DeviceItem = m_ThisDeviceItem;
				break;
			}
		}
		
		return m_DeviceItem;
	}
	
	public void ClearSelected()
	{
		for(int iIndex = 0; iIndex < listGroupItem.size(); iIndex ++)
		{
			DeviceItemBase m_DeviceItem = listGroupItem.get(iIndex);
			if (m_DeviceItem != null)
			{
				m_DeviceItem.SetIsSelected(false);
			}
		}
		
		return;
	}
}
