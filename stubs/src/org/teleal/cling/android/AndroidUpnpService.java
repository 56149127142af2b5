// Stands in for Cling 1.0's org.teleal.cling.android.AndroidUpnpService over jUPnP (org.jupnp): what the UPnP
// service's binder hands to its clients.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService
{
	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
