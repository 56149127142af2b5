package com.example.mymedia.datatype;

import android.os.Build;

import java.util.UUID;

public class DeviceItemLocalPlayer extends DeviceItemBase
{
	public DeviceItemLocalPlayer()
	{
		// A fresh random id on every construction, so two instances are never equal.
		UUID uuid = UUID.randomUUID();
		strId = uuid.toString();
		iDevType = DEVICETYPE_LOCAL_PLAYER;
	}

	@Override
	public String GetDisplayName()
	{
		return Build.MODEL;
	}

	@Override
	public String GetModelName()
	{
		return MODELNAME_LOCAL_RENDER;
	}
}
