/*
 * Abstract base for every device entry, holding an id, a type code, an online status, a selection
 * flag and an IP, with display and model names left to subclasses. Equality depends only on the id
 * string, and toString returns the display name.
 */
package com.example.mymedia.datatype;

public abstract class DeviceItemBase
{
	/**
	 * Type codes stored in iDevType; subclasses set the matching code in their constructors.
	 */
	public static final int DEVICETYPE_UPNP = 0;
	public static final int DEVICETYPE_LOCAL_PLAYER = 1;
	public static final int DEVICETYPE_LOCAL_SERVER = 2;
	public static final int DEVICETYPE_RELAY_SERVER = 3;
	public static final int DEVICETYPE_RELAY_LOGIN = 4;

	/**
	 * Status codes for iDevStatus; every constructor starts a device at DEVICESTAT_UNKNOWN.
	 */
	public static final int DEVICESTAT_UNKNOWN = 0;
	public static final int DEVICESTAT_ONLINE = 1;
	public static final int DEVICESTAT_OFFLINE = 2;

	/**
	 * Model-name constants returned by subclasses' GetModelName for devices that have no UPnP
	 * descriptor to read.
	 */
	public static final String MODELNAME_MYPC_SERVER = "ASUS Media Streamer DMS";
	public static final String MODELNAME_MYPC_RENDER = "ASUS Media Streamer DMR";
	public static final String MODELNAME_WMP_SERVER = "Windows Media Player";
	public static final String MODELNAME_RELAY_SERVER = "ASUS Media Streamer Relay DMS";
	public static final String MODELNAME_RELAY_LOGIN = "ASUS Media Streamer Relay Login";
	public static final String MODELNAME_LOCAL_SERVER = "ASUS Media Streamer Local Server";
	public static final String MODELNAME_LOCAL_RENDER = "ASUS Media Streamer Local Render";

	protected String strId;
	protected int iDevType;
	protected int iDevStatus;
	protected boolean bIsSelected;
	protected String strDeviceIP;

	/**
	 * Leaves the id empty; subclasses without a device id assign strId themselves.
	 */
	public DeviceItemBase()
	{
		strId = "";
		iDevType = DEVICETYPE_UPNP;
		iDevStatus = DEVICESTAT_UNKNOWN;
		bIsSelected = false;
		strDeviceIP = "";
	}

	public DeviceItemBase(String devId, int devType)
	{
		strId = devId;
		iDevType = devType;
		iDevStatus = DEVICESTAT_UNKNOWN;
		bIsSelected = false;
		strDeviceIP = "";
	}

	/**
	 * Compares ids only. The argument is cast without a check, so it must be a non-null
	 * DeviceItemBase, or this throws.
	 */
	@Override
	public boolean equals(Object that)
	{
		return strId.compareTo(((DeviceItemBase) that).strId) == 0;
	}

	public String GetDeviceId()
	{
		return strId;
	}

	public int GetDeviceType()
	{
		return iDevType;
	}

	public int GetDeviceStatus()
	{
		return iDevStatus;
	}

	public void SetDeviceStatus(int iValue)
	{
		iDevStatus = iValue;
	}

	public boolean GetIsSelected()
	{
		return bIsSelected;
	}

	public void SetIsSelected(boolean bValue)
	{
		bIsSelected = bValue;
	}

	public void SetDeviceIP(String strValue)
	{
		strDeviceIP = strValue;
	}

	public String GetDeviceIP()
	{
		return strDeviceIP;
	}

	public abstract String GetDisplayName();

	public abstract String GetModelName();

	@Override
	public String toString()
	{
		// Delegates to the subclass, so list views show the display name.
		return GetDisplayName();
	}
}
