// Stands in for Cling 1.0's org.teleal.cling.UpnpService over jUPnP (org.jupnp): the running UPnP stack.
package org.teleal.cling;

import org.jupnp.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService
{
	UpnpServiceConfiguration getConfiguration();

	ControlPoint getControlPoint();

	Registry getRegistry();

	Router getRouter();

	void shutdown();
}
