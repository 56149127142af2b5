/*
 * Represents this handset as a local media server: each instance gets a new random UUID as its id
 * and shows the phone's model name.
 */
package com.example.mymedia.datatype;

import android.os.Build;

import java.util.UUID;

public class DeviceItemLocalServer extends DeviceItemBase
{
	public DeviceItemLocalServer()
	{
		strId = UUID.randomUUID().toString();
		iDevType = DEVICETYPE_LOCAL_SERVER;
	}

	@Override
	public String GetDisplayName()
	{
		return Build.MODEL;
	}

	@Override
	public String GetModelName()
	{
		return MODELNAME_LOCAL_SERVER;
	}
}
