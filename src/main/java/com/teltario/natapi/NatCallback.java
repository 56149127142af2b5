/*
 * Abstract callback whose subclass implements on_natnl_tnl_event, named in CBNAME as a string, and
 * reads the public status, call, session and network fields.
 */
package com.teltario.natapi;

public abstract class  NatCallback{
   public int ua_type;
   public int status_code;
   public String status_text;
   public int event_code;
   public String event_text;
   public int inst_id;
   public int call_id;
   public String session_id;
   public int tnl_type;
   public String public_ip;
   public int upnp_port[] = new int[4]; 
   public String local_ip;
   public String mac_address;
   public int nat_type;
   public String user_id;
   public String device_id;
   public String CallerSDKVersion;
   public String CalleeSDKVersion;
   /**
    * Static, so it is shared by all instances and reset to 0 each time any instance is built.
    */
   public static int alert;
   public String CBNAME = "on_natnl_tnl_event";

   public NatCallback()
   {
      alert = 0;
   }
   
   public abstract void on_natnl_tnl_event(); 
}
