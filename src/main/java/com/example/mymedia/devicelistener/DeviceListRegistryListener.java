/*
 * Turns Cling registry callbacks into add and remove calls on a DeviceListener, wrapping each
 * device in a new DeviceItemUpnp. Remote devices are reported on add only when their type is a
 * standard UPnP media server or renderer. Remote removals and all local device events are passed
 * on without that filter.
 */
package com.example.mymedia.devicelistener;

import com.example.mymedia.datatype.DeviceItemUpnp;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class DeviceListRegistryListener extends DefaultRegistryListener
{
	/**
	 * May be null; each callback then still builds the wrapper but drops the event.
	 */
	private DeviceListener m_DeviceListener = null;
		
	public interface DeviceListener
	{
		void OnDeviceAdded(DeviceItemUpnp display);
		void OnDeviceRemoved(DeviceItemUpnp display);
	}
	
	public DeviceListRegistryListener(DeviceListener deviceListener)
	{
		m_DeviceListener = deviceListener;
	}
	
	/**
	 * Discovery start and failure are ignored, so only completed adds and removals reach the
	 * listener.
	 */
	@Override   
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
	{
		
	}
    
	@Override   
	public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex)
	{
	
	}

    
	@Override   
	public void remoteDeviceAdded(Registry registry, RemoteDevice device)
	{
		String strNamespace = device.getType().getNamespace();
		String strType = device.getType().getType();
		// Namespace and type must both match exactly, e.g. schemas-upnp-org with MediaRenderer;
		// any other remote device is never reported as added.
		if((strNamespace.equals("schemas-upnp-org")==true) &&(strType.equals("MediaServer")==true ||strType.equals("MediaRenderer")==true ))
		{    		
			DeviceItemUpnp display = new DeviceItemUpnp(device);

			if(m_DeviceListener!=null)
				m_DeviceListener.OnDeviceAdded(display);
		}
	}
    
	@Override   
	public void remoteDeviceRemoved(Registry registry, final RemoteDevice device)
	{
		DeviceItemUpnp display = new DeviceItemUpnp(device);
		if(m_DeviceListener!=null)
			m_DeviceListener.OnDeviceRemoved(display);
	}

    
	@Override   
	public void localDeviceAdded(Registry registry, LocalDevice device)
	{
		DeviceItemUpnp display = new DeviceItemUpnp(device);
		if(m_DeviceListener!=null)
			m_DeviceListener.OnDeviceAdded(display);
	}
    
	@Override   
	public void localDeviceRemoved(Registry registry, LocalDevice device)
	{
		DeviceItemUpnp display = new DeviceItemUpnp(device);
		if(m_DeviceListener!=null)
			m_DeviceListener.OnDeviceRemoved(display);
	}

}
