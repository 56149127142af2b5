// Stands in for Cling 1.0's org.teleal.cling.registry.Registry over jUPnP (org.jupnp): jUPnP's registry, whose events
// reach each added listener with the devices wrapped.
package org.teleal.cling.registry;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.registry.RegistryListener;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Each added listener gets its own jUPnP adapter, which wraps devices in new objects on every
 * event and is kept in a map keyed by the listener so removeListener can find and detach it;
 * removing an unknown listener does nothing.
 */
public class Registry
{
	private final org.jupnp.registry.Registry registry;
	private final Map<DefaultRegistryListener, RegistryListener> mapListeners = new HashMap<DefaultRegistryListener, RegistryListener>();

	public Registry(org.jupnp.registry.Registry registry)
	{
		this.registry = registry;
	}

	public synchronized void addListener(final DefaultRegistryListener listener)
	{
		RegistryListener jupnpListener = new org.jupnp.registry.DefaultRegistryListener() {
			@Override
			public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device)
			{
				listener.remoteDeviceDiscoveryStarted(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device,
					Exception ex)
			{
				listener.remoteDeviceDiscoveryFailed(Registry.this, new RemoteDevice(device), ex);
			}

			@Override
			public void remoteDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device)
			{
				listener.remoteDeviceAdded(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void remoteDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device)
			{
				listener.remoteDeviceRemoved(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void localDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice device)
			{
				listener.localDeviceAdded(Registry.this, new LocalDevice(device));
			}

			@Override
			public void localDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice device)
			{
				listener.localDeviceRemoved(Registry.this, new LocalDevice(device));
			}
		};
		mapListeners.put(listener, jupnpListener);
		registry.addListener(jupnpListener);
	}

	public synchronized void removeListener(DefaultRegistryListener listener)
	{
		RegistryListener jupnpListener = mapListeners.remove(listener);
		if (jupnpListener != null)
			registry.removeListener(jupnpListener);
	}

	/** Each removed device is reported through remoteDeviceRemoved. */
	public void removeAllRemoteDevices()
	{
		registry.removeAllRemoteDevices();
	}
}
