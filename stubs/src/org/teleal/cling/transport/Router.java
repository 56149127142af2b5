// Stands in for Cling 1.0's org.teleal.cling.transport.Router over jUPnP (org.jupnp): the stack's jUPnP router.
package org.teleal.cling.transport;

public interface Router extends org.jupnp.transport.Router
{
}
