/*
 * Loads a native library, by name through System.loadLibrary or by absolute path through
 * System.load, and declares the native methods bound from it. The native methods work only after a
 * load has succeeded; otherwise the JVM throws UnsatisfiedLinkError on the first call. Most load
 * failures are logged and swallowed, so the void load methods do not tell the caller whether
 * loading worked.
 */
package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI
{
	protected String lib_version = "1.7.5.0";
	protected String DefaultLibName = "natnl";
	/**
	 * The base name, a dash and the version; loadLibrary maps this to the platform file name,
	 * lib<name>.so on Android.
	 */
	protected String CurrentLib = DefaultLibName + "-" +lib_version;
	int obj_ref;
	public void LoaAndroidNatLib() {
		Log.e("JAVA", "load lib natnl ");
		// A missing library throws UnsatisfiedLinkError, an Error rather than an Exception, so the
		// catch names it too.
		try {
			System.loadLibrary(CurrentLib);
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.e("JAVA", "No " + CurrentLib + " found");
		}
		// Reset to zero whether or not the load succeeded.
		this.obj_ref = 0;
	}
	
	public void LoaAndroidNatLib(String libname_version)
    {
    	
        Log.e( "JAVA", "load lib natnl version " + libname_version);
        // A null argument throws NullPointerException here; an empty one loads the default
        // library.
        if(libname_version.isEmpty())
        {
            try
            {
                System.loadLibrary(CurrentLib);
            }
            catch(Exception | UnsatisfiedLinkError e)
            {
        		Log.e("JAVA", "No " + CurrentLib + " found");
            }
        }
        else
        {
        	// A name without a dash is taken to carry no version, so the default library is loaded
        	// instead; this call is outside any try, so a failure throws to the caller.
        	if( libname_version.indexOf("-") == -1)
        	{
        	        Log.e( "JAVA", "No version found");
        	        System.loadLibrary(CurrentLib);
        			Log.e("JAVA", "No " + CurrentLib + " found");
        	}
        	else
        	{
        		Log.e( "JAVA", "LoadLibrary "+ libname_version);
        		try
        		{
        			// The whole string, dash included, is passed as the library name.
        			System.loadLibrary(libname_version);
        		}
        		catch(Exception | UnsatisfiedLinkError e)
        		{
        			Log.e("JAVA", "No libnatnl-" + libname_version + " found");
        		}
        	} 
        }
    }
	
	public void LoadAppletLib(String libpath)
    { 
        final String sLibPath = libpath;
        try {
            // System.load needs an absolute path; doPrivileged runs the action under this class's
            // own permissions, which matters only when a SecurityManager is active.
            AccessController.doPrivileged( 
                        new PrivilegedAction<Object>() { 
                            public Object run() { 
                                // Load errors are caught inside the action and printed, so
                                // doPrivileged returns null on success and failure alike.
                                try {
                                    System.load( sLibPath);
                                }
                                catch( Exception | UnsatisfiedLinkError e)
                                {
                                    System.out.println( "Unable to load " + sLibPath);
                                    return null;
                                }
                                return null;
                            } 
                        } 
                    ); 
        }
        catch( Exception e)
        {
            System.out.println( "Unable to load " + libpath);
        }
    } 
	
	/**
	 * Overloads with fewer arguments omit the instance, call or flag value; each method returns
	 * the native result unchanged.
	 */
	public native int NatSetMaxInstances(  int nInstance);
	
	public native int NatLibInit( NatCallback callback, NatConfig config);
	
	public native int NatSetCfg( NatConfig config);
	
	public native String NatGetVersion();
	
	public native int NatUpdateCfg( NatConfig config, int flag);
	
	public native int NatUpdateCfg( NatConfig config);
	
	public native int NatRegDevice( int instance_id);
	
	public native int NatRegDevice();
	
	public native int NatUnRegDevice( int instance_id);
	
	public native int NatUnRegDevice();
	
	public native int NatDeinit();
	
	public native int NatDeinit( int instance_id);
	
	public native int NatDeinitAll();
	
	public native int NatMakeCall( String callerId, String calleeId, int instance_id, int call_id, SrvPort[] mapping);
	
	public native int NatMakeCall( String callerId, String calleeId, int instance_id, int call_id, SrvPort[] mapping, int flag);
	
	public native int NatHangupcall( int instance_id);
	
	public native int NatHangupcall( int instance_id, int call_id);
	
	public native int NatTunnelPort( int call_id, int type, int internal_port, NatConfig config);
	public native int NatTunnelPort( int call_id, int type, int internal_port, NatConfig config, int flag);
	
	public native int NatPoolDump( int call_id);
	public native int NatPoolDump( int call_id, int tnl_type);
	
	public native int NatAddUpnpMapping( String ip, String ext_port, String int_port, String name);
	public native int NatDelUpnpMapping( String ext_port, String name);
}
