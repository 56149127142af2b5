package fi.iki.elonen;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.example.mymedia.globalFunction.GlobalFunction;

import java.io.File;
import java.io.IOException;

// Serves this device's files to renderers on port 7070, by absolute path, while the service lives.
public class ASUSHttpServerService extends Service 
{
	private static final int PORT = 7070;
	
	//Binder interface
	private final IBinder mBinder = new ASUSHttpServerBinder();
	
	private SimpleWebServer m_WebServer = null;
	
	@Override
	public void onCreate()
	{
		GlobalFunction.getInstance().Log("[ASUSHttpServerService-onCreate]");
		super.onCreate();
		
		// The root "/" lets any absolute path be served, and a null host listens on all
		// interfaces.
		m_WebServer = new SimpleWebServer(null, PORT, new File("/"), true);
		try
		{
			// A failed start, such as port 7070 in use, is only logged, and the service goes on
			// without serving.
			m_WebServer.start();
		}
		catch (IOException e)
		{
			GlobalFunction.getInstance().Log("[ASUSHttpServerService-onCreate] " + e);
		}
	}
	
	@Override
	public void onDestroy()
	{
		GlobalFunction.getInstance().Log("[ASUSHttpServerService-onDestroy]");
		m_WebServer.stop();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	//Binder
	public class ASUSHttpServerBinder extends Binder 
	{
		public ASUSHttpServerService getService()
		{
			return ASUSHttpServerService.this;
		}
	}
	
	// nanohttpd-webserver's SimpleWebServer, whose own path encoding (private in 2.3.1) is opened as the
	// static encodeUri that builds the URLs it serves (ContentBrowseLocal).
	public static class SimpleWebServer extends fi.iki.elonen.SimpleWebServer
	{
		/**
		 * Never started; it exists only as the instance for the reflective call, because encodeUri
		 * is an instance method.
		 */
		private static final SimpleWebServer m_Encoder = new SimpleWebServer(null, PORT, new File("/"), true);
		
		public SimpleWebServer(String host, int port, File wwwroot, boolean quiet)
		{
			super(host, port, wwwroot, quiet);
		}
		
		public static String encodeUri(String uri)
		{
			try
			{
				java.lang.reflect.Method m = fi.iki.elonen.SimpleWebServer.class.getDeclaredMethod("encodeUri", String.class);
				// Needed because the superclass method is private.
				m.setAccessible(true);
				return (String) m.invoke(m_Encoder, uri);
			}
			catch (ReflectiveOperationException e)
			{
				// Fails loudly when the superclass has no such method.
				throw new IllegalStateException(e);
			}
		}
	}
}
