/*
 * Runs a session with a remote relay portal by posting small XML documents over HTTP and reading
 * the XML replies. A caller builds one instance, which the static wrappers reach through a shared
 * reference, and calls GetRelaySAuthFunc first. That call stores the context and credentials, asks
 * the portal for a service area, then logs in with a hashed Wi-Fi MAC address and keeps the
 * returned customer ID, tickets, device ID and server lists in fields. Later calls reuse those
 * fields: device listing, keep-alive, profile update, logout, and copying the servers into a
 * NatCfg. Every request goes through postDataForRelayServer, and every reply is parsed with DOM by
 * scanning the children of one named element for a status of "0".
 */
package lib.relay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One instance holds all session state, and the static methods below act on the instance built
 * most recently.
 */
public class RegistRelayFunc {	

    public static final String LOGTAG_RELAY_LIB = "LOGTAG_RELAY_LIB";
    /**
     * Set by the constructor and read by every static wrapper, so calling a wrapper before any
     * instance exists throws a NullPointerException.
     */
    public static RegistRelayFunc _this = null;
    /**
     * Stored by GetRelaySAuthFunc and read by GetMACAddress to reach the Wi-Fi service, so login
     * has to run before anything needs the MAC.
     */
    public static Context _con = null;
    
    public String userIDRelayS;
    public String userPasswordRelayS;
    
    /**
     * Base address for every request; each method appends a path such as /aae/login to it.
     */
    public String servicePortalURLRelayS = "https://relay-portal.example";
    
    /**
     * Filled from the servicearea element of the getservicearea reply; it only decides whether
     * login is attempted and is never used as a request address.
     */
    public String serviceAreaURLRelayS = "";
    /**
     * Session values taken from the login reply and sent with every later request; they hold the
     * empty literal until a login reply supplies them.
     */
    public String strCusid = "";
    public String strUserTicket = "";
    public String strDeviceTicket = "";
    public String strDeviceID = "";
    /**
     * Rebuilt in place by GetDeviceList and returned by reference, so a list a caller already
     * holds changes on the next listing.
     */
    public List<DevListInfo> list = new ArrayList <DevListInfo>();    
    
    /**
     * During login these collect each relayinfo, stuninfo and turninfo value followed by a
     * semicolon; the three arrays below are their splits.
     */
    public String strCombineRelayinfo = "";
    public String strCombineStuninfo = "";
    public String strCombineTurninfo = "";
    public String [] strRelayinfo;
    public String [] strStuninfo;
    public String [] strTurninfo;
    
    /**
     * Registers this instance as the one the static wrappers use; building a second instance
     * replaces the first.
     */
    public RegistRelayFunc()
    {
    	_this = this;
    }
    
    /**
     * Must come before the other wrappers, because it stores the context used for the MAC lookup
     * and the credentials the portal checks, then returns the result of the two-step
     * authorization.
     */
    public static boolean GetRelaySAuthFunc(Context con, String userId, String userPwd)
    {
    	_con=con;
    	  
    	_this.userIDRelayS=userId;
    	_this.userPasswordRelayS=userPwd;
    	  
    	return _this.GetRelaySAuth();
    }
    
    /**
     * Returns the shared list after refreshing it; after a failure the list is empty or holds
     * whatever was parsed before the failure.
     */
    public static List<DevListInfo> ListProfileFunc()
    {    	    	      	  
    	return _this.GetListProfile();
    }
    
    public static boolean LogOutRelaySFunc()
    {
    	return _this.LogOutRelayS();
    }
    
    /**
     * Copies the login results into cfg and returns that same object; before a successful login
     * the device ID and ticket still hold the empty literal they start with, so cfg comes back
     * unchanged.
     */
    public static NatCfg SetConfigFunc(NatCfg cfg)
    {
		if (_this.strDeviceID != "" && _this.strDeviceTicket != "")
		{
			// The device ID gets a fixed domain suffix, and the server arrays are assigned by
			// reference, so cfg and this instance share them until a later login assigns new
			// arrays.
			cfg.device_id = new StringBuilder(String.valueOf(_this.strDeviceID)).append("@relay-server.example").toString();
			cfg.device_pwd = _this.strDeviceTicket;
			cfg.sip_srv = _this.strRelayinfo;
			cfg.stun_srv = _this.strStuninfo;
			cfg.turn_srv = _this.strTurninfo;
			
			// Counts are the lengths after splitting; with no matching element in the login reply,
			// splitting the empty string gives one empty entry, so a count is 1, not 0.
			cfg.sip_srv_cnt = _this.strRelayinfo.length;
			cfg.stun_srv_cnt = _this.strStuninfo.length;
			cfg.turn_srv_cnt = _this.strTurninfo.length;
		}
		
    	return cfg;
    }
    
    public static boolean GetKeepAliveFunc()
    {
    	return _this.GetKeepAlive();
    }
    
    public static boolean UpdateProfileFunc(String strDeviceStatus)
    {
    	return _this.GetUpdateProfile(strDeviceStatus);
    }
    
    public boolean GetRelaySAuth()
    {
    	return GetAuthorizationRelayS() ;
    }
    
    /**
     * The refresh has to finish before the field is returned, because GetDeviceList clears and
     * refills the same list object.
     */
    public List<DevListInfo> GetListProfile()
    {
    	GetDeviceList();
    	return list;
    }
    
    public boolean LogOutRelayS()
    {
    	return LogOutRelay();
    }
    
    public boolean GetKeepAlive()
    {
    	return KeepAlive();
    }
    
    public boolean GetUpdateProfile(String strDeviceStatus)
    {
    	return UpdateProfile(strDeviceStatus);
    }
    
    // Escapes XML special characters so that values cannot change the structure of a request document
    public static String escapeXml(String value) {
    	// Null comes back as null, which string concatenation in the request builders writes as
    	// the text null.
    	if (value == null) {
    		return null;
    	}
    	
    	// The ampersand is replaced first so the entities added by the later replacements are not
    	// escaped again; if it came last, "<" would end up as "&amp;lt;".
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Returns the lowercase hex MD5 of str, or the empty string if no MD5 provider can be
     * obtained.
     */
    private static String MD5(String str){
    	MessageDigest md5 = null;
    	   
    	try {
    		md5 = MessageDigest.getInstance( "MD5" );
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return "";
    	}

    	// Only the low byte of each character is hashed
    	char[] charArray = str.toCharArray();
    	byte[] byteArray = new byte[charArray.length];
    	
    	for (int i = 0; i < charArray.length; ++i){
    		byteArray[i] = (byte) charArray[i];
    	}
    	
    	byte[] md5Bytes = md5.digest( byteArray );
    	StringBuffer hexValue = new StringBuffer();
    	
    	// Each digest byte is masked to 0..255 and written as two hex digits: byte -1 becomes 255,
    	// "ff", and byte 10 becomes "a", padded to "0a"; the 16 digest bytes give 32 characters.
    	for( int i = 0; i < md5Bytes.length; i++ ){
    		int val = ( (int)md5Bytes[i] ) & 0xff;
    		
    		if ( val < 16 )
    			hexValue.append( "0" );
    		
    		hexValue.append( Integer.toHexString( val ) );
    	}
    	
    	return hexValue.toString();
	}
    
    /**
     * Joins the colon-separated Wi-Fi MAC into one lowercase string, so AA:BB:CC:DD:EE:FF becomes
     * aabbccddeeff; any exception, including a null context or a null MAC, gives the empty string,
     * which login treats as failure.
     */
    private String GetMACAddress() {
		try {
			String MacAddress = "";

			WifiManager wifi = (WifiManager) _con
			.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();
			String[] names = info.getMacAddress().split(":");
			for (String name : names) {			
				MacAddress +=name;
			}
			
			return MacAddress.toLowerCase();
			
		} catch (Exception e) {
			Log.e(new StringBuilder("GetMACAddress()").append("-----").toString(), e.toString());
			return "";
		}
	}
    
    /**
     * Posts dataStr as UTF-8 text/xml and returns the response body only for HTTP 200; a null or
     * empty dataStr sends nothing. Errors and other status codes return the empty string, and the
     * XML parsers in the callers then throw on it, which sends them to their catch blocks.
     */
    private String postDataForRelayServer(String rUrl, String dataStr) {
    	// A new client for each call; the finally block shuts its connection manager down on every
    	// path, after the body has already been read into a string.
    	HttpClient httpclient = new DefaultHttpClient();
		StringBuilder url = new StringBuilder();
        url.append(rUrl);
        HttpPost httpRequest = new HttpPost(url.toString());
        // The same cookie header goes out with every request, whatever the session state.
        httpRequest.addHeader("Cookie", "ONE_VER=1_0; path=/; sid=0002");
        
        try {   
               if (dataStr != null) {                   
                   if (dataStr.length() > 0) {                  
                	   StringEntity se = new StringEntity(dataStr, "UTF-8");
                       se.setContentType("text/xml");
                       httpRequest.setEntity(se);
                       HttpResponse httpresponse = httpclient.execute(httpRequest);
                       
                       if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            return EntityUtils.toString(httpresponse.getEntity());
                       } else {                       
                          Log.e("postDataForRelayServer", "Write httpresponse Fail!!!!");
                       }	                   
                   }
               }
        }
        catch (ClientProtocolException e) {
        	 Log.e("postDataForRelayServer", "ClientProtocal Fail !!!!!!!!!!!!!!");
        	 e.printStackTrace();  
        } 
        catch (IOException e) {  
        	 Log.e("postDataForRelayServer", "IOException Fail !!!!!!!!!!!!!!");
        	 e.printStackTrace();  
        } 
        catch (Exception e) {  
        	 Log.e("postDataForRelayServer", "Exception Fail !!!!!!!!!!!!!!");
        	 e.printStackTrace();  
        }
        finally{
        	httpclient.getConnectionManager().shutdown();
        }
        
        return "";
	}
    
    /**
     * Refreshes list from the listprofile reply; this needs a prior login and returns with the
     * list untouched while any of the three session values is still the empty literal.
     */
    private void GetDeviceList() {
    	if (strCusid == "" || strUserTicket == "" || strDeviceTicket == "") {
    		Log.d("GetDeviceList", "strCusid: " + strCusid + ", strUserTicket set: " + (strUserTicket != "") + ", strDeviceTicket set: " + (strDeviceTicket != ""));
    		return;
    	}
    	
        if (list != null && list.size() > 0) {
        	DevListInfo delInfo;
        	
        	for (Iterator<DevListInfo> iterator = list.iterator(); iterator.hasNext(); ) {
        		delInfo = iterator.next();
        	}
        	
        	// Old entries are dropped before the request is sent, so a failed request leaves an
        	// empty list.
        	list.clear();
        }
        
    	try {    		    		
    		// Unlike the other requests, this one carries no XML declaration.
    		String mXML = new StringBuilder().append("<listprofile>").append("<cusid>" + strCusid + "</cusid>").append("<userticket>" + strUserTicket + "</userticket>").append("<deviceticket>" + strDeviceTicket + "</deviceticket>").append("</listprofile>").toString();
    		
    		String responseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/listprofile").toString(), mXML);
    		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    		Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseXML.getBytes("utf-8"))));
    		document.getDocumentElement().normalize();
    		// getElementsByTagName searches the whole document, including the root, so a reply
    		// whose root element is listprofile is matched.
    		NodeList nodeList = document.getElementsByTagName("listprofile");
    		
    		for (int y = 0; y < nodeList.getLength(); y++) {
    			Element element = (Element) nodeList.item(y);
    			NodeList childNodes = element.getChildNodes();
    			
    			for (int x = 0; x < childNodes.getLength(); x++) {
    				Node childNode = childNodes.item(x);
    				
    				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
    					Element childElement = (Element) childNode;
    					
    					if ("status".equals((childElement.getNodeName()))) {
    						String status = childElement.getFirstChild().getNodeValue();
    						
    						// A non-zero status stops parsing, and profiles added from earlier
    						// elements stay in the list.
    						if (!status.equals("0")) {
    							Log.e("ListProfile", new StringBuilder("ListProfile Fail!! Status Code:").append(status).toString());
    							return;
    						}
    					}
    					else if ("profile".equals(childElement.getNodeName())) {
    						NodeList nlData = childElement.getChildNodes();
    						// One object per profile element. It joins the list only when a
    						// non-empty deviceservice element is reached, so a profile without one
    						// is never listed, while elements after deviceservice still write into
    						// the object already listed.
    						DevListInfo data_buf = new DevListInfo();
    						
    						for (int z = 0; z < nlData.getLength(); z++) {
    							Node data_info = nlData.item(z);
    							
    							if (data_info.getNodeType() == Node.ELEMENT_NODE) {
    								// Elements with no text are skipped before getFirstChild is
    								// read from them.
    								if( "".equals(data_info.getTextContent()) ) {
    									Log.v("data_info", "element content is null");
    								}
    									
    								else {
    									Element ElementInfo = (Element) data_info;
    									
    									if ("deviceid".equals((ElementInfo.getNodeName()))) {
    										data_buf.DEVICE_ID = ElementInfo.getFirstChild().getNodeValue();
    										Log.d("DeviceId: ", data_buf.DEVICE_ID);
    									}
    									else if ("devicestatus".equals((ElementInfo.getNodeName()))) {
    										data_buf.DEVICE_STATUS = ElementInfo.getFirstChild().getNodeValue();
    										Log.d("DeviceStatus: ", data_buf.DEVICE_STATUS);
    									}
    									else if ("devicename".equals((ElementInfo.getNodeName()))) {
    										data_buf.DEVICE_NAME = ElementInfo.getFirstChild().getNodeValue();
    										Log.d("DeviceName: ", data_buf.DEVICE_NAME);
    									}
    									else if ("deviceservice".equals((ElementInfo.getNodeName()))) {
    										data_buf.DEVICE_SERVICE = ElementInfo.getFirstChild().getNodeValue();
    										Log.d("deviceservice", data_buf.DEVICE_SERVICE);
    										list.add(data_buf);
    									}
    								}
    							}
    						}
    						
    						Log.d("ListCount: ", String.valueOf(list.size()));
    					}
    				}
    			}
    		}
    	}
    	catch (Exception e) {
    		Log.e("GetDeviceList", "Exception Fail!!!!!!!!!!");
    		e.printStackTrace();
    	}
    }

    /**
     * Sends two requests in order: getservicearea with the credentials, then login with the
     * credentials, the hashed MAC and the build ID, but only if a service area came back and a MAC
     * was found. Returns true once the login reply parses with status 0, or with no status element
     * at all.
     */
    private boolean GetAuthorizationRelayS()
    {
        boolean bValue = false;

        try {        	
        	String mXML = "<?xml version='1.0' encoding='UTF-8'?>\n<getservicearea>\n" + "<userid>"+ escapeXml(userIDRelayS) +"</userid>\n" + "<passwd>"+ escapeXml(userPasswordRelayS)+"</passwd>\n" + "</getservicearea>";
        	Log.e(LOGTAG_RELAY_LIB, new StringBuilder("[RegistRelayFunc-GetAuthorizationRelayS] getservicearea url:").append(servicePortalURLRelayS).toString());
        	String responseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/getservicearea").toString(), mXML);
        	Log.e(LOGTAG_RELAY_LIB, new StringBuilder("[RegistRelayFunc-GetAuthorizationRelayS] getservicearea response:").append(responseXML).toString());
            
        	try {
        		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        		Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseXML.getBytes("utf-8"))));
        		document.getDocumentElement().normalize();
        		NodeList nodeList = document.getElementsByTagName("getservicearea");
        		
        		for (int y = 0; y < nodeList.getLength(); y++) {
        			Element element = (Element) nodeList.item(y);
        			NodeList childNodes = element.getChildNodes();
        			
        			for (int x = 0; x < childNodes.getLength(); x++) {
        				Node childNode = childNodes.item(x);

        				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        					Element childElement = (Element) childNode;
        					
        					// A non-zero status here returns before login is attempted.
        					if ("status".equals((childElement.getNodeName()))) {
        						String status = childElement.getFirstChild().getNodeValue();
        						
        						if (!status.equals("0")) {
        							Log.e("GetServiceArea", new StringBuilder("GetSerivceArea Fail!! Status Code: ").append(status).toString());
        							return false;
        						}
        					}
        					else if ("servicearea".equals((childElement.getNodeName()))) {
        						serviceAreaURLRelayS = childElement.getFirstChild().getNodeValue();
        						Log.e("test", serviceAreaURLRelayS);
        					}
        					else if ("time".equals((childElement.getNodeName()))) {
        						String str_time  = childElement.getFirstChild().getNodeValue();
        						Log.e("test", str_time);
        					}
        					else {
        						// Any other element ends the scan of this node
        						break;
        					}
        				}
        			}
        		} 
        	}
        	catch (Exception e) {
        		Log.e("PARSE", "Parsing XML Fail!!!!!!!!!!!!!!!");
        		e.printStackTrace();
        		return false;
        	}
        	
        	// The field is never reset in this method, so a service area from an earlier
        	// successful call still lets login go ahead.
        	if(serviceAreaURLRelayS == "") {
                System.out.print("[GetAuthorizationRelayS] serviceAreaURLRelayS is empty, return");
                return false;
            }
        	
            String strMacAddress = GetMACAddress();

            if(strMacAddress == "") {
            	System.out.print("[RelayAgent][GetAuthorizationRelayS] don't find the mac address !!!, return");
                return false;
            }
            else {
            	Log.e("MacAddress", strMacAddress);
            }
            
            // Build.ID is used as the device name, here and in UpdateProfile.
            String strLocalComputerName =  Build.ID;
            Log.e("LocalComName", strLocalComputerName);

            // Only the MD5 hex of the MAC is put into the login request.
            String hashedMacAddress = MD5(strMacAddress);
            Log.d("HashedMacAddress", hashedMacAddress);
            
            // The deviceservice, devicetype and permission values are fixed; only the credentials,
            // the hash and the name vary.
            String mLoginXML = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<login>\n").append("<userid>" + escapeXml(userIDRelayS)).append("</userid>\n").append("<passwd>" + escapeXml(userPasswordRelayS)).append("</passwd>\n").append("<devicemd5mac>" + hashedMacAddress).append("</devicemd5mac>\n").append("<devicename>" + strLocalComputerName).append("</devicename>\n").append("<deviceservice>" + "0002").append("</deviceservice>\n").append("<devicetype>13</devicetype>\n").append("<permission>0</permission>\n").append("</login>").toString();
            Log.e(LOGTAG_RELAY_LIB, new StringBuilder("[RegistRelayFunc-GetAuthorizationRelayS] login: url:").append(servicePortalURLRelayS).toString());
            // Login is posted to the portal base address, not to serviceAreaURLRelayS.
            String loginResponseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/login").toString(), mLoginXML);
            Log.e(LOGTAG_RELAY_LIB, new StringBuilder("[RegistRelayFunc-GetAuthorizationRelayS] login response length: ").append(loginResponseXML.length()).toString());
            
            try {
            	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            	DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            	Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(loginResponseXML.getBytes("utf-8"))));
            	document.getDocumentElement().normalize();
            	NodeList nodeList = document.getElementsByTagName("login");
            	// Clears the accumulators so servers from an earlier login are not carried over;
            	// the session fields are not cleared and keep their earlier values unless this
            	// reply replaces them.
            	strCombineRelayinfo = strCombineStuninfo = strCombineTurninfo = "";
            	
            	for (int y = 0; y < nodeList.getLength(); y++) {
            		Element element = (Element) nodeList.item(y);
            		NodeList childNodes = element.getChildNodes();
            		
            		for (int x = 0; x < childNodes.getLength(); x++) {
            			Node childNode = childNodes.item(x);
            			
            			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
            				Element childElement = (Element) childNode;
            				
            				if ("status".equals((childElement.getNodeName()))) {
            					String status = childElement.getFirstChild().getNodeValue();
            					
            					// Fields read from elements that came before a failing status keep
            					// their new values.
            					if (!status.equals("0")) {
            						Log.e("LogIn", new StringBuilder("Login Fail!! Status Code:").append(status).toString());
            						return false;
            					}
            				}
            				else if ("cusid".equals((childElement.getNodeName()))) {
            					strCusid  = childElement.getFirstChild().getNodeValue();
            					Log.d("strCusid", strCusid);
            				}
            				else if ("userticket".equals((childElement.getNodeName()))) {
            					strUserTicket = childElement.getFirstChild().getNodeValue();
            					Log.d("userticket", "received");
            				}
            				else if ("deviceticket".equals((childElement.getNodeName()))) {
            					strDeviceTicket = childElement.getFirstChild().getNodeValue();
            					Log.d("deviceticket", "received");
            				}
            				else if ("deviceid".equals((childElement.getNodeName()))) {
            					strDeviceID   = childElement.getFirstChild().getNodeValue();
            					Log.d("deviceid", strDeviceID);
            				}
            				else if ("relayinfo".equals((childElement.getNodeName()))) {
            					// Repeated elements each add a value and a semicolon, so two
            					// relayinfo elements a and b give "a;b;".
            					strCombineRelayinfo  += childElement.getFirstChild().getNodeValue() + ";";
            					Log.d("relayinfo", strCombineRelayinfo);
            				}
            				else if ("stuninfo".equals((childElement.getNodeName()))) {
            					strCombineStuninfo  += childElement.getFirstChild().getNodeValue() + ";";
            					Log.d("stuninfo", strCombineStuninfo);
            				}
            				else if ("turninfo".equals((childElement.getNodeName()))) {
            					strCombineTurninfo += childElement.getFirstChild().getNodeValue() + ";";
            					Log.d("turninfo", strCombineTurninfo);
            				}
            			}
            		}
            	}

	            // split drops trailing empty strings, so "a;b;" gives two entries, but an empty
	            // accumulator gives one empty entry.
	            strRelayinfo = strCombineRelayinfo.split(";");
	            strStuninfo = strCombineStuninfo.split(";");
	            strTurninfo = strCombineTurninfo.split(";");
	            
	            bValue = true;
            } 
            catch (Exception e) {
            	// Parse errors in the login reply end here with false, including the empty reply
            	// from a failed post.
            	bValue = false;
            	Log.e("Error", "Please input valid ID and password!");
            }
        } 
        catch (Exception e) {
           // Reached for failures outside the inner parse blocks; bValue is still false at this
           // point.
           Log.e("GetAuthoriztion", "GetAuthoriztion Fail !!!!!!!!!!!!!!");
           e.printStackTrace();
        }
        
        return bValue;
    }
    
    /**
     * Ends the session on the portal. Returns false only for a non-zero status or an exception, so
     * a reply with no logout element or no status counts as success; the session fields keep their
     * values afterwards.
     */
    private boolean LogOutRelay()
    {    	
    	try {    		
    		String mXML = new StringBuilder().append("<?xml version='1.0' encoding='UTF-8'?>\n<logout>\n").append("<cusid>"+strCusid+"</cusid>\n").append("<deviceid>"+strDeviceID+"</deviceid>\n").append("<deviceticket>"+strDeviceTicket+"</deviceticket>\n").append("</logout>").toString();
    		
    		String responseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/logout").toString(), mXML);
    		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    		Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseXML.getBytes("utf-8"))));
    		document.getDocumentElement().normalize();
    		// The status is looked for only under elements named logout, so a reply with a
    		// different root is not checked at all.
    		NodeList nodeList = document.getElementsByTagName("logout");
    		
    		for (int y = 0; y < nodeList.getLength(); y++) {
    			Element element = (Element) nodeList.item(y);
    			NodeList childNodes = element.getChildNodes();
    			
    			for (int x = 0; x < childNodes.getLength(); x++) {
    				Node childNode = childNodes.item(x);
    				
    				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
    					Element childElement = (Element) childNode;
    					
    					if ("status".equals((childElement.getNodeName()))) {
    						String status = childElement.getFirstChild().getNodeValue();
    						
    						if (!status.equals("0")) {
    							Log.e("LogOut", new StringBuilder("Logout Fail!! Status Code:").append(status).toString());
    							return false;
    						}
    					}
    					else if ("time".equals((childElement.getNodeName()))) {
    						String strtime  = childElement.getFirstChild().getNodeValue();
    						Log.d("strtime-------------------", strtime);
    					}
    				}
    			}
    		}
    		
    		return true;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		
    		try{
    			return false;
    		}
    		catch(Exception er){
    			er.printStackTrace();
    		}
    	}
    	return false;
    }
    
    /**
     * Refreshes the session using the same three session values, with the same rule as
     * LogOutRelay: true unless a status other than 0 appears or parsing fails.
     */
    private boolean KeepAlive()
    {
    	try {    		
    		String mXML = new StringBuilder().append("<?xml version='1.0' encoding='UTF-8'?>\n<keepalive>\n").append("<cusid>"+strCusid+"</cusid>\n").append("<deviceid>"+strDeviceID+"</deviceid>\n").append("<deviceticket>"+strDeviceTicket+"</deviceticket>\n").append("</keepalive>").toString();
    		
    		// A failed post returns the empty string, and the parse below then throws, so the
    		// result is false.
    		String responseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/keepalive").toString(), mXML);
    		
    		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    		Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseXML.getBytes("utf-8"))));
    		document.getDocumentElement().normalize();
    		NodeList nodeList = document.getElementsByTagName("keepalive");
    		
    		for (int y = 0; y < nodeList.getLength(); y++) {
    			Element element = (Element) nodeList.item(y);
    			NodeList childNodes = element.getChildNodes();
    			
    			for (int x = 0; x < childNodes.getLength(); x++) {
    				Node childNode = childNodes.item(x);
    				
    				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
    					Element childElement = (Element) childNode;
    					
    					if ("status".equals((childElement.getNodeName()))) {
    						String status = childElement.getFirstChild().getNodeValue();
    						Log.e("keep relay alive", new StringBuilder("keepalive Fail!! Status Code:").append(status).toString());
    						
    						if (!status.equals("0")) {
    							Log.e("keepalive", new StringBuilder("keepalive Fail!! Status Code:").append(status).toString());
    							return false;
    						}
    					}
    					else if ("time".equals((childElement.getNodeName()))) {
    						String strtime  = childElement.getFirstChild().getNodeValue();  
    						Log.d("strtime-------------------", strtime);
    					}
    				}
    			}
    		}
    		
    		return true;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		
    		try {
    			return false;
    		}
    		catch(Exception er) {
    			er.printStackTrace();
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Sends Build.ID as the device name and the caller's status string, inserted as given, inside
     * a profile element; the service, NAT and description elements are sent empty.
     */
    private boolean UpdateProfile(String strDeviceStatus)
    {
    	try {    		
    		String mXML = new StringBuilder().append("<?xml version='1.0' encoding='UTF-8'?>\n<updateprofile>\n").append("<cusid>"+strCusid+"</cusid>\n").append("<deviceid>"+strDeviceID+"</deviceid>\n").append("<deviceticket>"+strDeviceTicket+"</deviceticket>\n").append("<profile>\n").append("<devicename>"+Build.ID+"</devicename>\n").append("<deviceservice></deviceservice>\n").append("<devicestatus>"+strDeviceStatus+"</devicestatus>\n").append("<permission>0</permission>\n").append("<devicenat></devicenat>\n").append("<devicedesc></devicedesc>\n").append("</profile>\n</updateprofile>").toString();
    		
    		String responseXML = postDataForRelayServer(new StringBuilder(servicePortalURLRelayS).append("/aae/updateprofile").toString(), mXML);
    		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    		Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseXML.getBytes("utf-8"))));
    		document.getDocumentElement().normalize();
    		NodeList nodeList = document.getElementsByTagName("updateprofile");
    		
    		for (int y = 0; y < nodeList.getLength(); y++) {
    			Element element = (Element) nodeList.item(y);
    			NodeList childNodes = element.getChildNodes();
    			
    			for (int x = 0; x < childNodes.getLength(); x++) {
    				Node childNode = childNodes.item(x);
    				
    				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
    					Element childElement = (Element) childNode;
    					
    					if ("status".equals((childElement.getNodeName()))) {
    						String status  = childElement.getFirstChild().getNodeValue();
    						// The same success rule applies as in the other session requests: only
    						// a status other than 0, or an exception, gives false.
    						Log.e("updateprofile", new StringBuilder("updateprofile Success!! Status Code:").append(status).toString());
    						
    						if (!status.equals("0")) {
    							Log.e("updateprofile", new StringBuilder("updateprofile Fail!! Status Code:").append(status).toString());
    							return false;
    						}
    					}
    					else if("deviceticketexpiretime".equals((childElement.getNodeName()))) {
    						// The ticket expiry time is only logged; nothing here stores it or
    						// schedules a renewal from it.
    						String expiretime = childElement.getFirstChild().getNodeValue();
    						Log.d("deviceticketexpiretime-------------------", expiretime);
    					}
    				}
    			}
    		}
    		
    		return true;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		
    		try{
    			return false;
    		}
    		catch(Exception er){
    			er.printStackTrace();
    		}
    	}
    	
    	return false;
    }
}
