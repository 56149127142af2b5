package host;

import android.os.SystemClock;

import java.time.Clock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

// The phone's SystemClock.sleep (src/test/resources/robolectric.properties names this shadow): the thread sleeps
// for real. Robolectric's advances the shared clock instead, at once, so a thread that polls with it (such as
// PlaybackCtrlLocal's progress loop) spins and runs the clock months ahead; the clock goes with real time (Host.RunUntil).
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock
{
	@Implementation
	protected static void sleep(long lMilliSeconds)
	{
		// real time (the sandbox's System.nanoTime is the shadow clock); as on a phone, an interrupt does not end the sleep but stays set
		long lEnd = Clock.systemUTC().millis() + lMilliSeconds;
		boolean bInterrupted = false;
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
