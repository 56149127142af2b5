/*
 * Numeric codes for NAT tunnel events and API operations, compared against callback event codes
 * and the current API id. Invite states count up from 0, SIP and tunnel states start at 60000, and
 * operation results run from 60100 to 60107 in OK/FAILED pairs.
 */
package lib.relay;

class Natnl_Event {
	
	// Invite state
	public static int NATNL_INV_EVENT_NULL	 			= 	0;
	public static int NATNL_INV_EVENT_CALLING	 		= 	1;
	public static int NATNL_INV_EVENT_INCOMING	 		=	2;
	/**
	 * These are derived from CALLING: EARLY is 1 + 2 = 3, and DISCONNECTED is 1 + 5 = 6.
	 */
	public static int NATNL_INV_EVENT_EARLY	 			=   (NATNL_INV_EVENT_CALLING + 2);
	public static int NATNL_INV_EVENT_CONNECTING	 	=   (NATNL_INV_EVENT_CALLING + 3);
	public static int NATNL_INV_EVENT_CONFIRMED	    	=   (NATNL_INV_EVENT_CALLING + 4);
	public static int NATNL_INV_EVENT_DISCONNECTED	    =   (NATNL_INV_EVENT_CALLING + 5);
	// Sip state	
	public static int NATNL_SIP_EVENT_REG	 		    =   60000;
	public static int NATNL_SIP_EVENT_UNREG	 		    =   60001;
	// Tnl state
	public static int NATNL_TNL_EVENT_KA_TIMEOUT	 	=   60002;
	public static int NATNL_TNL_EVENT_START	 	    	=   60003;
	public static int NATNL_TNL_EVENT_STOP	 	    	=   60004;
	public static int NATNL_TNL_EVENT_NAT_TYPE_DETECTED	=   60005;
	
	// The result status
	public static int	NATNL_TNL_EVENT_INIT_OK		    =	60100;	
	public static int	NATNL_TNL_EVENT_INIT_FAILED		=	60101;
	public static int	NATNL_TNL_EVENT_DEINIT_OK	    =	60102;
	public static int	NATNL_TNL_EVENT_DEINIT_FAILED   =	60103;
	public static int	NATNL_TNL_EVENT_MAKECALL_OK		=	60104;
	public static int	NATNL_TNL_EVENT_MAKECALL_FAILED =	60105;
	public static int	NATNL_TNL_EVENT_HANGUP_OK     	=	60106;
	public static int	NATNL_TNL_EVENT_HANGUP_FAILED   =	60107;

	// API ID
	public static final int NATNL_API_ID_INIT		    		= 1001;
	public static final int NATNL_API_ID_MAKECALL		        = 1002;
	public static final int NATNL_API_ID_HANGUP		        = 1003;
	public static final int NATNL_API_ID_DEINIT		        = 1004;
	
}
