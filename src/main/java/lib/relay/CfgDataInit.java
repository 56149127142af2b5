/*
 * Package-private static defaults for the relay library: device credentials, log output, three SIP
 * servers, TLS and server-verification flags, a call limit, ICE, STUN, TURN and UPnP switches, and
 * local-to-external port mappings. The fields are mutable statics, so any code in the package can
 * change them.
 */
package lib.relay;

class CfgDataInit {
	static public String DEVICE_ID							=	"YOUR_DEVICE_ID@sip.example";
	static public String DEVICE_PWD							=	"YOUR_DEVICE_PASSWORD";	
	static public String LOG_FILE_PATH					 	=	"/sdcard/pjlog.txt";
	public static int	LOG_FILE_FLAG						=	0;
    public static int LOG_LOG_LEVEL						=   4;
	static public String	SIP_SRV						=	"203.0.113.1:5061";
	static public String	SIP_SRV2					=	"203.0.113.2:5061";
	static public String	SIP_SRV3					=	"203.0.113.3:5061";

    public static int USE_TLS								= 	0;
	public static int VERIFY_SERVER						= 	0;
	public static int MAX_CALLS							= 	4;
	//relay
    public static int FORCE_TO_USE_ICE 					= 1;
    //stun
	static public String STUN_SRV							= "stun001.relay-host.example";
    public static int USE_STUN							= 1;
    //turn
    public static int USE_TURN							= 2;
	static public String TURN_SRV							= "203.0.113.4:80";
	static public String TURN_SRV2						= "203.0.113.4:80";	
    //upnp
    public static int UPNP_FLAG							= 1;
    
    // Local port count
    public static int USER_PORT_CNT						= 2;
    /**
     * USER_PORT_CNT is 2, which matches the length of each of these four arrays; entries line up
     * by index across them.
     */
    static public String LOCAL_DATA[]						= {"4000","81"};
    static public String EXTERNAL_DATA[]					= {"4000","81"};
    static public String LOCAL_CTL[]						= {"4001","82"};
    static public String EXTERNAL_CTL[]					= {"4001","82"};
    
    /////////////////////////////////////////
    // Server port count
    static public int SRV_PORT_CNT = 1;
    /**
     * SRV_PORT_CNT is 1, which matches the single entry in this array and in REMOTE_PORT.
     */
    static public String LOCAL_PORT[]	= {"7777"};
    static public String REMOTE_PORT[]= {"8088"};
}
