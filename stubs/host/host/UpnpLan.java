// The host's part for tests on the stand-in LAN of stubs/lan.sh (what a phone on that LAN provides): Wi-Fi
// connected with the LAN address (or the next one, when the phone's address changes), bound services handing over
// their binders, the LAN's devices as the app finds them, and SOAP calls another controller on the LAN makes.
// Fails, not skips, when the test JVM is not inside the LAN.
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.devicelistener.DeviceListRegistryListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDAServiceTypeHeader;
import org.teleal.cling.model.types.UDAServiceType;

public class UpnpLan
{
	public static final String LAN_IP = "10.77.0.1";
	/** The address the phone moves to when its address changes (ChangeAddress). */
	public static final String LAN_IP_NEXT = "10.77.0.2";
	public static final String SERVER_NAME = "MyMedia LAN Server";
	public static final String SERVER_DESCRIPTION = "http://10.77.0.1:8200/rootDesc.xml";
	public static final String RENDERER_NAME = "MyMedia LAN Renderer";
	public static final String RENDERER_DESCRIPTION = "http://10.77.0.1:49494/description.xml";
	// The control URLs of the services other controllers on the LAN call (from the devices' descriptions).
	public static final String SERVER_CONTENTDIRECTORY = "http://10.77.0.1:8200/ctl/ContentDir";
	public static final String RENDERER_AVTRANSPORT = "http://10.77.0.1:49494/upnp/control/rendertransport1";

	/** Wi-Fi connected, with the LAN's address. */
	public static void ConnectWifi() throws Exception
	{
		InetAddress address = InetAddress.getByName(LAN_IP);
		assertNotNull("No stand-in LAN here: run the tests through bash stubs/lan.sh (see README)",
				NetworkInterface.getByInetAddress(address));
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(address);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ShadowConnectivityManager connectivity = shadowOf(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		connectivity.setActiveNetworkInfo(wifi);
		// a phone's network infos carry their type's name (NetworkHelp.isWiFiActive reads it); Robolectric's have none
		for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		// as on a phone the connectivity broadcast is sticky: a receiver registered for it gets the current state
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A test's UPnP service (a JUnit rule): Wi-Fi connected, the service created and its binder at hand; destroyed after. */
	public static class Stack extends ExternalResource
	{
		private final Class<? extends Service> m_ServiceClass;
		private ServiceController<? extends Service> m_Controller;
		public AndroidUpnpService upnpService;

		public Stack(Class<? extends Service> serviceClass)
		{
			m_ServiceClass = serviceClass;
		}

		@Override
		protected void before() throws Throwable
		{
			ConnectWifi();
			m_Controller = StartService(m_ServiceClass);
			// The binder comes from a direct onBind call here, not through bindService as an app
			// on a phone gets it.
			upnpService = (AndroidUpnpService) m_Controller.get().onBind(new Intent());
		}

		@Override
		protected void after()
		{
			if (m_Controller != null)
				m_Controller.destroy();
		}
	}

	/** Creates the service; bindService then connects to its binder, as on a phone. */
	public static <T extends Service> ServiceController<T> StartService(Class<T> serviceClass)
	{
		ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent = new Intent(app, serviceClass);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
				controller.get().onBind(intent));
		// bindService then calls onServiceConnected before it returns, where a phone delivers it
		// later on the main thread.
		shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
		return controller;
	}

	/** Searches as the app does and returns the devices DeviceListRegistryListener reports, by name. */
	public static Map<String, DeviceItemUpnp> FindDevices(AndroidUpnpService upnpService, String... pstrNames)
			throws InterruptedException
	{
		final Map<String, DeviceItemUpnp> mapDevices = new ConcurrentHashMap<String, DeviceItemUpnp>();
		DeviceListRegistryListener listener = new DeviceListRegistryListener(new DeviceListRegistryListener.DeviceListener() {
			@Override
			public void OnDeviceAdded(DeviceItemUpnp display)
			{
				mapDevices.put(display.GetDisplayName(), display);
			}

			@Override
			public void OnDeviceRemoved(DeviceItemUpnp display)
			{
			}
		});
		upnpService.getRegistry().addListener(listener);
		upnpService.getControlPoint().search(new UDAServiceTypeHeader(new UDAServiceType("ConnectionManager")));
		for (int i = 0; i < 200 && !mapDevices.keySet().containsAll(java.util.Arrays.asList(pstrNames)); i++)
			Thread.sleep(100);
		upnpService.getRegistry().removeListener(listener);
		return mapDevices;
	}

	/**
	 * The phone's address changes to strIP (the LAN's interface then holds it too): Wi-Fi reports it, and the phone
	 * tells the apps with the sticky connectivity broadcast.
	 */
	public static void ChangeAddress(String strIP) throws Exception
	{
		InetAddress address = InetAddress.getByName(strIP);
		if (NetworkInterface.getByInetAddress(address) == null)
			new ProcessBuilder("ip", "addr", "add", strIP + "/24", "dev", "v0").inheritIO().start().waitFor();
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(address);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Takes strIP off the LAN's interface again. */
	public static void RemoveAddress(String strIP) throws Exception
	{
		new ProcessBuilder("ip", "addr", "del", strIP + "/24", "dev", "v0").inheritIO().start().waitFor();
	}

	/**
	 * Another controller on the LAN calls strAction of the service strServiceType ("AVTransport:1", "ContentDirectory:1")
	 * at strControlUrl with the argument elements strArgs; returns the SOAP response, arguments still XML-escaped.
	 */
	public static String Soap(String strControlUrl, String strServiceType, String strAction, String strArgs) throws Exception
	{
		String strType = "urn:schemas-upnp-org:service:" + strServiceType;
		String strBody = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + strAction + " xmlns:u=\""
				+ strType + "\">" + strArgs + "</u:" + strAction + "></s:Body></s:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(strControlUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		conn.setRequestProperty("SOAPACTION", "\"" + strType + "#" + strAction + "\"");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(strBody.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The value of the first element strName in a SOAP response, unescaped once. */
	public static String SoapValue(String strResponse, String strName)
	{
		int iStart = strResponse.indexOf("<" + strName + ">"), iEnd = strResponse.indexOf("</" + strName + ">");
		if (iStart < 0 || iEnd < 0)
			return null;
		return strResponse.substring(iStart + strName.length() + 2, iEnd).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The renderer's transport state (PLAYING, PAUSED_PLAYBACK, STOPPED...), as another controller reads it. */
	public static String RendererState() throws Exception
	{
		return SoapValue(Soap(RENDERER_AVTRANSPORT, "AVTransport:1", "GetTransportInfo", "<InstanceID>0</InstanceID>"),
				"CurrentTransportState");
	}
}
