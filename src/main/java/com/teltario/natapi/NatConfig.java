/*
 * Holds initialization settings: nested logging and UPnP configs, server address arrays each
 * paired with a separate count field, int flags, and two port tables. The constructor fills both
 * tables, so every one of the 16 slots holds a SrvPort.
 */
package com.teltario.natapi;

public class NatConfig {
	public LogCfg mLogCfg = new LogCfg();
	public UpnpCfg mUpnpCfg = new UpnpCfg();
	public int disable_sdp_compress;

	public int sip_srv_cnt;
	public String sip_srv[];

	public int stun_srv_cnt;
	public String stun_srv[];

	public int turn_srv_cnt;
	public String turn_srv[];

	public String device_id;
	public String device_pwd;

	public int use_tls;
	public int verify_server;
	public int use_stun;
	public int use_turn;
	public int force_to_use_ice;

	public int bandwidth_KBs_limit;

	public int idle_timeout_sec;
	public int tnl_timeout_sec;

	public int is_server_side_app;

	public int fast_init;

	public int max_calls;
	public int instance_id;

	public int srv_port_count;

	/**
	 * Field initializers run in declaration order, so this is already 16 when the two arrays below
	 * are sized from it.
	 */
	public int max_srv_port_count = 16;
	public SrvPort[] natnl_srv_ports = new SrvPort[max_srv_port_count];
	public SrvPort[] natnl_tunnel_ports = new SrvPort[max_srv_port_count];

	public NatConfig()
	{
		for (int i = 0; i < this.max_srv_port_count; i++) {
	            this.natnl_srv_ports[i] = new SrvPort();
	            this.natnl_tunnel_ports[i] = new SrvPort();
	    }
    }
}
