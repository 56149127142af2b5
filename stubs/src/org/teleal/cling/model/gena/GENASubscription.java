// Stands in for Cling 1.0's org.teleal.cling.model.gena.GENASubscription over jUPnP (org.jupnp): one jUPnP event
// subscription, with its service, sequence and current values.
package org.teleal.cling.model.gena;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.meta.Service;

public class GENASubscription
{
	public final org.jupnp.model.gena.GENASubscription<?> subscription;

	public GENASubscription(org.jupnp.model.gena.GENASubscription<?> subscription)
	{
		this.subscription = subscription;
	}

	/** Null when there is no subscription. */
	public static GENASubscription of(org.jupnp.model.gena.GENASubscription<?> subscription)
	{
		return subscription == null ? null : new GENASubscription(subscription);
	}

	public Service getService()
	{
		return new Service(subscription.getService());
	}

	public UnsignedIntegerFourBytes getCurrentSequence()
	{
		return subscription.getCurrentSequence();
	}
}
