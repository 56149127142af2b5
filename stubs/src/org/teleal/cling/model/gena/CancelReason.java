// Stands in for Cling 1.0's org.teleal.cling.model.gena.CancelReason over jUPnP (org.jupnp): named as jUPnP's reasons.
package org.teleal.cling.model.gena;

public enum CancelReason
{
	RENEWAL_FAILED, DEVICE_WAS_REMOVED, UNSUBSCRIBE_FAILED, EXPIRED
}
