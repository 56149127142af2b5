/*
 * A relay entry reusing the UPnP item, with a display name held locally rather than read from a
 * device. The device starts null, and one can be attached later with setDevice. The model name
 * depends on the type code and on whether a device is attached. Also stores the DMS UDN and port
 * strings set by callers.
 */
package com.example.mymedia.datatype;

public class DeviceItemRelay extends DeviceItemUpnp
{
	private boolean bIsRelayLogin = false;
	private String strDisplayName = "";
	private String strDmsUDN = "";
	private String strDmsPort = "";

	/**
	 * The implicit DeviceItemUpnp() call leaves device null. devType is stored unchecked, but
	 * GetModelName only distinguishes DEVICETYPE_RELAY_LOGIN.
	 */
	public DeviceItemRelay(String devId, String displayName, int devType)
	{
		strId = devId;
		strDisplayName = displayName;
		iDevType = devType;
	}

	public void SetDisplayName(String strValue)
	{
		strDisplayName = strValue;
	}

	@Override
	public String GetDisplayName()
	{
		return strDisplayName;
	}

	@Override
	public String GetModelName()
	{
		// Checks in order: a login entry always reports the login name, then an attached device's
		// real model, otherwise the relay server constant.
		if (GetDeviceType() == DEVICETYPE_RELAY_LOGIN)
			return MODELNAME_RELAY_LOGIN;

		if (device != null)
			return super.GetModelName();

		return MODELNAME_RELAY_SERVER;
	}

	public boolean GetIsRelayLogin()
	{
		return bIsRelayLogin;
	}

	public void SetIsRelayLogin(boolean bValue)
	{
		bIsRelayLogin = bValue;
	}

	public String GetDmsUDN()
	{
		return strDmsUDN;
	}

	public void SetDmsUDN(String strValue)
	{
		strDmsUDN = strValue;
	}

	public String GetDmsPort()
	{
		return strDmsPort;
	}

	public void SetDmsPort(String strValue)
	{
		strDmsPort = strValue;
	}
}
