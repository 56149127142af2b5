// The host's part for tests on the stand-in LAN of stubs/lan.sh (what a phone on that LAN provides): Wi-Fi
// connected with the LAN address, bound services handing over their binders, and the LAN's devices as the app
// finds them. Fails, not skips, when the test JVM is not inside the LAN.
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

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
	public static final String SERVER_NAME = "MyMedia LAN Server";
	public static final String SERVER_DESCRIPTION = "http://10.77.0.1:8200/rootDesc.xml";
	public static final String RENDERER_NAME = "MyMedia LAN Renderer";
	public static final String RENDERER_DESCRIPTION = "http://10.77.0.1:49494/description.xml";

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

	/** Creates the service; bindService then connects to its binder, as on a phone. */
	public static <T extends Service> ServiceController<T> StartService(Class<T> serviceClass)
	{
		ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent = new Intent(app, serviceClass);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
				controller.get().onBind(intent));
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
}
