/*
 * Subscribes to the UPnP events of one service through Cling's control point and relays each
 * subscription callback to an EventingListener. SubscribeEvent and UnsubscribeEvent block the
 * caller until the established, failed or ended callback clears a shared flag, or until 10 seconds
 * pass. Only the most recent subscription is kept in callbackEvent, so UnsubscribeEvent ends that
 * one alone.
 */
package com.example.mymedia.eventing;

import com.teltario.sbinlibs.synchonizeItem.SynchonizeIntEx;
import com.example.mymedia.globalFunction.GlobalFunction;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public class Eventing 
{
	public interface EventingListener
	{
		void EventingEstablished(GENASubscription sub);
		void EventingEnded(GENASubscription sub,CancelReason reason,UpnpResponse response);
		void EventingFailed(GENASubscription subscription,UpnpResponse responseStatus, Exception exception,String defaultMsg);
		void EventingEventReceived(GENASubscription sub);
		void EventingEventsMissed(GENASubscription sub,int numberOfMissedEvents);
	}
	
	private EventingListener m_EventingListener = null;
	/**
	 * Set to 1 before a request and reset to 0 by the established, failed and ended callbacks; it
	 * also serves as the monitor for the wait and notify.
	 */
	private SynchonizeIntEx syncintIsEventing = new SynchonizeIntEx(0);
	/**
	 * Overwritten by each SubscribeEvent call and cleared to null by UnsubscribeEvent.
	 */
	private SubscriptionCallback callbackEvent = null;
	
	public Eventing(EventingListener	eventinglistener)
	{
		m_EventingListener = eventinglistener;
	}
	
	public void SubscribeEvent(AndroidUpnpService upnpService,Service service)
	{
		// A null service returns at once, with no subscription and no wait.
		if(service == null)
			return;
		
		// The second argument is the requested subscription duration, which Cling takes in
		// seconds, here 600.
		callbackEvent = new SubscriptionCallback(service,600)
		{
			@Override
	        public void established(GENASubscription sub) 
	        {
				GlobalFunction.getInstance().Log("[Eventing-SubscribeEvent] established:"+ sub.getService().toString());  
				
				if(m_EventingListener!=null)
					m_EventingListener.EventingEstablished(sub);
				
				syncintIsEventing.SetValue(0);
				GlobalFunction.getInstance().Notify(syncintIsEventing);
	        }

			@Override
			protected void failed(GENASubscription subscription,UpnpResponse responseStatus, Exception exception,String defaultMsg) 
			{
				GlobalFunction.getInstance().Log("[Eventing-SubscribeEvent] failed:"+ subscription.getService().toString()+", Msg:"+defaultMsg);  
				
				if(m_EventingListener!=null)
					m_EventingListener.EventingFailed(subscription,responseStatus,exception,defaultMsg);
				
				syncintIsEventing.SetValue(0);
				GlobalFunction.getInstance().Notify(syncintIsEventing);
			}

			@Override
			public void ended(GENASubscription sub, CancelReason reason,UpnpResponse response) 
			{
				GlobalFunction.getInstance().Log("[Eventing-SubscribeEvent] ended:"+ sub.getService().toString()); 
				
				if(m_EventingListener!=null)
					m_EventingListener.EventingEnded(sub,reason,response);
				
				syncintIsEventing.SetValue(0);
				GlobalFunction.getInstance().Notify(syncintIsEventing);	
			}

			// Received and missed events only reach the listener and leave the flag alone, so they
			// never end a pending wait.
			@Override
			public void eventReceived(GENASubscription sub) 
			{
				GlobalFunction.getInstance().Log("[Eventing-SubscribeEvent] eventReceived:"+ sub.getService().toString() 
																+ ", Sequence: " + sub.getCurrentSequence().getValue()); 
				
				if(m_EventingListener!=null)
					m_EventingListener.EventingEventReceived(sub);
			}
			
			@Override
	        public void eventsMissed(GENASubscription sub,int numberOfMissedEvents) 
			{
				 GlobalFunction.getInstance().Log("[PlaybackCtrlDMR-SubscribeEvent] eventsMissed:"+ 
																	sub.getService().toString()); 
				 
				if(m_EventingListener!=null)
						m_EventingListener.EventingEventsMissed(sub,numberOfMissedEvents);
	        }
			
		};
		
		// Set before execute, so a callback that fires at once finds 1 and clears it rather than
		// having its 0 overwritten afterwards.
		syncintIsEventing.SetValue(1);
		upnpService.getControlPoint().execute(callbackEvent);
		// If the callback already fired, the flag is 0 and the wait is skipped. Otherwise the
		// notify wakes the wait, or the 10 second timeout ends it. The check and the wait hold
		// the lock that Notify takes, so a notify cannot fall between them.
		synchronized(syncintIsEventing)
		{
			if(syncintIsEventing.GetValue()==1)
				GlobalFunction.getInstance().Wait(syncintIsEventing,10000);// 10sec
		}
	}
	
	public void UnsubscribeEvent()
	{
		if(callbackEvent!=null)
		{
			// The ended callback is expected to clear the flag; if it never fires, the caller
			// still returns after 10 seconds and the callback is dropped.
			syncintIsEventing.SetValue(1);
			callbackEvent.end();
			synchronized(syncintIsEventing)
			{
				if(syncintIsEventing.GetValue()==1)
					GlobalFunction.getInstance().Wait(syncintIsEventing,10000);// 10sec
			}
			callbackEvent = null;
		}
	}
	
}
