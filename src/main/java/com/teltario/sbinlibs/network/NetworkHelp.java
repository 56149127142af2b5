/*
 * Singleton helper for Android networking: connection checks, switching WiFi on, reading local IP,
 * MAC and broadcast addresses, and sending a Wake-on-LAN magic packet. Results come back as
 * NETSTAT_ or NETRESULT_ codes or booleans, with string outputs written into slot 0 of a
 * caller-supplied array. SendMagicPacket chains getMacBytes and getBroadcastAddressFromIP to build
 * and address its UDP datagram. The class holds no state besides the lazily created instance,
 * which Destroy clears.
 */
package com.teltario.sbinlibs.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkHelp
{
	// Defines of class
	public static final int NETSTAT_CONNECTED = 0;
	public static final int NETSTAT_DISCONNECTED = 1;
	
	public static final int NETRESULT_SUCCESS = 0;
	public static final int NETRESULT_ERROR = 1;
	
	// Member functions
	protected static NetworkHelp m_instance = null;
	protected NetworkHelp(){}
	public static synchronized NetworkHelp getInstance()
	{
		if(m_instance == null)
			m_instance = new NetworkHelp();
		return m_instance;
	}
	public void Destroy()
	{
		if(m_instance != null)
			m_instance = null;
	}
	
	public boolean isWiFiActive(Context inContext)
	{
	    ConnectivityManager m_ConnectivityMgr;
	    m_ConnectivityMgr = (ConnectivityManager)inContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    if(m_ConnectivityMgr == null)
	    	return false;
	    
	    final NetworkInfo[] pm_NetInfo = m_ConnectivityMgr.getAllNetworkInfo();
	    if (pm_NetInfo != null) 
	    {
	        for (int i = 0; i < pm_NetInfo.length; i++)
	        {
	            // Scans every network, not just the active one, for a connected entry whose type
	            // name is WIFI.
	            if (pm_NetInfo[i].getTypeName().equals("WIFI") && pm_NetInfo[i].isConnected())
	            	return true;
	        }
	    }
	    return false;
	}
	
	public int GetNetworkStatus(Context m_Context)
	{
		int iStatus = NETSTAT_DISCONNECTED;
		
		// Only the active network counts; a null context or no active network reports
		// disconnected.
		NetworkInfo m_NetInfo = GetNetworkInfo(m_Context);
		if(m_NetInfo != null && m_NetInfo.isConnected())
			iStatus = NETSTAT_CONNECTED;
		
		return iStatus;
	}
	
	public int OpenWiFi(Context m_Context)
	{
		int iResult = NETRESULT_ERROR;
		// A null context returns an error before any WiFi call is made.
		if(m_Context == null)
			return iResult;
		WifiManager m_WiFiMgr = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
		
		if(!m_WiFiMgr.isWifiEnabled()) // If the WiFi service is disabled
		{
			m_WiFiMgr.setWifiEnabled(true);

			int iWaitIdx = 0;
			// Checks up to ten times, one second apart; if WiFi is still disabled after the tenth
			// sleep, iWaitIdx reaches 10 and the result stays an error.
			while(true)
			{
				// Wait until the WiFi service is enabled.
				if(m_WiFiMgr.isWifiEnabled())
					break;

 				sleep(1000);
				if(++iWaitIdx >= 10)
					break; // Wait time out
			}
			
			if(iWaitIdx < 10)
				iResult = NETRESULT_SUCCESS;
			
			// Runs after a timeout as well as after success.
			sleep(2000); // Wait until the MAC address is retrieved.
		} // if(WIFI disabled)
		else
			iResult = NETRESULT_SUCCESS; // Already enabled
		
		return iResult;
	}
	
	public int GetLocalIP(String[] strIP)
	{
		// Get current IP address
		int iResult = NETRESULT_ERROR;
		
		try
		{
			for (Enumeration<NetworkInterface> enum_NetIF = NetworkInterface.getNetworkInterfaces(); enum_NetIF.hasMoreElements(); )
			{
			     NetworkInterface m_NetIF = enum_NetIF.nextElement();
			     for (Enumeration<InetAddress> enum_IPAddr = m_NetIF.getInetAddresses(); enum_IPAddr.hasMoreElements();)
			     {
			         InetAddress m_Addr = enum_IPAddr.nextElement();
			         // Every non-loopback address overwrites slot 0, so the last one found across
			         // all interfaces wins, and it may be IPv6.
			         if (!m_Addr.isLoopbackAddress())
			         {
		        		 strIP[0] = String.copyValueOf(m_Addr.getHostAddress().toCharArray());
		        		 iResult = NETRESULT_SUCCESS;
				     }
			      }
			 }
		}
		catch (SocketException e){}
		
		return iResult;		
	} // public int GetLocalIP(String[] strIP)
	
	public int GetLocalIPAddr(Context m_Context, String[] strIP)
	{
		WifiManager wifiMgr = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int iIPAddr = wifiInfo.getIpAddress();
		// The int holds the first octet in its lowest byte: 0x0101A8C0 gives 192.168.1.1.
		strIP[0] = new StringBuilder().append(iIPAddr & 0xFF).append('.').append((iIPAddr >> 8) & 0xFF).append('.').append((iIPAddr >> 16) & 0xFF).append('.').append(iIPAddr >> 24 & 0xFF).toString();
		return NETRESULT_SUCCESS;
	}
	
	public int GetLocalMac(Context m_Context, String[] strMac)
	{
		// Get current MAC address
		int iResult = NETRESULT_ERROR;
		
		try
		{
			WifiManager m_WiFiMgr = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
			// On any exception strMac is left untouched and the result stays NETRESULT_ERROR.
			strMac[0] = m_WiFiMgr.getConnectionInfo().getMacAddress();
			iResult = NETRESULT_SUCCESS;
		}
		catch (Exception e)
		{
		}
		
		return iResult;
	} // public int GetLocalMac(Context m_Context, String[] strMac)

	protected NetworkInfo GetNetworkInfo(Context m_Context)
	{
		NetworkInfo m_NetInfo = null;
		if(m_Context != null)
		{
			ConnectivityManager m_ConnectMgr = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);						
			m_NetInfo = m_ConnectMgr.getActiveNetworkInfo();
		}
		return m_NetInfo;
	}
	
	protected void sleep(int time)
	{
		// Sleep
		try
		{
			Thread.sleep(time);
		}
		catch (Exception e){}
		return;
	}
	
	// Get broadcast address
	public InetAddress getBroadcastAddress(Context m_Context)
	{
		try
		{
			WifiManager m_WiFiMgr = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = m_WiFiMgr.getDhcpInfo();
			if (dhcp == null)
				return null;

			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			// Writes the lowest byte first, matching the octet order of the DHCP ints.
			for (int k = 0; k < 4; k++)
				quads[k] = (byte)((broadcast >> k * 8) & 0xFF);
			return InetAddress.getByAddress(quads);
		}
		catch (Exception e){}
		
		return null;
	}
	
	// Get broadcast address at first.
	public InetAddress getBroadcastAddressFromIP(String strIP)
	{
		String[] pstrIP = strIP.split("\\.");
		if (pstrIP.length != 4)
			throw new IllegalArgumentException("Invalid IP address.");
	
		// Get broadcast address from IP address
		java.net.InetAddress m_InetAddr = null;
		try
		{
			String strBroadcastIP = pstrIP[0] + "." + pstrIP[1] + "." + pstrIP[2] + ".255";
			m_InetAddr = java.net.InetAddress.getByName(strBroadcastIP);
		}
		catch (Exception e)
		{
		    System.out.println("Failed to get broadcast message");
		    return null;
		}
	
		return m_InetAddr;
	}
	
	public boolean SendMagicPacket(String strIP, String strMac, int iPort)
	{
		boolean bResult = false;
		try
		{
			byte [] macBytes = getMacBytes(strMac);
			// Six 0xFF bytes followed by sixteen copies of the MAC: 6 + 16 × 6 = 102 bytes.
			byte [] bytes = new byte[6 + 16 * macBytes.length];
			for (int i = 0; i < 6; i++)
				bytes[i] = (byte)0xff;
			for (int j = 6; j < bytes.length; j += macBytes.length)
				System.arraycopy(macBytes, 0, bytes, j, macBytes.length);
		
			InetAddress address = getBroadcastAddressFromIP(strIP);
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, iPort);
			DatagramSocket socket = new DatagramSocket();
			socket.setTrafficClass(244);
			// Required for the socket to send to a broadcast address.
			socket.setBroadcast(true);
			socket.connect(address, iPort);
			socket.send(packet);
			socket.close();					
			bResult = true;
			
			String strLog = "Length:" + bytes.length + ", Magic Packet:";
			// Builds a comma-separated hex dump, logged only once the send has succeeded.
			for(int i = 0 ; i < bytes.length ; i++)
				strLog += Integer.toHexString(bytes[i] & 0xff) + ",";
			Log.e("WiFi GO! Send Magic Packet", strLog);
			
			System.out.println("Wake-on-LAN packet sent.");
		}
		catch (Exception e)
		{
			// Malformed MAC or IP strings throw IllegalArgumentException and end up here as well,
			// giving false.
			System.out.println("Failed to send Wake-on-LAN packet:" + e);
			bResult = false;
		}
		
		return bResult;
	}
	
	private static byte[] getMacBytes(String macStr) throws IllegalArgumentException
	{
		byte[] bytes = new byte[6];
		// Accepts colon or dash separators; anything other than exactly six parts is rejected.
		String[] hex = macStr.split("(\\:|\\-)");
		if (hex.length != 6)
			throw new IllegalArgumentException("Invalid MAC address.");
		
		try
		{
			for (int i = 0; i < 6; i++)
				bytes[i] = (byte)Integer.parseInt(hex[i], 16);
		}
		catch (NumberFormatException e)
		{
			// Converted so both kinds of format error surface as IllegalArgumentException.
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}
		
		return bytes;
	}
	
} // class NetworkHelp
