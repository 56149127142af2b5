/*
 * Wraps a native NAT tunnel library and a relay web service behind static calls that do their work
 * on a background thread. The constructor records the instance in _this, and SetInterface then
 * loads the native library and creates RegistRelayFunc, so both must precede any other call. Each
 * static entry point stores its arguments, stops the previous worker in mTH_GetAuth and starts a
 * run-once ThreadCtrlBase carrying a WM_ id. ThreadRun dispatches that id either to a
 * RegistRelayFunc call whose result goes to m_onAuthListener, or to an R* method that sets
 * NAT_API_ID and calls NatNativeAPI with natcfg. The RelayInit worker builds natcfg, which the
 * call, tunnel and socket methods then read.
 */
package lib.relay;

import android.content.Context;
import android.util.Log;

import com.teltario.natapi.NatCallback;
import com.teltario.natapi.NatConfig;
import com.teltario.natapi.NatNativeAPI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class RelayInterface implements ThreadCtrlBase.ThreadRunListener, TimerCtrlBase.TimerRunListener {

    /**
     * Call id passed to NatTunnelPort and NatHangupcall; no code in this class writes it.
     */
    public static int mCallId;
    public static Context _con = null;
    /**
     * Set by the constructor; every static entry point and the worker go through it, so
     * constructing a second RelayInterface redirects them all to the new instance.
     */
    public static RelayInterface _this;
    public static String CallerSDKVersion;
    public static String CalleeSDKVersion;
    /**
     * Receives results from ThreadRun and SendSocketToRemote on their worker threads rather than
     * on the caller's thread, so it must be set before those run.
     */
    public static onAuthListener m_onAuthListener;
    /**
     * Row 0 holds local ports and row 1 the matching remote ports, as strings at the same column
     * index; filled by RelayInit and RelayMakeCall, read by InitTestCfgData and RTunnelPort.
     */
    public static String[][] m_srv_port = null;
    public static RegistRelayFunc _WebServiceFunc = null;
    /**
     * Ids handed to ThreadCtrlBase as the thread id and matched in ThreadRun to pick the
     * operation.
     */
    public static final int WM_GetAuthorizationRelayS = 5005;
    public static final int WM_GetDeviceList = 5006;
    public static final int WM_LogoutRelayS = 5007;
    public static final int WM_Init = 5008;
    public static final int WM_MakeCall = 5010;
    public static final int WM_HangUp = 5011;
    public static final int WM_DeInit = 5012;
    public static final int WM_KeepAlive = 5014;

    /**
     * One worker shared by every operation, so starting any operation first stops the one in
     * progress.
     */
    protected static ThreadCtrlBase mTH_GetAuth = null;
    /**
     * Keep-alive timer, created on NATNL_API_ID_INIT and stopped on NATNL_API_ID_DEINIT by
     * WndHandler.
     */
    protected static TimerCtrlBase mTM_timer = null;

    /**
     * True when RelayMakeCall was given a nonzero port count.
     */
    public static boolean bIsNeedTunningPort = false;

    NatNativeAPI xNatApi;
    /**
     * Built by RInit, then read by MakeCall for its server ports, by RTunnelPort, and by
     * SendSocketToRemote for the first tunnel port.
     */
    NatCfg natcfg = new NatCfg();

    public int NatEventCode;

    /**
     * Initial values; RelayMakeCall overwrites both before the WM_MakeCall worker reads them.
     */
    public String USER_ID = "XXXX";
    public String CALLEE = "0010019000000000000077";
    public int NatStatus;
    public boolean m_bIsInit = true;

    /**
     * Set to the Natnl_Event id of the native operation each R* method starts.
     */
    public int NAT_API_ID = 0;

    /**
     * Copies fixed settings from CfgDataInit into mtestcfg: three SIP servers, one STUN server and
     * two TURN servers, with each count set to its array length, plus the UPnP, log and security
     * flags.
     */
    private void InitTestCfgData(NatCfg mtestcfg) {
        // demo use fixed device id and device password
        mtestcfg.device_id = CfgDataInit.DEVICE_ID;
        mtestcfg.device_pwd = CfgDataInit.DEVICE_PWD;

        mtestcfg.mUpnpCfg.flag = CfgDataInit.UPNP_FLAG;
        mtestcfg.force_to_use_ice = CfgDataInit.FORCE_TO_USE_ICE;
        mtestcfg.mLogCfg.log_file_flags = CfgDataInit.LOG_FILE_FLAG;
        mtestcfg.mLogCfg.log_filename = CfgDataInit.LOG_FILE_PATH;
        mtestcfg.mLogCfg.log_level = CfgDataInit.LOG_LOG_LEVEL;

        mtestcfg.max_calls = CfgDataInit.MAX_CALLS;
        mtestcfg.sip_srv = new String[3];
        mtestcfg.sip_srv_cnt = 3;

        mtestcfg.sip_srv[0] = CfgDataInit.SIP_SRV;
        mtestcfg.sip_srv[1] = CfgDataInit.SIP_SRV2;
        mtestcfg.sip_srv[2] = CfgDataInit.SIP_SRV3;
        mtestcfg.stun_srv_cnt = 1;
        mtestcfg.stun_srv = new String[1];
        mtestcfg.stun_srv[0] = CfgDataInit.STUN_SRV;
        mtestcfg.turn_srv_cnt = 2;
        mtestcfg.turn_srv = new String[2];
        mtestcfg.turn_srv[0] = CfgDataInit.TURN_SRV;
        mtestcfg.turn_srv[1] = CfgDataInit.TURN_SRV2;

        mtestcfg.use_stun = CfgDataInit.USE_STUN;
        mtestcfg.use_tls = CfgDataInit.USE_TLS;
        mtestcfg.verify_server = CfgDataInit.VERIFY_SERVER;
        mtestcfg.use_turn = CfgDataInit.USE_TURN;

        mtestcfg.mUpnpCfg.user_port_count = CfgDataInit.USER_PORT_CNT;
        // These three values are fixed here rather than taken from CfgDataInit.
        mtestcfg.tnl_timeout_sec = 100;
        mtestcfg.disable_sdp_compress = 0;
        mtestcfg.bandwidth_KBs_limit = 0;

        int i;
        // Copies user_port_count UPnP port mappings, so the four CfgDataInit port arrays and
        // usr_port must each hold at least that many entries.
        for (i = 0; i < mtestcfg.mUpnpCfg.user_port_count; ++i) {
            mtestcfg.mUpnpCfg.usr_port[i].local_data = CfgDataInit.LOCAL_DATA[i];
            mtestcfg.mUpnpCfg.usr_port[i].external_data = CfgDataInit.EXTERNAL_DATA[i];

            mtestcfg.mUpnpCfg.usr_port[i].local_ctl = CfgDataInit.LOCAL_CTL[i];
            mtestcfg.mUpnpCfg.usr_port[i].external_ctl = CfgDataInit.EXTERNAL_CTL[i];

        }
        //Tunnel Port
        mtestcfg.srv_port_count = m_srv_port[0].length;
        for (i = 0; i < mtestcfg.srv_port_count; i++) {
            mtestcfg.natnl_srv_ports[i].lport = m_srv_port[0][i];
            mtestcfg.natnl_srv_ports[i].rport = m_srv_port[1][i];
        }
    }

    /**
     * Needs _this from the constructor; creates and loads the native API that every R* and wrapper
     * method reaches through xNatApi.
     */
    public static void SetInterface(Context con) {
        _con = con;
        _this.xNatApi = new NatNativeAPI();
        _this.xNatApi.LoaAndroidNatLib();

        _WebServiceFunc = new RegistRelayFunc();
    }

    /**
     * Stores the credentials on the instance for ThreadRun and returns true as soon as the worker
     * starts; the real outcome arrives later through GetAuthFinished.
     */
    public static boolean GetRelaySAuth(String usrName, String usrPwd) {
        _this.m_userId = usrName;
        _this.m_userPwd = usrPwd;
        // If the previous worker is still running, stopThread interrupts it and waits up to 3
        // seconds; either way the old reference is dropped so a fresh run-once worker can replace
        // it. The same sequence repeats in each entry point below.
        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        // With bIsRunOnce true, the worker calls ThreadRun once with this id and then ends.
        mTH_GetAuth = new ThreadCtrlBase(WM_GetAuthorizationRelayS, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    /**
     * The result arrives through ListProfileFinished.
     */
    public static boolean ListProfile() {
        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_GetDeviceList, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    /**
     * The result arrives through LogoutFinished.
     */
    public static boolean LogoutRelayS() {
        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_LogoutRelayS, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    /**
     * Copies the first num_Port columns of both rows, so each row of srv_port needs at least
     * num_Port entries; the worker then runs RInit, and its return code is not reported to the
     * listener.
     */
    public static boolean RelayInit(String[][] srv_port, int num_Port) {

        m_srv_port = new String[2][num_Port];

        for (int i = 0; i < num_Port; i++) {
            m_srv_port[0][i] = srv_port[0][i];
            m_srv_port[1][i] = srv_port[1][i];
        }

        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_Init, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    /**
     * num_Port 0 leaves m_srv_port unchanged, and a nonzero count with a null srv_port clears it.
     * With num_Port 2 both rows are copied, but these ports reach natcfg only through RTunnelPort,
     * because MakeCall sends the server ports that RInit put in natcfg.
     */
    public static boolean RelayMakeCall(String user_id, String call_id, String[][] srv_port, int num_Port) {
        _this.USER_ID = user_id;
        _this.CALLEE = call_id;

        if (num_Port == 0) {
            bIsNeedTunningPort = false;
        } else {
            bIsNeedTunningPort = true;

            if ((srv_port != null) && (num_Port != 0)) {
                m_srv_port = new String[2][num_Port];

                for (int i = 0; i < num_Port; i++) {
                    m_srv_port[0][i] = srv_port[0][i];
                    m_srv_port[1][i] = srv_port[1][i];
                }
            } else {
                m_srv_port = null;
            }
        }


        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_MakeCall, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    public static boolean RelayHangUp() {
        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_HangUp, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    public static boolean RelayDeInit() {
        if (mTH_GetAuth != null) {
            if (mTH_GetAuth.IsThreadRun()) {
                mTH_GetAuth.stopThread();
                mTH_GetAuth = null;
            } else {
                mTH_GetAuth = null;
            }
        }
        mTH_GetAuth = new ThreadCtrlBase(WM_DeInit, _this, true);
        mTH_GetAuth.startThread();
        return true;
    }

    /**
     * Returns at once; the send and the reply read happen on a new thread in SendSocketToRemote.
     */
    public static void ClientSocket(String strCaption) {

        _this.SendSocketToRemote(strCaption);
    }

    //--------------------------
    //Relay Function
    //--------------------------
    public int RInit() {
        // Fills the config from CfgDataInit and m_srv_port, lets RegistRelayFunc.SetConfigFunc
        // adjust it, pushes it with NatSetCfg, then calls NatLibInit with a NatCb for the
        // configured device and returns NatLibInit's code.
        NAT_API_ID = Natnl_Event.NATNL_API_ID_INIT;

        _this.InitTestCfgData(natcfg);
        // The returned object replaces natcfg, so every later method works on what SetConfigFunc
        // returns.
        natcfg = RegistRelayFunc.SetConfigFunc(natcfg);

        _this.SetCfg(natcfg);

        NatCb ncb = new NatCb(_this);
        ncb.user_id = "";
        ncb.device_id = natcfg.device_id;
        return _this.Init(ncb);
    }

    public int RMakeCall(String usrID, String pcall_id) {
        NAT_API_ID = Natnl_Event.NATNL_API_ID_MAKECALL;

        // The instance id is fixed at 100; the native call also receives the server port count and
        // array from natcfg.
        return _this.MakeCall(usrID, pcall_id, 100);
    }


    public int RTunnelPort() {
        // Calls NatTunnelPort with 2 as its second argument and the current count, and any nonzero
        // result becomes -1. On success, if m_srv_port is set, each column is copied into both the
        // tunnel and server port arrays, and NatTunnelPort runs again with 1, whose code is
        // returned. With three columns that is NatTunnelPort(mCallId, 1, 3, natcfg); with
        // m_srv_port null, the first call's 0 is returned.
        int ret = xNatApi.NatTunnelPort(mCallId, 2, natcfg.srv_port_count, natcfg);
        if (ret != 0) {
            ret = -1;
        } else {
            int mPortCount = natcfg.srv_port_count;

            if (m_srv_port != null) {
                mPortCount = m_srv_port[0].length;

                natcfg.srv_port_count = mPortCount;
                for (int i = 0; i < mPortCount; i++) {

                    natcfg.natnl_tunnel_ports[i].lport = m_srv_port[0][i];
                    natcfg.natnl_tunnel_ports[i].rport = m_srv_port[1][i];

                    natcfg.natnl_srv_ports[i].lport = m_srv_port[0][i];
                    natcfg.natnl_srv_ports[i].rport = m_srv_port[1][i];
                }

                ret = xNatApi.NatTunnelPort(mCallId, 1, mPortCount, natcfg);
                Log.d("ChangeTunnelPort", String.valueOf(ret));
            }
        }
        return ret;
    }

    public int RHangUp() {
        NAT_API_ID = Natnl_Event.NATNL_API_ID_HANGUP;

        return _this.HangUp(mCallId);
    }

    public int RDeInit() {
        NAT_API_ID = Natnl_Event.NATNL_API_ID_DEINIT;

        return _this.Deinit();
    }

    //--------------------------
    //API Function
    //--------------------------
    protected int SetCfg(NatConfig xcfg) {
        return xNatApi.NatSetCfg(xcfg);
    }

    protected int Init(NatCallback xcb) {
        // Passes the natcfg field rather than anything from SetCfg's argument, so natcfg must
        // already hold the config that SetCfg pushed.
        return xNatApi.NatLibInit(xcb, natcfg);
    }

    protected int MakeCall(String user_id, String callee, int instance_id) {
        int ret = 0;
        try {

            // Any exception from the native call is logged and returned as 1.
            ret = xNatApi.NatMakeCall(user_id, callee, instance_id, natcfg.srv_port_count, natcfg.natnl_srv_ports);

        } catch (Exception e) {
            ret = 1;
            Log.d("makecall", "[MakeCall Error]");
            e.printStackTrace();
        }
        return ret;
    }

    protected int HangUp(int Callid) {

        return xNatApi.NatHangupcall(Callid);
    }

    protected int Deinit() {
        return xNatApi.NatDeinit();
    }

    //--------------------------
    //Android Socket Function
    //--------------------------
    private void SendSocketToRemote(final String SocketCaption) {
        // Runs on its own thread so the caller is not blocked by the connect or the read. It
        // connects to the loopback address at the first tunnel port's local port, parsed from its
        // string.
        new Thread() {
            public void run() {
                Socket clientSocket = null;
                InetSocketAddress isa = new InetSocketAddress("127.0.0.1", Integer.valueOf(natcfg.natnl_tunnel_ports[0].lport));
                DataOutputStream dos = null;
                DataInputStream dis = null;
                Log.v("SendToRemote", "Send!!!!!!!!!!!!!!!!!!!!!!!!");
                try {
                    clientSocket = new Socket();
                    clientSocket.connect(isa);
                    dos = new DataOutputStream(clientSocket.getOutputStream());

                    // writeBytes sends only the low byte of each char, so only single-byte
                    // characters arrive unchanged.
                    dos.writeBytes(SocketCaption);
                    dis = new DataInputStream(clientSocket.getInputStream());
                    int i;
                    int len = 1024;
                    byte[] data = new byte[len];
                    String str = "";
                    // Makes one read of at most 1024 bytes. A 10-byte reply gives i = 10 and a
                    // 10-byte copy, while a longer or split reply yields only its first chunk. End
                    // of stream leaves str empty, and that empty string is still passed to the
                    // listener.
                    if ((i = dis.read(data)) > 0) {
                        byte[] nreal = new byte[i];
                        for (int k = 0; k < i; k++) {
                            nreal[k] = data[k];
                        }
                        // Decodes with the platform default charset.
                        str = new String(nreal);
                        Log.v("SendBackFromRemote-------", str);
                        Log.v("SendBackMsgLength", String.valueOf(str.length()));
                    }

                    // Reached only when connect, write and read all succeed, so an IOException
                    // means the listener gets no call; the call runs on this worker thread.
                    m_onAuthListener.CBClientSocket(str);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each close has its own catch, so a failure closing one stream still lets the
                    // others close.
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (clientSocket != null) {
                        try {
                            clientSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    //-------------------------------------------------------
    //Thread Callback
    //-------------------------------------------------------
    @Override
    public void ThreadRun(int iID) {
        // Runs on the run-once worker. Web-service results go to m_onAuthListener, while the
        // return codes of the NAT operations are dropped here; an id with no branch, such as
        // WM_KeepAlive, does nothing.
        if (iID == WM_GetAuthorizationRelayS) {
            boolean bIsTrue = RegistRelayFunc.GetRelaySAuthFunc(_con, m_userId, m_userPwd);
            m_onAuthListener.GetAuthFinished(bIsTrue);
        } else if (iID == WM_GetDeviceList) {
            List<DevListInfo> new_list = RegistRelayFunc.ListProfileFunc();
            m_onAuthListener.ListProfileFinished(new_list);
        } else if (iID == WM_LogoutRelayS) {
            boolean bValue = RegistRelayFunc.LogOutRelaySFunc();
            m_onAuthListener.LogoutFinished(bValue);
        } else if (iID == WM_Init) {
            _this.RInit();
        } else if (iID == WM_MakeCall) {
            // Reads the user and callee that RelayMakeCall stored before starting this worker.
            _this.RMakeCall(USER_ID, CALLEE);
        } else if (iID == WM_HangUp) {
            _this.RHangUp();
        } else if (iID == WM_DeInit) {
            _this.RDeInit();
        }


    }

    //-------------------------------------------------------
    //Relay Func
    //-------------------------------------------------------
    public String m_userId = "";
    /**
     * Set by GetRelaySAuth on the caller's thread and read by ThreadRun on the worker.
     */
    public String m_userPwd = "";
    public String ClientMsg = "";

    /**
     * Created in the constructor with the no-argument Handler constructor, so it posts to the
     * constructing thread's Looper, which must exist there.
     */
    public WndHandler m_handler = null;


    public RelayInterface() {
        // Registers this instance for all static entry points before anything else can use it.
        _this = this;
        m_handler = new WndHandler();

    }


    //-------------------------------------------------------
    //  Timer Run Listener
    //-------------------------------------------------------
    @Override
    public void TimerRun() {
        // Called on a fresh thread each timer period to send a keep-alive through RegistRelayFunc.
        RegistRelayFunc.GetKeepAliveFunc();
    }

}
