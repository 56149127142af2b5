package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.util.DataSource;

import host.relay.RelayPortal;
import host.relay.TunnelFarEnd;

import java.io.File;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

// The host's part of the phone that the start and the tests set up for the app (never the app itself):
// the MediaStore over a media folder and media info for Robolectric's MediaPlayer, and the system's part in
// bringing the activities the app starts to the front (Robolectric only records them).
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

	// The phone on the stand-in LAN of stubs/lan.sh, as the start and the app's tests find it: Wi-Fi connected, NFC,
	// the MediaStore over the LAN's media folder, the relay portal and the tunnel's far end (the remote computer's
	// media server is the LAN's minidlna), and the system's part in binding the app's services.
	public static void SetupPhone() throws Exception
	{
		UpnpLan.ConnectWifi();
		// the phone has NFC (Robolectric's has none unless told)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		SetupMediaStore(new File(System.getenv("MYMEDIA_LAN_MEDIA")));
		if (m_RelayPortal == null)
		{
			m_RelayPortal = new RelayPortal(443, RelayPortal.DEFAULT_FILE);
			m_RelayPortal.start();
			m_TunnelFarEnd = new TunnelFarEnd(33345, UpnpLan.SERVER_DESCRIPTION);
			m_TunnelFarEnd.start();
		}
		// bindService creates the service and connects to its binder, as the system does
		System.setProperty("robolectric.bindRealServices", "true");
	}

	// The relay portal SetupPhone started (the tests see what the app did there).
	public static RelayPortal GetRelayPortal()
	{
		return m_RelayPortal;
	}

	// The remote computer at the tunnel's far end switched off (its media server no longer answers) or on again.
	public static void SetTunnelFarEnd(boolean bOn) throws Exception
	{
		if (bOn == (m_TunnelFarEnd != null))
			return;
		if (bOn)
		{
			m_TunnelFarEnd = new TunnelFarEnd(33345, UpnpLan.SERVER_DESCRIPTION);
			m_TunnelFarEnd.start();
		}
		else
		{
			m_TunnelFarEnd.stop();
			m_TunnelFarEnd = null;
		}
	}

	// The activities the app has open, the one in front last.
	private static List<ActivityController<? extends Activity>> m_listActivities = new ArrayList<ActivityController<? extends Activity>>();

	// Launches activity as the launcher does; later activities the app starts are launched by Run.
	public static <T extends Activity> T Launch(Class<T> activity, Intent intent)
	{
		ActivityController<T> ctrl = Robolectric.buildActivity(activity, intent).setup();
		m_listActivities.add(ctrl);
		return ctrl.get();
	}

	// Closes the app's activities as the system does when the app ends (its services are then unbound and stopped).
	public static void Finish()
	{
		while (!m_listActivities.isEmpty())
		{
			ActivityController<? extends Activity> ctrl = m_listActivities.remove(m_listActivities.size() - 1);
			if (!ctrl.get().isDestroyed())
				ctrl.pause().stop().destroy();
		}
		// and drops the bindings the destroyed activities left, so the stopped services end too
		for (ServiceConnection conn : new ArrayList<ServiceConnection>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()))
			RuntimeEnvironment.getApplication().unbindService(conn);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Activity GetCurActivity()
	{
		return m_listActivities.isEmpty() ? null : m_listActivities.get(m_listActivities.size() - 1).get();
	}

	// The last dialog of that class shown, or null.
	public static <T extends Dialog> T LastShown(Class<T> dialogClass)
	{
		T dlgLast = null;
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dialogClass.isInstance(dlg))
				dlgLast = dialogClass.cast(dlg);
		return dlgLast;
	}

	// Lets the app run for lMilliSeconds, or until condition holds; see RunUntil.
	public static void Run(long lMilliSeconds)
	{
		RunUntil(null, lMilliSeconds);
	}

	// Lets the app run until condition holds (checked on the main thread) or lMilliSeconds pass, and tells which:
	// the main looper runs what is posted to it, an activity the app starts comes to the front (the one in front
	// gets it as a new intent when it is of the same class, as singleTop and singleTask activities do), and one
	// that finishes goes, bringing back the one below it.
	public static boolean RunUntil(Callable<Boolean> condition, long lMilliSeconds)
	{
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// real time, whatever the sandbox makes of System.currentTimeMillis()
		long lLast = Clock.systemUTC().millis(), lEnd = lLast + lMilliSeconds;
		try
		{
			do
			{
				// The main looper's clock goes with real time, so delayed posts and frames come due as on a phone.
				long lNow = Clock.systemUTC().millis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lNow - lLast));
				lLast = lNow;
				Intent intent = shadowApp.getNextStartedActivity();
				if (intent != null && intent.getComponent() != null)
					StartActivity(intent);
				ActivityController<? extends Activity> ctrl = m_listActivities.isEmpty() ? null : m_listActivities.get(m_listActivities.size() - 1);
				if (ctrl != null && ctrl.get().isFinishing())
				{
					m_listActivities.remove(ctrl);
					ctrl.pause().stop().destroy();
					if (!m_listActivities.isEmpty())
						m_listActivities.get(m_listActivities.size() - 1).restart().start().resume();
				}
				if (condition != null && condition.call())
					return true;
				Thread.sleep(20);
			} while (Clock.systemUTC().millis() < lEnd);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return false;
	}

	@SuppressWarnings("unchecked")
	private static void StartActivity(Intent intent) throws ClassNotFoundException
	{
		ActivityController<? extends Activity> top = m_listActivities.isEmpty() ? null : m_listActivities.get(m_listActivities.size() - 1);
		// Any activity of the same class in front gets the intent through newIntent, whatever its
		// launch mode or the intent's flags; Android gives a standard-mode activity a new instance
		// instead.
		if (top != null && top.get().getClass().getName().equals(intent.getComponent().getClassName()))
		{
			// the system pauses it for the new intent and resumes it after
			top.pause().newIntent(intent).resume();
			return;
		}
		Class<? extends Activity> activity = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		if (top != null)
			top.pause().stop();
		m_listActivities.add(Robolectric.buildActivity(activity, intent).setup());
	}
}
