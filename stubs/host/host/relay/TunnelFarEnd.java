package host.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the far end of a relay tunnel, the remote computer's media server, which the app
 * reaches at 127.0.0.1:33345 (relayHelp.RELAY_SERVER_PORT) once the natnl stand-in reports the call:
 * it serves a LAN media server's description (fetched from the description URL it is given) as
 * /DeviceDescription.xml and passes every other request, headers and body, on to that server.
 */
public class TunnelFarEnd
{
	// hop-by-hop headers and those the HTTP classes set themselves
	private static final Set<String>	NOT_PASSED	= Set.of( "host", "connection", "keep-alive", "content-length", "transfer-encoding", "date" );

	private final HttpServer		server;
	private final ExecutorService	executor	= Executors.newCachedThreadPool();
	private final URL				description;

	public TunnelFarEnd( int port, String strDescriptionUrl ) throws IOException
	{
		description = new URL( strDescriptionUrl );
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		server.createContext( "/", this::handle );
		server.setExecutor( executor );
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop( 0 );
		executor.shutdownNow();
	}

	private void handle( HttpExchange ex ) throws IOException
	{
		String strPath = ex.getRequestURI().getRawPath();
		String strQuery = ex.getRequestURI().getRawQuery();
		URL url = strPath.equals( "/DeviceDescription.xml" ) ? description : new URL( description, strPath + ( strQuery != null ? "?" + strQuery : "" ) );
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setInstanceFollowRedirects( false );
		con.setRequestMethod( ex.getRequestMethod() );
		for ( Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet() )
		{
			if ( !NOT_PASSED.contains( h.getKey().toLowerCase() ) )
				con.setRequestProperty( h.getKey(), String.join( ", ", h.getValue() ) );
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		if ( body.length > 0 )
		{
			con.setDoOutput( true );
			con.setFixedLengthStreamingMode( body.length );
			try ( OutputStream os = con.getOutputStream() )
			{
				os.write( body );
			}
		}

		int iCode;
		try
		{
			iCode = con.getResponseCode();
		}
		catch ( IOException e )
		{
			ex.sendResponseHeaders( 502, -1 );
			ex.close();
			return;
		}
		for ( Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet() )
		{
			if ( h.getKey() != null && !NOT_PASSED.contains( h.getKey().toLowerCase() ) )
				ex.getResponseHeaders().put( h.getKey(), h.getValue() );
		}
		InputStream in = iCode >= 400 ? con.getErrorStream() : con.getInputStream();
		long lLength = con.getContentLengthLong();
		boolean bNoBody = in == null || ex.getRequestMethod().equals( "HEAD" ) || iCode == 204 || iCode == 304 || lLength == 0;
		// for the exchange, 0 means a chunked body of unknown length and -1 none
		ex.sendResponseHeaders( iCode, bNoBody ? -1 : Math.max( lLength, 0 ) );
		try ( OutputStream os = ex.getResponseBody() )
		{
			if ( !bNoBody )
				in.transferTo( os );
		}
		finally
		{
			if ( in != null ) in.close();
		}
	}

	/** Runs the far end: TunnelFarEnd PORT DESCRIPTION-URL (of a LAN media server) */
	public static void main( String[] args ) throws IOException
	{
		new TunnelFarEnd( Integer.parseInt( args[0] ), args[1] ).start();
	}
}
