// Stands in for Cling 1.0's org.teleal.cling.model.message.UpnpResponse over jUPnP (org.jupnp): the status of an
// HTTP response.
package org.teleal.cling.model.message;

public class UpnpResponse
{
	public final org.jupnp.model.message.UpnpResponse response;

	public UpnpResponse(org.jupnp.model.message.UpnpResponse response)
	{
		this.response = response;
	}

	/** Null when there was no response. */
	public static UpnpResponse of(org.jupnp.model.message.UpnpResponse response)
	{
		return response == null ? null : new UpnpResponse(response);
	}

	@Override
	public String toString()
	{
		return response.toString();
	}
}
