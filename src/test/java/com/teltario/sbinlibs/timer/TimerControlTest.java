package com.teltario.sbinlibs.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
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
		while (types.size() < 3)
			Thread.sleep(5);
		assertTrue(timer.GetTriggerTimes() >= 3);
		timer.StopTimer();
		int iTriggers = types.size();
		Thread.sleep(100);
		assertEquals(iTriggers, types.size());
		assertEquals(5, (int) types.get(0));
		assertEquals(0, timer.GetTriggerTimes());
	}
}
