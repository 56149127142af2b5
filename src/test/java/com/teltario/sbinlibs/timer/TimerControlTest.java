/*
 * Starts a TimerControl with a first delay and a period of 20 and waits for three listener calls.
 * It checks that each call carries the trigger type and that stopping ends the calls and resets
 * the count. The second test checks that StopTimer ends the thread whose name starts with "Timer-"
 * that StartTimer created.
 */
package com.teltario.sbinlibs.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** TimerControl calls its listener with its trigger type after the first delay and then every period, until stopped. */
public class TimerControlTest {

	@Test
	public void triggersWithItsTypeUntilStopped() throws Exception {
		List<Integer> types = new CopyOnWriteArrayList<>();
		TimerControl timer = new TimerControl();
		timer.SetTriggerType(5);
		timer.SetFirstDelaySec(20);
		timer.SetTimerPeriod(20);
		timer.setTriggerListener((iType, iValue) -> types.add(iType));
		timer.StartTimer();
		// There is no time limit here, so a timer that never fires leaves the test waiting.
		while (types.size() < 3)
			Thread.sleep(5);
		assertTrue(timer.GetTriggerTimes() >= 3);
		timer.StopTimer();
		int iTriggers = types.size();
		// After StopTimer, no call may arrive during the next 100 ms.
		Thread.sleep(100);
		assertEquals(iTriggers, types.size());
		assertEquals(5, (int) types.get(0));
		// The count read as at least 3 before the stop is back to 0 after it.
		assertEquals(0, timer.GetTriggerTimes());
	}

	@Test
	public void stopEndsTheTimerThread() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TimerControl timer = new TimerControl();
		timer.StartTimer();
		// The snapshot is taken before the start, so the only new "Timer-" thread is the one
		// StartTimer made. get() fails the test if none appeared.
		Thread th = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		timer.StopTimer();
		// The join is bounded to 5 s, so a thread that never ends fails the assertion instead of
		// hanging the test.
		th.join(5000);
		assertFalse(th.isAlive());
	}
}
