package com.teltario.natapi;

/**
 * Holds up to four user port entries; user_port_count gives how many are valid.
 */
public class UpnpCfg {
	public int flag;
	public int user_port_count;

	public int max_user_port_cnt = 4;
	public UserPort[] usr_port = new UserPort[max_user_port_cnt];

	/**
	 * Package-private, so only classes in com.teltario.natapi (such as NatConfig) can build one.
	 */
	UpnpCfg()
	{
		
		for (int i = 0; i < this.max_user_port_cnt; i++) {
	            this.usr_port[i] = new UserPort();
	        }
	}
}
