/*
 * Wraps one bindService/unbindService pair for a given Service class and relays the connect and
 * disconnect callbacks to an optional listener. The two flags are shared by the public calls and
 * the callbacks. attemptingToBind blocks a second bind request while one is pending. bound decides
 * whether unbinding calls the platform at all.
 */
package com.example.mymedia.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceConnectionManager implements ServiceConnection {

	private final Context context;
	private final Class<? extends Service> service;
	
	/**
	 * Set by a bind request and cleared by onServiceConnected or unbindFromService; while it is
	 * true, bindToService does nothing.
	 */
	private boolean attemptingToBind = false;
	private boolean bound = false;
	
    protected ServiceConnectMgrListener m_ServiceConnectMgrListener = null;
    
	public ServiceConnectionManager(Context context, Class<? extends Service> service, ServiceConnectMgrListener _m_ServiceConnectMgrListener) {
 
		super();
		
		this.context = context;
		this.service = service;
		m_ServiceConnectMgrListener=_m_ServiceConnectMgrListener;
	}
	
	public void bindToService() {
    
		if (!attemptingToBind) {
			attemptingToBind = true;
			context.bindService(new Intent(context, service), this, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindFromService() {

		attemptingToBind = false;
		// unbindService is only called after the connection has been reported, so calling this
		// before onServiceConnected, or twice, makes no platform call.
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

		attemptingToBind = false;
		bound = true;
		
	    if(m_ServiceConnectMgrListener != null) {
	    	m_ServiceConnectMgrListener.onServiceConnected(componentName, iBinder);
	    }
	}
	
	@Override
	public void onServiceDisconnected(ComponentName componentName) {
	    
		bound = false;
		
	    if(m_ServiceConnectMgrListener != null) {
	    	m_ServiceConnectMgrListener.onServiceDisconnected(componentName);
	    }
	}
	
	public interface ServiceConnectMgrListener {
	    public void onServiceConnected(ComponentName componentName, IBinder iBinder);
	    public void onServiceDisconnected(ComponentName componentName); 
	}	
}
