package com.teltario.natapi;

/**
 * Plain holder for one service port mapping (local and remote port); NatConfig carries them.
 */
public class SrvPort {

   /**
    * Both ports are held as strings, as given.
    */
   public String lport;
   public String rport;

}
