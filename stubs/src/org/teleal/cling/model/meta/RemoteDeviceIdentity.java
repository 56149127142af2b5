// Stands in for Cling 1.0's org.teleal.cling.model.meta.RemoteDeviceIdentity over jUPnP (org.jupnp): prints as
// "(RemoteDeviceIdentity) UDN: uuid:..., Descriptor: http://...".
package org.teleal.cling.model.meta;

import java.net.InetAddress;
import java.net.URL;

import org.teleal.cling.model.types.UDN;

public class RemoteDeviceIdentity extends org.jupnp.model.meta.RemoteDeviceIdentity
{
	public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL, byte[] interfaceMacAddress,
			InetAddress discoveredOnLocalAddress)
	{
		super(udn, maxAgeSeconds, descriptorURL, interfaceMacAddress, discoveredOnLocalAddress);
	}
}
