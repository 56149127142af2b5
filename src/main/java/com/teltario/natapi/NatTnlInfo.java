/*
 * Holds one tunnel's state, identifiers and status; para starts as a new ParaInfo, not null.
 */
package com.teltario.natapi;

public class NatTnlInfo {
	 public int state;
	 public int inst_id;
	 public int call_id;
	 public String session_id;
	 public int tnl_type;
	 public ParaInfo para;
	 public int ua_type;
	 public int status_code;
	 
	 public NatTnlInfo()
	 {
		 para = new ParaInfo();
	 }
}
