/*
 * Wraps a Cling Device. The id is the device UDN, and the IP is the host of the descriptor URL
 * found in the identity text. Names are read from the device details, so GetDisplayName and
 * GetModelName need a non-null device.
 */
package com.example.mymedia.datatype;

import java.net.MalformedURLException;
import java.net.URL;

import org.teleal.cling.model.meta.Device;

public class DeviceItemUpnp extends DeviceItemBase
{
	protected Device device;

	public DeviceItemUpnp()
	{
		device = null;
	}

	/**
	 * A null device leaves the base defaults in place: an empty id, an empty IP and a null device.
	 */
	public DeviceItemUpnp(Device clingDevice)
	{
		if (clingDevice != null)
		{
			device = clingDevice;
			strId = clingDevice.getIdentity().getUdn().toString();
			// the device IP is taken from the descriptor URL in the identity string
			String[] pstrDescriptor = clingDevice.getIdentity().toString()
					.split("\\ ");
			for (int i = 0; i < pstrDescriptor.length; i++)
			{
				if (pstrDescriptor[i].compareTo("Descriptor:") == 0
						&& i + 1 < pstrDescriptor.length)
				{
					URL urlDescriptor;
					try
					{
						urlDescriptor = new URL(pstrDescriptor[i + 1]);
						// On a malformed URL the IP stays empty, and the loop still stops at the
						// first descriptor token.
						strDeviceIP = urlDescriptor.getHost();
					} catch (MalformedURLException e)
					{
						e.printStackTrace();
					}

					break;
				}
			}
		}
	}

	public void setDevice(Device clingDevice)
	{
		device = clingDevice;
	}

	public Device getDevice()
	{
		return device;
	}

	@Override
	public String GetDisplayName()
	{
		return device.getDetails().getFriendlyName();
	}

	@Override
	public String GetModelName()
	{
		return device.getDetails().getModelDetails().getModelName();
	}
}
