// Stands in for Cling 1.0's org.teleal.cling.controlpoint.SubscriptionCallback over jUPnP (org.jupnp): a jUPnP
// subscription callback does the GENA work and hands its events back here.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * Each jUPnP callback is passed on with its subscription and response wrapped, null staying null,
 * and the cancel reason mapped by constant name, so CancelReason must keep jUPnP's names or
 * valueOf throws.
 */
public abstract class SubscriptionCallback
{
	final org.jupnp.controlpoint.SubscriptionCallback callback;

	protected SubscriptionCallback(Service service, int requestedDurationSeconds)
	{
		callback = new org.jupnp.controlpoint.SubscriptionCallback(service.service, requestedDurationSeconds) {
			@Override
			protected void failed(org.jupnp.model.gena.GENASubscription subscription,
					org.jupnp.model.message.UpnpResponse responseStatus, Exception exception, String defaultMsg)
			{
				SubscriptionCallback.this.failed(GENASubscription.of(subscription), UpnpResponse.of(responseStatus),
						exception, defaultMsg);
			}

			@Override
			protected void established(org.jupnp.model.gena.GENASubscription subscription)
			{
				SubscriptionCallback.this.established(GENASubscription.of(subscription));
			}

			@Override
			protected void ended(org.jupnp.model.gena.GENASubscription subscription,
					org.jupnp.model.gena.CancelReason reason, org.jupnp.model.message.UpnpResponse responseStatus)
			{
				SubscriptionCallback.this.ended(GENASubscription.of(subscription),
						reason == null ? null : CancelReason.valueOf(reason.name()), UpnpResponse.of(responseStatus));
			}

			@Override
			protected void eventReceived(org.jupnp.model.gena.GENASubscription subscription)
			{
				SubscriptionCallback.this.eventReceived(GENASubscription.of(subscription));
			}

			@Override
			protected void eventsMissed(org.jupnp.model.gena.GENASubscription subscription, int numberOfMissedEvents)
			{
				SubscriptionCallback.this.eventsMissed(GENASubscription.of(subscription), numberOfMissedEvents);
			}
		};
	}

	/** Ends the subscription; ended is called when it is over. */
	public void end()
	{
		callback.end();
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
			String defaultMsg);

	public abstract void established(GENASubscription subscription);

	public abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	public abstract void eventReceived(GENASubscription subscription);

	public abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
