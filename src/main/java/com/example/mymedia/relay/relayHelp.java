/*
 * Wraps the static RelayInterface calls in a small state machine that logs in to a relay service,
 * lists its remote devices, opens a relay call to one device and logs out, reporting each outcome
 * to a relayHelpListener. Public requests check iCurStatus, record the request in iCurJob and
 * start one asynchronous step. The onAuthListener callbacks then advance the chain and use iCurJob
 * to pick which listener method MakeResult calls. Login runs auth then init; connect runs an
 * optional hang-up then a call; logout runs deinit then a relay-server logout. After a successful
 * call, a worker thread fetches the remote device's UPnP description through the loopback relay
 * port and hands the resulting RemoteDevice, or null, to OnRelayConnect.
 */
package com.example.mymedia.relay;

import android.content.Context;

import com.teltario.sbinlibs.network.NetworkHelp;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.datatype.DeviceItemBase;
import com.example.mymedia.datatype.DeviceItemRelay;
import com.example.mymedia.globalFunction.GlobalFunction;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import lib.relay.DevListInfo;
import lib.relay.RelayInterface;
import lib.relay.onAuthListener;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.ValidationError;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

public class relayHelp implements ThreadCtrlBase.ThreadRunListener, onAuthListener
{
	/**
	 * Used for both rows of the init port table, as the DMS port of every device chosen in
	 * Connect, and in the loopback description URL for push-message connections.
	 */
	public static final String	RELAY_SERVER_PORT					= "33345";
	
	// Relay connection status
	public static final int		RELAYSTATUS_LOGOUT					= 0;
	public static final int		RELAYSTATUS_LOGIN					= 1;
	public static final int		RELAYSTATUS_CONNECT					= 2;
	public static final int		RELAYSTATUS_REFRESH_DEVICE			= 3;
	/**
	 * Set by a failed call; GetDevices, Connect and Logout still accept this status as logged in.
	 */
	public static final int		RELAYSTATUS_DISCONNECT				= 4;
	
	/**
	 * Each reporting path checks this for null, so a null listener drops results, and MakeResult
	 * and ListProfileFinished then also leave iCurJob unchanged.
	 */
	protected relayHelpListener	m_relayHelpListener					= null;

	/**
	 * Thread ID given to ThreadCtrlBase and matched in ThreadRun to recognise the
	 * description-retrieval thread.
	 */
	private static final int	iTH_RetrieveRelayDevice				= 1;
	
	// for relay call back
	private static final String	DEVICE_SERVICE_ASUS_MEDIA_SREAMER	= "0002";
	/**
	 * At most one retrieval thread is referenced; RetrieveRelayDms stops the previous one before
	 * starting another.
	 */
	private ThreadCtrlBase		mTH_RetrieveRelayDevice				= null;
	private AndroidUpnpService	upnpService							= null;
	private Context				m_Context							= null;
	/**
	 * Device of the last Connect; RelayMakeCall calls its device ID, and ThreadRun builds the UDN
	 * and URL from it when no push message is pending.
	 */
	private DeviceItemRelay		m_SelDms							= null;
	
	// Current job
	public static final int		RELAYJOB_NONE						= 0;
	public static final int		RELAYJOB_LOGIN						= 1;
	public static final int		RELAYJOB_CONNECT					= 2;
	public static final int		RELAYJOB_LOGOUT						= 3;
	public static final int		RELAYJOB_GETDEVICES					= 4;
	/**
	 * Request whose outcome the next finishing callback reports; MakeResult and
	 * ListProfileFinished reset it to RELAYJOB_NONE.
	 */
	private int					iCurJob								= RELAYJOB_NONE;
	/**
	 * Changes only in CBInit, CBMakeCall, CBHangUp and LogoutFinished, so a request made before
	 * the previous callback arrives is judged against the old status.
	 */
	private int					iCurStatus							= RELAYSTATUS_LOGOUT;
	
	// Result codes
	public static final int		RELAYRES_SUCCESS					= 0;
	public static final int		RELAYRES_FAILED						= 1;
	
	/**
	 * @param strID
	 * @param strPW
	 */
	public void Login( String strID, String strPW )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-Login] ID:" + strID );
		// Only a logged-out session starts authentication; success continues through
		// GetAuthFinished and CBInit, which reports OnRelayLogin.
		if ( GetCurStatus() == RELAYSTATUS_LOGOUT )
		{
			SetCurJob( RELAYJOB_LOGIN );
			GetRelaySAuth( strID, strPW );
		}
		else
		{
			String strToastMsg = "[relayHelp-login] already login";
			GlobalFunction.getInstance().Log( strToastMsg );
			if ( m_relayHelpListener != null )
			{
				// An already logged-in session reports RELAYRES_FAILED.
				m_relayHelpListener.OnRelayLogin( RELAYRES_FAILED );
			}
		}
	}
	
	public void GetDevices()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-GetDevices]" );
		// Any logged-in status, including a connected or failed call, may list devices, and the
		// result arrives in ListProfileFinished. Otherwise an empty list, not null, is reported at
		// once.
		if ( ( GetCurStatus() == RELAYSTATUS_LOGIN ) || ( GetCurStatus() == RELAYSTATUS_CONNECT ) || ( GetCurStatus() == RELAYSTATUS_DISCONNECT ) )
		{
			SetCurJob( RELAYJOB_GETDEVICES );
			ListProfile();
		}
		else
		{
			String strToastMsg = "[relayHelp-ListProfile] Please login first";
			GlobalFunction.getInstance().Log( strToastMsg );
			if ( m_relayHelpListener != null )
			{
				List<DeviceItemRelay> listRelayDevice = new ArrayList<DeviceItemRelay>();
				m_relayHelpListener.OnRelayGetDevices( listRelayDevice );
			}
		}
	}
	
	/**
	 * Selects the given device and calls it. When a call is already up, it hangs up first and
	 * CBHangUp places the new call, because the job is then RELAYJOB_CONNECT. A null item or a
	 * logged-out session reports OnRelayConnect(null) at once.
	 */
	public void Connect( DeviceItemRelay m_DeviceItem )
	{
		if ( m_DeviceItem != null )
		{
			// Set m_SelDms = m_DeviceItem
			if ( ( GetCurStatus() == RELAYSTATUS_LOGIN ) || ( GetCurStatus() == RELAYSTATUS_CONNECT ) || ( GetCurStatus() == RELAYSTATUS_DISCONNECT ) )
			{
				GlobalFunction.getInstance().Log( "[relayHelp-Connect] DeviceName:" + m_DeviceItem.GetDisplayName() );
				SetCurJob( RELAYJOB_CONNECT );
				m_SelDms = m_DeviceItem;
				// A push message left pending is not this call's: the hang-up and the retrieval
				// thread then call and describe this device.
				GlobalFunction.getInstance().WritePushMsgFlag( false );
				
				// The relay call always uses RELAY_SERVER_PORT
				m_SelDms.SetDmsPort( RELAY_SERVER_PORT );
				
				GlobalFunction.getInstance().Log( "[relayHelp-Connect] DmsUdn:" + m_SelDms.GetDmsUDN() + ", DmsPort:" + m_SelDms.GetDmsPort() );
				GlobalFunction.getInstance().Log( "[relayHelp-Connect] GetCurStatus():" + GetCurStatus() );
				if ( GetCurStatus() == RELAYSTATUS_CONNECT )
				{
					RelayHangUp();
				}
				else
				{
					RelayMakeCall();
				}
			}
			else
			{
				String strToastMsg = "[relayHelp-Connect] Failed to connect.";
				GlobalFunction.getInstance().Log( strToastMsg );
				if ( m_relayHelpListener != null )
				{
					m_relayHelpListener.OnRelayConnect( null );
				}
			}
		}
		else
		{
			String strToastMsg = "[relayHelp-Connect] Failed to connect.";
			GlobalFunction.getInstance().Log( strToastMsg );
			if ( m_relayHelpListener != null )
			{
				m_relayHelpListener.OnRelayConnect( null );
			}
		}
	}
	
	/**
	 * Same flow as the item overload, but the selected device is built from bare strings and uses
	 * the device ID as its display name. The push-message flag is not cleared here, so a pending
	 * push message still decides which device CBHangUp calls and ThreadRun describes.
	 */
	public void Connect( String strDeviceID, String strDeviceUDN )
	{
		if ( ( GetCurStatus() == RELAYSTATUS_LOGIN ) || ( GetCurStatus() == RELAYSTATUS_CONNECT ) || ( GetCurStatus() == RELAYSTATUS_DISCONNECT ) )
		{
			SetCurJob( RELAYJOB_CONNECT );
			// The device called becomes the selected device, the one the retrieval thread describes
			m_SelDms = new DeviceItemRelay( strDeviceID, strDeviceID, DeviceItemBase.DEVICETYPE_RELAY_SERVER );
			m_SelDms.SetDmsUDN( strDeviceUDN );
			m_SelDms.SetDmsPort( RELAY_SERVER_PORT );
			
			GlobalFunction.getInstance().Log( "[relayHelp-Connect] DmsUdn:" + strDeviceUDN + ", DmsPort:" + RELAY_SERVER_PORT );
			GlobalFunction.getInstance().Log( "[relayHelp-Connect] GetCurStatus():" + GetCurStatus() );
			if ( GetCurStatus() == RELAYSTATUS_CONNECT )
			{
				RelayHangUp();
			}
			else
			{
				// No port table is passed (null with a count of zero), as in RelayMakeCall; the
				// device ID argument is called directly.
				String[][] port = null;
				int iPortNum = 0;
				RelayInterface.RelayMakeCall( "ASUS Media Streamer", strDeviceID, port, iPortNum );
			}
		}
		else
		{
			String strToastMsg = "[relayHelp-Connect] Failed to connect.";
			GlobalFunction.getInstance().Log( strToastMsg );
			if ( m_relayHelpListener != null )
			{
				m_relayHelpListener.OnRelayConnect( null );
			}
		}
	}
	
	public void Logout()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-Logout] GetCurStatus() : " + GetCurStatus() );
		// Logout goes straight to deinit even while a call is connected; CBDeInit then logs out of
		// the relay server and LogoutFinished reports. When not logged in, logout is reported as
		// RELAYRES_SUCCESS.
		if ( ( GetCurStatus() == RELAYSTATUS_LOGIN ) || ( GetCurStatus() == RELAYSTATUS_CONNECT ) || ( GetCurStatus() == RELAYSTATUS_DISCONNECT ) )
		{
			SetCurJob( RELAYJOB_LOGOUT );
			RelayDeInit();
		}
		else
		{
			String strToastMsg = "[relayHelp-Logout] not login yet";
			GlobalFunction.getInstance().Log( strToastMsg );
			if ( m_relayHelpListener != null )
			{
				m_relayHelpListener.OnRelayLogout( RELAYRES_SUCCESS );
			}
		}
	}
	
	public relayHelp( Context mContext, AndroidUpnpService upnpService, relayHelpListener m_relayHelpListener )
	{
		m_Context = mContext;
		this.upnpService = upnpService;
		this.m_relayHelpListener = m_relayHelpListener;
		
		// set call back
		/*
		 * Because onAuthListener use static variable
		 * To prevent m_onAuthListener call backs to 2 or mor relayHelp class
		 * remember to kill relayHelp before we new relayHelp
		 */
		RelayInterface mRelayInterface = new RelayInterface();
		mRelayInterface.SetInterface( m_Context );
		RelayInterface.m_onAuthListener = this;
	}
	
	private void GetRelaySAuth( String strID, String strPW )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-GetRelaySAuth] ID:" + strID );
		RelayInterface.GetRelaySAuth( strID, strPW );
	}
	
	private void RelayInit()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-RelayInit]" );
		
		int iPortNum = 1;
		// Two rows of iPortNum columns, both holding RELAY_SERVER_PORT, so with iPortNum 1 the
		// table is {{"33345"},{"33345"}}.
		String[][] port = new String[2][iPortNum];
		port[0][0] = RELAY_SERVER_PORT;
		port[1][0] = RELAY_SERVER_PORT;
		
		RelayInterface.RelayInit( port, iPortNum );
	}
	
	private void ListProfile()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-ListProfile]" );
		RelayInterface.ListProfile();
	}
	
	private void RelayMakeCall()
	{
		// Without a selected device nothing is called, so no CBMakeCall arrives and the connect
		// job stays pending.
		if ( m_SelDms != null )
		{
			String[][] port = null;
			int iPortNum = 0;
			RelayInterface.RelayMakeCall( "ASUS Media Streamer", m_SelDms.GetDeviceId(), port, iPortNum );
		}
	}
	
	private void RelayHangUp()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-RelayHangUp]" );
		RelayInterface.RelayHangUp();
	}
	
	private void RelayDeInit()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-RelayDeInit]" );
		RelayInterface.RelayDeInit();
	}
	
	private void LogoutRelayS()
	{
		GlobalFunction.getInstance().Log( "[relayHelp-LogoutRelayS]" );
		RelayInterface.LogoutRelayS();
	}
	
	/**
	 * Routes a callback result by the current job. Login and logout get the result code. Connect
	 * always gets null, because a connected device is delivered from ThreadRun instead.
	 * RELAYJOB_NONE and RELAYJOB_GETDEVICES produce no call, but the job is still reset.
	 */
	private void MakeResult( int iResult )
	{
		if ( m_relayHelpListener != null )
		{
			if ( GetCurJob() == RELAYJOB_LOGIN )
			{
				m_relayHelpListener.OnRelayLogin( iResult );
			}
			else if ( GetCurJob() == RELAYJOB_CONNECT )
			{
				m_relayHelpListener.OnRelayConnect( null );
			}
			else if ( GetCurJob() == RELAYJOB_LOGOUT )
			{
				m_relayHelpListener.OnRelayLogout( iResult );
			}
			SetCurJob( RELAYJOB_NONE );
		}
	}
	
	private int GetResultCode( boolean bValue )
	{
		return bValue ? RELAYRES_SUCCESS : RELAYRES_FAILED;
	}
	
	private void SetCurJob( int iValue )
	{
		iCurJob = iValue;
	}
	
	private int GetCurJob()
	{
		return iCurJob;
	}
	
	private void SetCurStatus( int iValue )
	{
		iCurStatus = iValue;
	}
	
	public int GetCurStatus()
	{
		return iCurStatus;
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************
	 * Call Back
	 *******************************************************************************************************************************************************************************************************************************************************/
	@Override
	public void GetAuthFinished( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-GetAuthFinished] Result:" + bValue );
		// Successful authentication does not report login yet; it continues with RelayInit, and
		// the listener hears from CBInit. Only a failure is reported here.
		if ( bValue )
			RelayInit();
		else
		{
			MakeResult( GetResultCode( bValue ) );
		}
	}
	
	@Override
	public void CBInit( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-CBInit] Result:" + bValue );
		// Status is set before reporting, so a listener reacting to OnRelayLogin can at once call
		// GetDevices or Connect.
		if ( bValue ) SetCurStatus( RELAYSTATUS_LOGIN );
		MakeResult( GetResultCode( bValue ) );
	}
	
	/**
	 * Client-socket messages from the relay library are ignored.
	 */
	@Override
	public void CBClientSocket( String CBString )
	{
	}
	
	/**
	 * Converts each non-null entry whose DEVICE_SERVICE equals DEVICE_SERVICE_ASUS_MEDIA_SREAMER
	 * into a DeviceItemRelay, reading DEVICE_NAME by semicolons from the right. With four or more
	 * fields, the last is the local port, then the DMS port, then the UDN. Fields before those are
	 * joined without separators, so "A;B;udn;33345;49153" gives the name "AB". Entries with fewer
	 * than three fields or another service code are skipped, and the list is sent even when empty.
	 */
	@Override
	public void ListProfileFinished( List<DevListInfo> relay_list )
	{
		/********************************************************************
		* format:
		* Display name;UDN(DMS);Port number;locale Port number
		* ex:
		* ASUS PVR522;f60fec62-b376-46ab-9f43-25cac6a8631b;33345;49153
		********************************************************************/
		if ( m_relayHelpListener != null )
		{
			List<DeviceItemRelay> listRelayDevice = new ArrayList<DeviceItemRelay>();
			for ( int i = 0; i < relay_list.size(); i++ )
			{
				if ( relay_list.get( i ) != null )
				{
					DevListInfo m_ThisDevInfo = relay_list.get( i );
					if ( m_ThisDevInfo.DEVICE_SERVICE.compareTo( DEVICE_SERVICE_ASUS_MEDIA_SREAMER ) == 0 )
					{
						String[] pstrDeviceName = m_ThisDevInfo.DEVICE_NAME.split( "\\;" );
						if ( pstrDeviceName.length >= 4 )
						{
							// ASUS Media Streamer;f60fec62-b376-46ab-9f43-25cac6a8631b;33345;49153
							String strLocalPort = pstrDeviceName[pstrDeviceName.length - 1]; // 49153
							String strDmsPort = pstrDeviceName[pstrDeviceName.length - 2]; // 33345
							String strDmsUdn = pstrDeviceName[pstrDeviceName.length - 3]; // f60fec62-b376-46ab-9f43-25cac6a8631b
							
							String strDisplayName = ""; // ASUS Media Streamer
							for ( int iIdx = 0; iIdx < pstrDeviceName.length - 3; iIdx++ )
							{
								strDisplayName += pstrDeviceName[iIdx];
							}
							
							DeviceItemRelay m_DeviceRelay = new DeviceItemRelay( m_ThisDevInfo.DEVICE_ID, strDisplayName, DeviceItemBase.DEVICETYPE_RELAY_SERVER );
							
							m_DeviceRelay.SetDmsPort( strDmsPort );
							m_DeviceRelay.SetDmsUDN( strDmsUdn );
							
							// A DEVICE_STATUS of exactly "2" marks the device online; any other
							// value marks it offline.
							if ( m_ThisDevInfo.DEVICE_STATUS.compareTo( "2" ) == 0 )
							{
								m_DeviceRelay.SetDeviceStatus( DeviceItemBase.DEVICESTAT_ONLINE );
							}
							else
							{
								m_DeviceRelay.SetDeviceStatus( DeviceItemBase.DEVICESTAT_OFFLINE );
							}
							
							listRelayDevice.add( m_DeviceRelay );
						}
						else if ( pstrDeviceName.length >= 3 )
						{
							// Three fields carry no local port, so "Name;udn;33345" gives port
							// "33345", UDN "udn" and name "Name".
							String strDmsPort = pstrDeviceName[pstrDeviceName.length - 1]; // 33345
							String strDmsUdn = pstrDeviceName[pstrDeviceName.length - 2]; // f60fec62-b376-46ab-9f43-25cac6a8631b
							
							String strDisplayName = ""; // ASUS Media Streamer
							for ( int iIdx = 0; iIdx < pstrDeviceName.length - 2; iIdx++ )
							{
								strDisplayName += pstrDeviceName[iIdx];
							}
							
							DeviceItemRelay m_DeviceRelay = new DeviceItemRelay( m_ThisDevInfo.DEVICE_ID, strDisplayName, DeviceItemBase.DEVICETYPE_RELAY_SERVER );
							
							m_DeviceRelay.SetDmsPort( strDmsPort );
							m_DeviceRelay.SetDmsUDN( strDmsUdn );
							if ( m_ThisDevInfo.DEVICE_STATUS.compareTo( "2" ) == 0 )
							{
								m_DeviceRelay.SetDeviceStatus( DeviceItemBase.DEVICESTAT_ONLINE );
							}
							else
							{
								m_DeviceRelay.SetDeviceStatus( DeviceItemBase.DEVICESTAT_OFFLINE );
							}
							listRelayDevice.add( m_DeviceRelay );
						}
					}
				}
			}
			m_relayHelpListener.OnRelayGetDevices( listRelayDevice );
			SetCurJob( RELAYJOB_NONE );
		}
	}
	
	@Override
	public void LogoutFinished( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-LogoutFinished] Result:" + bValue );
		// A successful logout returns to RELAYSTATUS_LOGOUT before reporting, so a new Login is
		// accepted afterwards; a failed logout keeps the old status.
		if ( bValue ) SetCurStatus( RELAYSTATUS_LOGOUT );
		MakeResult( GetResultCode( bValue ) );
	}
	
	@Override
	public void CBMakeCall( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-CBMakeCall] Result:" + bValue );
		// A successful call sets RELAYSTATUS_CONNECT but is not reported here; OnRelayConnect
		// comes from the retrieval thread. A failed call sets RELAYSTATUS_DISCONNECT and reports
		// OnRelayConnect(null) through MakeResult.
		if ( bValue )
		{
			SetCurStatus( RELAYSTATUS_CONNECT );
			/* 因為要判斷找到的device是否是root device */
			RetrieveRelayDms();
		}
		else
		{
			SetCurStatus( RELAYSTATUS_DISCONNECT );
			MakeResult( GetResultCode( bValue ) );
		}
	}
	
	@Override
	public void CBHangUp( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-CBHangUp] Result:" + bValue );
		// A completed hang-up returns to RELAYSTATUS_LOGIN and resumes the request that needed it:
		// a reconnect places the new call, and a logout proceeds to deinit. Any other job ends in
		// RELAYSTATUS_LOGIN with no callback.
		if ( bValue )
		{
			SetCurStatus( RELAYSTATUS_LOGIN );
			if ( GetCurJob() == RELAYJOB_CONNECT )
			{
				// With a push message pending, the call goes to element 3 of the push parameters
				// instead of m_SelDms, and ThreadRun makes the matching choice for the UDN.
				if(GlobalFunction.getInstance().GetPushMsgFlag())
				{
					//有推波訊息，所以需要接到推波裝置
					String[] strPushMsgParamenter = GlobalFunction.getInstance().GetPushMsgParamenter();
					int iPortNum = 0;
					String[][] port = null;
					RelayInterface.RelayMakeCall( "ASUS Media Streamer", strPushMsgParamenter[3], port, iPortNum );
				}else{
					RelayMakeCall();
				}
			}
			else if ( GetCurJob() == RELAYJOB_LOGOUT )
			{
				RelayDeInit();
			}
		}
		else
		{
			// A failed hang-up leaves the status at RELAYSTATUS_CONNECT.
			MakeResult( GetResultCode( bValue ) );
		}
	}
	
	@Override
	public void CBDeInit( boolean bValue )
	{
		GlobalFunction.getInstance().Log( "[relayHelp-CBDeInit] Result:" + bValue );
		// Success moves on to the relay-server logout, whose result arrives in LogoutFinished;
		// only a failure is reported here.
		if ( bValue )
		{
			LogoutRelayS();
		}
		else
		{
			MakeResult( GetResultCode( bValue ) );
		}
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************
	 * Call Back ( end )
	 *******************************************************************************************************************************************************************************************************************************************************/
	
	/**
	 * 只有Relay的方式需要這麼做
	 */
	private void RetrieveRelayDms()
	{
		if ( mTH_RetrieveRelayDevice != null )
		{
			mTH_RetrieveRelayDevice.stopThread();
			mTH_RetrieveRelayDevice = null;
		}
		
		GlobalFunction.getInstance().Log( "[relayHelp-RetrieveRelayDms]" );
		// This object is the run listener, so the new thread runs ThreadRun with
		// iTH_RetrieveRelayDevice.
		mTH_RetrieveRelayDevice = new ThreadCtrlBase( iTH_RetrieveRelayDevice, this, true );
		mTH_RetrieveRelayDevice.startThread();
	}
	
	@Override
	public void ThreadRun( int iID )
	{
		if ( iID == iTH_RetrieveRelayDevice )
		{
			RemoteDevice m_RelayDevice = null;
			try
			{
				GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] Before isWiFiActive" );
				// Without active Wi-Fi nothing is fetched, m_RelayDevice stays null, and the
				// listener gets null.
				if ( NetworkHelp.getInstance().isWiFiActive( m_Context ) )
				{
					GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] After isWiFiActive" );
					String strUrl;
					UDN udn;
					if(GlobalFunction.getInstance().GetPushMsgFlag()){
						//有推波需求需要推到生成RelayDevice
						String[] strPushMsgParamenter = GlobalFunction.getInstance().GetPushMsgParamenter();
						udn = new UDN(strPushMsgParamenter[4]);
						strUrl = "http://127.0.0.1:" + RELAY_SERVER_PORT + "/DeviceDescription.xml";
					}
					else{
						udn = new UDN( m_SelDms.GetDmsUDN() );
						strUrl = "http://127.0.0.1:" + m_SelDms.GetDmsPort() + "/DeviceDescription.xml";
					}
					
					
					GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] Url:" + strUrl );
					
					URL url = new URL( strUrl );
					
					// set the ip address by local IP
					String[] pstrIP = new String[1];
					// GetLocalIPAddr fills pstrIP[0], which becomes the local address recorded in
					// the device identity.
					NetworkHelp.getInstance().GetLocalIPAddr( m_Context, pstrIP );
					
					RemoteDeviceIdentity rdIdentity = new RemoteDeviceIdentity( udn, Integer.valueOf( 1800 ), url, null, InetAddress.getByName( pstrIP[0] ) );
					
					// Create and Construct RemoteDevice
					RemoteDevice rd = new RemoteDevice( rdIdentity );
					// iIdx runs from 0 to iRerty inclusive, so the descriptor fetch is tried up to
					// three times and stops at the first non-null device.
					int iRerty = 2;
					for ( int iIdx = 0; iIdx <= iRerty; iIdx++ )
					{
						RetrieveRelayDeviceDescriptors mRetrieveRelayDeviceDescriptor = new RetrieveRelayDeviceDescriptors( upnpService.get(), rd );
						m_RelayDevice = mRetrieveRelayDeviceDescriptor.RetrieveDevice();
						if ( m_RelayDevice != null )
						{
							GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] m_RelayDevice != null" );
							break;
						}
					}
				}
			}
			catch ( UnknownHostException e )
			{
				e.printStackTrace();
				GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] UnknownHostException :" + e.getMessage() );
			}
			catch ( MalformedURLException e )
			{
				e.printStackTrace();
				GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] MalformedURLException :" + e.getMessage() );
			}
			catch ( ValidationException e )
			{
				// Each validation error is logged separately. An exception can only arise before a
				// device is found, so every caught failure leaves m_RelayDevice null and the
				// listener gets null below.
				GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] ValidationException" );
				for ( ValidationError validationError : e.getErrors() )
				{
					GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] ValidationException : " + validationError.toString() );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				GlobalFunction.getInstance().Log( "[relayHelp-ThreadRun] Exception :" + e.getMessage() );
			}
			if ( m_RelayDevice != null )
			{
				String strNamespace = m_RelayDevice.getType().getNamespace();
				String strType = m_RelayDevice.getType().getType();
				// Only a schemas-upnp-org MediaServer or MediaRenderer is passed on; a retrieved
				// device of any other type produces no OnRelayConnect call.
				if ( strNamespace.equals( "schemas-upnp-org" ) && ( strType.equals( "MediaServer" ) || strType.equals( "MediaRenderer" ) ) )
				{
					if ( m_relayHelpListener != null )
						m_relayHelpListener.OnRelayConnect( m_RelayDevice );
				}
			}
			else
			{
				if ( m_relayHelpListener != null )
					m_relayHelpListener.OnRelayConnect( null );
			}
		}
	}
	
	/**
	 * Int results are RELAYRES_SUCCESS or RELAYRES_FAILED. OnRelayConnect receives null whenever a
	 * connect fails, and OnRelayGetDevices receives an empty list rather than null when not logged
	 * in.
	 */
	public interface relayHelpListener
	{
		void OnRelayLogin( int iResult );
		
		void OnRelayLogout( int iResult );
		
		void OnRelayGetDevices( List<DeviceItemRelay> listRelayDevice );
		
		void OnRelayConnect( RemoteDevice rd );
	}
}
