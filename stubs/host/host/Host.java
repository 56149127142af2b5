package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.example.mymedia.MediaPlaybackService;
import com.example.mymedia.UPnPService;

import fi.iki.elonen.ASUSHttpServerService;
import host.relay.RelayPortal;
import host.relay.TunnelFarEnd;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

// The host's part of the phone that the start and the tests set up for the app (never the app itself):
// the MediaStore over a media folder and media info for Robolectric's MediaPlayer, and the system's part in
// running the app's services and activities (Robolectric records start, stop and bind calls but runs nothing).
public class Host 
{
	// Registers the MediaStore stand-in for the "media" authority over folder, and media info for its files.
	public static MediaStoreStandIn SetupMediaStore(File folder)
	{
		MediaStoreStandIn m_MediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		m_MediaStore.SetFolder(folder);
		for (File file : MediaStoreStandIn.ListFiles(folder))
			AddMediaInfo(file.getAbsolutePath(), file);
		return m_MediaStore;
	}
	
	// Lets Robolectric's MediaPlayer play strDataSource (a path or a URL) as file, for the duration its
	// header gives; a file whose duration cannot be read gets none, so the player refuses it.
	public static void AddMediaInfo(String strDataSource, File file)
	{
		Long lDuration = MediaStoreStandIn.ReadDuration(file);
		if (lDuration != null)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strDataSource), new ShadowMediaPlayer.MediaInfo(lDuration.intValue(), 0));
	}

	private static RelayPortal m_RelayPortal = null;
	private static TunnelFarEnd m_TunnelFarEnd = null;

	// The phone on the stand-in LAN of stubs/lan.sh, as the start and the app's tests find it: Wi-Fi connected,
	// the MediaStore over the LAN's media folder, the relay portal and the tunnel's far end (the remote computer's
	// media server is the LAN's minidlna), and the app's services ready to start and bind.
	public static void SetupPhone() throws Exception
	{
		UpnpLan.ConnectWifi();
		SetupMediaStore(new File(System.getenv("MYMEDIA_LAN_MEDIA")));
		if (m_RelayPortal == null)
		{
			m_RelayPortal = new RelayPortal(80, RelayPortal.DEFAULT_FILE);
			m_RelayPortal.start();
			m_TunnelFarEnd = new TunnelFarEnd(33345, UpnpLan.SERVER_DESCRIPTION);
			m_TunnelFarEnd.start();
		}
		SetupServices(UPnPService.class, MediaPlaybackService.class, ASUSHttpServerService.class);
	}

	private static Map<String, ServiceController<? extends Service>> m_Services = new HashMap<String, ServiceController<? extends Service>>();
	private static ActivityController<? extends Activity> m_CurActivity = null;
	private static int m_iStartId = 0;

	// Creates each service as the system does on its first start or bind, and answers binds with its binder.
	@SafeVarargs
	public static void SetupServices(Class<? extends Service>... services)
	{
		Application app = RuntimeEnvironment.getApplication();
		m_Services.clear();
		for (Class<? extends Service> service : services)
		{
			ServiceController<? extends Service> ctrl = Robolectric.buildService(service).create();
			Intent intent = new Intent(app, service);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), ctrl.get().onBind(intent));
			m_Services.put(service.getName(), ctrl);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T GetService(Class<T> service)
	{
		return (T)m_Services.get(service.getName()).get();
	}

	// Launches activity as the launcher does; later activities the app starts are launched by Run.
	public static <T extends Activity> T Launch(Class<T> activity, Intent intent)
	{
		ActivityController<T> ctrl = Robolectric.buildActivity(activity, intent).setup();
		m_CurActivity = ctrl;
		return ctrl.get();
	}

	public static Activity GetCurActivity()
	{
		return m_CurActivity == null ? null : m_CurActivity.get();
	}

	// Lets the app run for iMilliSeconds: the main looper runs what is posted to it, started and stopped
	// services get their intents, and a started activity comes to the front (the one in front gets it as a
	// new intent when it is of the same class, as singleTop and singleTask activities do).
	public static void Run(long iMilliSeconds)
	{
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		long lEnd = System.currentTimeMillis() + iMilliSeconds;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowApp.getNextStartedService()) != null)
			{
				ServiceController<? extends Service> ctrl = m_Services.get(intent.getComponent().getClassName());
				if (ctrl != null)
					ctrl.withIntent(intent).startCommand(0, ++m_iStartId);
			}
			while ((intent = shadowApp.getNextStoppedService()) != null)
			{
				ServiceController<? extends Service> ctrl = m_Services.remove(intent.getComponent().getClassName());
				if (ctrl != null)
					ctrl.destroy();
			}
			if ((intent = shadowApp.getNextStartedActivity()) != null && intent.getComponent() != null)
				StartActivity(intent);
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		} while (System.currentTimeMillis() < lEnd);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static void StartActivity(Intent intent)
	{
		if (m_CurActivity != null && m_CurActivity.get().getClass().getName().equals(intent.getComponent().getClassName()))
		{
			m_CurActivity.newIntent(intent);
			return;
		}
		try
		{
			Class<? extends Activity> activity = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			if (m_CurActivity != null)
				m_CurActivity.pause().stop();
			m_CurActivity = Robolectric.buildActivity(activity, intent).setup();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}
}
