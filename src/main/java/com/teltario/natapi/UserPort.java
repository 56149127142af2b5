package com.teltario.natapi;

/**
 * Plain holder for one user port entry of UpnpCfg.
 */
public class UserPort {

   /**
    * Data and control each have a local and an external port, held as strings.
    */
   public String local_data;
   public String external_data;
   public String local_ctl;
   public String external_ctl;

}
