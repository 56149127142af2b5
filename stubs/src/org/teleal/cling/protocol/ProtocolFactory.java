// Stands in for Cling 1.0's org.teleal.cling.protocol.ProtocolFactory over jUPnP (org.jupnp): the stack's jUPnP
// protocol factory.
package org.teleal.cling.protocol;

public interface ProtocolFactory extends org.jupnp.protocol.ProtocolFactory
{
}
