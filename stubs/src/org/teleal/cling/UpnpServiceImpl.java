// Stands in for Cling 1.0's org.teleal.cling.UpnpServiceImpl over jUPnP (org.jupnp): a jUPnP stack started at
// construction, whose router comes from createRouter.
package org.teleal.cling;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/**
 * Wraps a jUPnP stack started in the constructor; registry and router are set inside jUPnP's
 * createRouter callback during startup, so a subclass's createRouter runs before this constructor
 * returns and before controlPoint exists.
 */
public abstract class UpnpServiceImpl implements UpnpService
{
	private final UpnpServiceConfiguration configuration;
	private final org.jupnp.UpnpServiceImpl upnpService;
	private Registry registry;
	private Router router;
	private ControlPoint controlPoint;

	public UpnpServiceImpl(UpnpServiceConfiguration configuration)
	{
		this.configuration = configuration;
		upnpService = new org.jupnp.UpnpServiceImpl(configuration) {
			@Override
			protected org.jupnp.protocol.ProtocolFactory createProtocolFactory()
			{
				class Factory extends ProtocolFactoryImpl implements ProtocolFactory
				{
					Factory(org.jupnp.UpnpService upnpService)
					{
						super(upnpService);
					}
				}
				return new Factory(this);
			}

			@Override
			protected org.jupnp.transport.Router createRouter(org.jupnp.protocol.ProtocolFactory protocolFactory,
					org.jupnp.registry.Registry jupnpRegistry)
			{
				// the fields of this class, not jUPnP's of the same names
				UpnpServiceImpl.this.registry = new Registry(jupnpRegistry);
				UpnpServiceImpl.this.router = UpnpServiceImpl.this.createRouter((ProtocolFactory) protocolFactory,
						UpnpServiceImpl.this.registry);
				return UpnpServiceImpl.this.router;
			}
		};
		upnpService.startup();
		controlPoint = new ControlPoint(upnpService.getControlPoint());
	}

	protected abstract Router createRouter(ProtocolFactory protocolFactory, Registry registry);

	@Override
	public UpnpServiceConfiguration getConfiguration()
	{
		return configuration;
	}

	@Override
	public ControlPoint getControlPoint()
	{
		return controlPoint;
	}

	@Override
	public Registry getRegistry()
	{
		return registry;
	}

	@Override
	public Router getRouter()
	{
		return router;
	}

	@Override
	public void shutdown()
	{
		upnpService.shutdown();
	}
}
