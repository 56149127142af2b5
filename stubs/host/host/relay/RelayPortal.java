package host.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the relay portal (https://relay-portal.example, which lib.relay.RegistRelayFunc signs
 * in to), over HTTPS with the certificate for relay-portal.example that the build makes (KEYSTORE;
 * the phone's trust store, the test JVM's javax.net.ssl.trustStore, holds it): answers its /aae/*
 * POSTs (getservicearea, login, listprofile, logout, keepalive, updateprofile) from an account and device list file (portal.txt beside this file). A login
 * registers the signing-in device under its account and hands out the tickets the other requests
 * must carry; a wrong password or a stale ticket gets a non-zero status.
 */
public class RelayPortal
{
	public static final String	DEFAULT_FILE		= "stubs/host/host/relay/portal.txt";
	// the portal's key and certificate (PKCS12), made by the pom's relay-portal-tls step
	public static final String	KEYSTORE			= "target/relay-portal/portal.p12";
	private static final char[]	KEYSTORE_PASSWORD	= "relay-portal".toCharArray();

	private static final String	STATUS_OK			= "0";
	private static final String	STATUS_WRONG_LOGIN	= "1";
	private static final String	STATUS_BAD_TICKET	= "2";

	private final HttpServer					server;
	private final Map<String, String>			passwords	= new HashMap<String, String>();
	// account -> device id -> { status, name, service }
	private final Map<String, Map<String, String[]>>	devices	= new HashMap<String, Map<String, String[]>>();
	// device ticket -> { account, cusid, user ticket, device id }
	private final Map<String, String[]>			sessions	= new HashMap<String, String[]>();

	/**
	 * File lines: "account USERID PASSWORD", then that account's devices as
	 * "device DEVICEID STATUS SERVICE NAME" (NAME is the rest of the line); "#" starts a comment.
	 */
	public RelayPortal( int port, String strFile ) throws IOException
	{
		String strAccount = null;
		for ( String strLine : Files.readAllLines( Paths.get( strFile ), StandardCharsets.UTF_8 ) )
		{
			String[] pstr = strLine.trim().split( "\\s+", 5 );
			if ( pstr[0].equals( "account" ) )
			{
				strAccount = pstr[1];
				passwords.put( strAccount, pstr[2] );
				devices.put( strAccount, new LinkedHashMap<String, String[]>() );
			}
			else if ( pstr[0].equals( "device" ) )
			{
				devices.get( strAccount ).put( pstr[1], new String[] { pstr[2], pstr[4], pstr[3] } );
			}
		}
		HttpsServer httpsServer = HttpsServer.create( new InetSocketAddress( port ), 0 );
		httpsServer.setHttpsConfigurator( new HttpsConfigurator( TlsContext() ) );
		server = httpsServer;
		server.createContext( "/aae/", this::handle );
	}

	/** The TLS context that presents the portal's certificate (KEYSTORE). */
	private static SSLContext TlsContext() throws IOException
	{
		try ( InputStream in = Files.newInputStream( Paths.get( KEYSTORE ) ) )
		{
			KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
			keyStore.load( in, KEYSTORE_PASSWORD );
			KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
			kmf.init( keyStore, KEYSTORE_PASSWORD );
			SSLContext context = SSLContext.getInstance( "TLS" );
			context.init( kmf.getKeyManagers(), null, null );
			return context;
		}
		catch ( GeneralSecurityException e )
		{
			throw new IOException( "the portal's key store " + KEYSTORE, e );
		}
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop( 0 );
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** How many devices are signed in (logged in and not logged out). */
	public synchronized int getSessionCount()
	{
		return sessions.size();
	}

	private void handle( HttpExchange ex ) throws IOException
	{
		String strOp = ex.getRequestURI().getPath().substring( "/aae/".length() );
		String strHost = ex.getRequestHeaders().getFirst( "Host" ).replaceAll( ":\\d+$", "" );
		Map<String, String> req;
		try
		{
			req = parse( ex.getRequestBody().readAllBytes() );
		}
		catch ( Exception e )
		{
			req = null;
		}
		StringBuilder res = ( req == null || !ex.getRequestMethod().equals( "POST" ) ) ? null : answer( strOp, req, strHost );
		if ( res == null )
		{
			ex.sendResponseHeaders( 404, -1 );
			ex.close();
			return;
		}
		byte[] body = ( "<?xml version='1.0' encoding='UTF-8'?>\n<" + strOp + ">\n" + res + "</" + strOp + ">\n" ).getBytes( StandardCharsets.UTF_8 );
		ex.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8" );
		ex.sendResponseHeaders( 200, body.length );
		try ( OutputStream os = ex.getResponseBody() )
		{
			os.write( body );
		}
	}

	/** The elements of the response to a request; null for an unknown request. */
	private synchronized StringBuilder answer( String strOp, Map<String, String> req, String strHost )
	{
		StringBuilder res = new StringBuilder();
		String strTime = String.valueOf( System.currentTimeMillis() / 1000 );
		String strAccount = req.get( "userid" );
		boolean bPassword = strAccount != null && passwords.containsKey( strAccount ) && passwords.get( strAccount ).equals( req.get( "passwd" ) );
		String[] session = sessions.get( req.get( "deviceticket" ) );
		boolean bTicket = session != null && session[1].equals( req.get( "cusid" ) ) && ( req.get( "userticket" ) != null ? session[2].equals( req.get( "userticket" ) ) : session[3].equals( req.get( "deviceid" ) ) );

		switch ( strOp )
		{
			case "getservicearea":
				add( res, "status", bPassword ? STATUS_OK : STATUS_WRONG_LOGIN );
				if ( bPassword )
				{
					add( res, "servicearea", "https://" + strHost );
					add( res, "time", strTime );
				}
				return res;
			case "login":
				if ( !bPassword || req.get( "devicemd5mac" ) == null )
				{
					add( res, "status", STATUS_WRONG_LOGIN );
					return res;
				}
				// the device id of a device follows from its hashed MAC address
				String strDeviceId = "0013" + req.get( "devicemd5mac" );
				devices.get( strAccount ).put( strDeviceId, new String[] { "0", req.get( "devicename" ), req.get( "deviceservice" ) } );
				String[] newSession = { strAccount, "cus-" + strAccount, ticket(), strDeviceId };
				String strDeviceTicket = ticket();
				sessions.put( strDeviceTicket, newSession );
				add( res, "status", STATUS_OK );
				add( res, "cusid", newSession[1] );
				add( res, "userticket", newSession[2] );
				add( res, "deviceticket", strDeviceTicket );
				add( res, "deviceid", strDeviceId );
				add( res, "relayinfo", strHost + ":5061" );
				add( res, "stuninfo", strHost );
				add( res, "turninfo", strHost + ":80" );
				return res;
			case "listprofile":
				add( res, "status", bTicket ? STATUS_OK : STATUS_BAD_TICKET );
				if ( bTicket )
				{
					for ( Map.Entry<String, String[]> dev : devices.get( session[0] ).entrySet() )
					{
						res.append( "<profile>\n" );
						add( res, "deviceid", dev.getKey() );
						add( res, "devicestatus", dev.getValue()[0] );
						add( res, "devicename", dev.getValue()[1] );
						add( res, "deviceservice", dev.getValue()[2] );
						res.append( "</profile>\n" );
					}
				}
				return res;
			case "logout":
			case "keepalive":
				add( res, "status", bTicket ? STATUS_OK : STATUS_BAD_TICKET );
				if ( bTicket )
				{
					if ( strOp.equals( "logout" ) )
					{
						sessions.remove( req.get( "deviceticket" ) );
						devices.get( session[0] ).get( session[3] )[0] = "0";
					}
					add( res, "time", strTime );
				}
				return res;
			case "updateprofile":
				add( res, "status", bTicket ? STATUS_OK : STATUS_BAD_TICKET );
				if ( bTicket )
				{
					String[] dev = devices.get( session[0] ).get( session[3] );
					if ( req.get( "devicestatus" ) != null ) dev[0] = req.get( "devicestatus" );
					if ( req.get( "devicename" ) != null ) dev[1] = req.get( "devicename" );
					add( res, "deviceticketexpiretime", String.valueOf( System.currentTimeMillis() / 1000 + 3600 ) );
				}
				return res;
		}
		return null;
	}

	private static void add( StringBuilder res, String strName, String strValue )
	{
		res.append( "<" + strName + ">" + escape( strValue ) + "</" + strName + ">\n" );
	}

	private static String ticket()
	{
		return UUID.randomUUID().toString().replace( "-", "" );
	}

	/** The request's elements by name, those inside <profile> included; empty ones are left out. */
	private static Map<String, String> parse( byte[] body ) throws Exception
	{
		Map<String, String> map = new HashMap<String, String>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( body ) ).getDocumentElement().getElementsByTagName( "*" );
		for ( int i = 0; i < nodes.getLength(); i++ )
		{
			Element e = (Element) nodes.item( i );
			if ( e.getFirstChild() != null && e.getFirstChild().getNodeType() == Node.TEXT_NODE && !e.getTextContent().isEmpty() )
				map.put( e.getNodeName(), e.getTextContent() );
		}
		return map;
	}

	private static String escape( String str )
	{
		return str == null ? "" : str.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	/** Runs the portal: RelayPortal [PORT (443)] [FILE (DEFAULT_FILE)] */
	public static void main( String[] args ) throws IOException
	{
		new RelayPortal( args.length > 0 ? Integer.parseInt( args[0] ) : 443, args.length > 1 ? args[1] : DEFAULT_FILE ).start();
	}
}
