// Stands in for Cling 1.0's org.teleal.cling.registry.DefaultRegistryListener over jUPnP (org.jupnp): the registry
// events, each doing nothing until overridden. Registry hands jUPnP's events on to them.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Cling's remoteDeviceUpdated, beforeShutdown and afterShutdown are absent, so Registry never
 * passes those events on.
 */
public class DefaultRegistryListener
{
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
	{
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex)
	{
	}

	/** Called once the device and its services are fully described. */
	public void remoteDeviceAdded(Registry registry, RemoteDevice device)
	{
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
	{
	}

	public void localDeviceAdded(Registry registry, LocalDevice device)
	{
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device)
	{
	}
}
