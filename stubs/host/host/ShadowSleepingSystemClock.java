package host;

import android.os.SystemClock;

import java.time.Clock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

// The host's part: on a phone SystemClock.sleep() puts the calling thread to sleep. Robolectric's paused clock
// only moves on instead, so the app's polling threads (GlobalFunction.Sleep) would spin and run the clock ahead
// by years; here the thread really sleeps, and the clock stays the main looper's (Host.RunUntil moves it with
// real time). Registered for every test in src/test/resources/robolectric.properties.
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock
{
	@Implementation
	protected static void sleep(long lMilliSeconds)
	{
		// Uninterruptible, as on a phone: an interrupt is kept for the thread to see afterwards.
		boolean bInterrupted = false;
		long lEnd = Clock.systemUTC().millis() + lMilliSeconds;
		for (long lLeft = lMilliSeconds; lLeft > 0; lLeft = lEnd - Clock.systemUTC().millis())
		{
			try
			{
				Thread.sleep(lLeft);
			}
			catch (InterruptedException e)
			{
				bInterrupted = true;
			}
		}
		if (bInterrupted)
			Thread.currentThread().interrupt();
	}
}
