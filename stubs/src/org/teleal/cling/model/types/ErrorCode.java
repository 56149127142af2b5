// Stands in for Cling 1.0's org.teleal.cling.model.types.ErrorCode over jUPnP (org.jupnp): named as jUPnP's codes.
package org.teleal.cling.model.types;

public enum ErrorCode
{
	/**
	 * Only ACTION_FAILED exists here, without the code and description Cling's constants carry.
	 */
	ACTION_FAILED
}
