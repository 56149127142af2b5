package com.example.mymedia.relay;

import com.example.mymedia.globalFunction.GlobalFunction;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.transport.RouterException;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Fetches, through the UPnP stack, the description of a device known only by its identity (the relay tunnel's
 * far end) and the description of each of its services, and builds the described device. The device is not added
 * to the registry.
 */
public class RetrieveRelayDeviceDescriptors
{
	private UpnpService upnpService = null;
	private RemoteDevice rd = null;
	
	public RetrieveRelayDeviceDescriptors( UpnpService upnpService, RemoteDevice rd )
	{
		this.upnpService = upnpService;
		this.rd = rd;
	}
	
	/**
	 * Returns null when a description cannot be fetched or read.
	 */
	public RemoteDevice RetrieveDevice()
	{
		try
		{
			// Only the identity is read from the wrapped device; its descriptor URL is where the
			// device description is fetched.
			org.jupnp.model.meta.RemoteDevice m_Device = rd.getRemoteDevice();
			String strXml = Fetch( m_Device.getIdentity().getDescriptorURL() );
			if ( strXml == null )
				return null;
			// The binder builds the device from the XML, but its services still need their own
			// descriptions, which DescribeServices fetches.
			m_Device = upnpService.getConfiguration().getDeviceDescriptorBinderUDA10().describe( m_Device, strXml );
			m_Device = DescribeServices( m_Device );
			// A null from DescribeServices means a service description failed, so the whole device
			// is dropped rather than returned half described.
			return m_Device != null ? new RemoteDevice( m_Device ) : null;
		}
		catch ( Exception e )
		{
			GlobalFunction.getInstance().Log( "[RetrieveRelayDeviceDescriptors-RetrieveDevice] Exception :" + e );
			return null;
		}
	}
	
	/**
	 * The device again with its services and its embedded devices' services described; null when a service
	 * description cannot be fetched.
	 */
	private org.jupnp.model.meta.RemoteDevice DescribeServices( org.jupnp.model.meta.RemoteDevice m_Device ) throws Exception
	{
		List<RemoteService> listServices = new ArrayList<RemoteService>();
		if ( m_Device.hasServices() )
		{
			for ( RemoteService m_Service : m_Device.getServices() )
			{
				// Descriptor URIs in the XML may be relative; normalizeURI resolves them against
				// the device's URL before the GET.
				String strXml = Fetch( m_Device.normalizeURI( m_Service.getDescriptorURI() ) );
				if ( strXml == null )
					return null;
				listServices.add( upnpService.getConfiguration().getServiceDescriptorBinderUDA10().describe( m_Service, strXml ) );
			}
		}
		
		List<org.jupnp.model.meta.RemoteDevice> listEmbedded = new ArrayList<org.jupnp.model.meta.RemoteDevice>();
		if ( m_Device.hasEmbeddedDevices() )
		{
			for ( org.jupnp.model.meta.RemoteDevice m_Embedded : m_Device.getEmbeddedDevices() )
			{
				// Recursive: a failed service description at any depth makes the whole device
				// null.
				org.jupnp.model.meta.RemoteDevice m_Described = DescribeServices( m_Embedded );
				if ( m_Described == null )
					return null;
				listEmbedded.add( m_Described );
			}
		}
		
		// the new device takes copies of the icons, which belong to the old one
		Icon[] pIcons = new Icon[m_Device.getIcons().length];
		for ( int i = 0; i < pIcons.length; i++ )
			pIcons[i] = m_Device.getIcons()[i].deepCopy();
		
		// The new device keeps the identity, version, type and details; only the services,
		// embedded devices and icon copies are new.
		return m_Device.newInstance( m_Device.getIdentity().getUdn(), m_Device.getVersion(), m_Device.getType(),
				m_Device.getDetails(), pIcons, listServices.toArray( new RemoteService[0] ), listEmbedded );
	}
	
	/**
	 * The body of a GET of the URL, null when there is no response or it failed.
	 */
	private String Fetch( URL url ) throws RouterException
	{
		// A RouterException is not caught here; RetrieveDevice logs it and returns null.
		StreamResponseMessage response = upnpService.getRouter().send( new StreamRequestMessage( UpnpRequest.Method.GET, url ) );
		if ( response == null || response.getOperation().isFailed() )
			return null;
		return response.getBodyString();
	}
}
