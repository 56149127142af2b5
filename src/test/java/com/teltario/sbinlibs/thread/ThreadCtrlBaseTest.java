package com.teltario.sbinlibs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** ThreadCtrlBase runs a listener's ThreadRun on a worker thread, in a loop until stopped or once. */
public class ThreadCtrlBaseTest {

	@Test
	public void loopsUntilStoppedOrRunsOnce() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		ThreadCtrlBase loop = new ThreadCtrlBase(7, iID -> { runs.addAndGet(iID); sleepQuietly(5); }, false);
		loop.startThread();
		assertTrue(loop.IsThreadRun());
		while (runs.get() < 21)
			Thread.sleep(5);
		loop.stopThread();
		assertFalse(loop.IsThreadRun());
		int iRuns = runs.get();
		Thread.sleep(50);
		assertEquals(iRuns, runs.get());

		runs.set(0);
		ThreadCtrlBase once = new ThreadCtrlBase(1, iID -> runs.incrementAndGet(), true);
		once.startThread();
		for (int i = 0; i < 100 && once.IsThreadRun(); i++)
			Thread.sleep(10);
		assertFalse(once.IsThreadRun());
		assertEquals(1, runs.get());
	}

	private static void sleepQuietly(int iMs) {
		try { Thread.sleep(iMs); } catch (InterruptedException e) { }
	}
}
