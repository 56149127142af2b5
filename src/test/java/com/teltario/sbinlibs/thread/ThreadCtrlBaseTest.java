/*
 * Drives ThreadCtrlBase with listeners that count their calls. A looping instance runs for several
 * passes, is stopped, and must then make no more calls. An instance built with true must end by
 * itself after exactly one call. The second test restarts a loop whose stop gave up while a pass
 * was still running, and checks that only one thread then goes on calling the listener.
 */
package com.teltario.sbinlibs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** ThreadCtrlBase runs a listener's ThreadRun on a worker thread, in a loop until stopped or once. */
public class ThreadCtrlBaseTest {

	@Test
	public void loopsUntilStoppedOrRunsOnce() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// Each pass adds the id 7, so a count of 21 means at least three passes have run.
		ThreadCtrlBase loop = new ThreadCtrlBase(7, iID -> { runs.addAndGet(iID); sleepQuietly(5); }, false);
		loop.startThread();
		assertTrue(loop.IsThreadRun());
		while (runs.get() < 21)
			Thread.sleep(5);
		loop.stopThread();
		assertFalse(loop.IsThreadRun());
		// No pass may add anything in the 50 ms after stopThread returns, so the worker must have
		// left its loop.
		int iRuns = runs.get();
		Thread.sleep(50);
		assertEquals(iRuns, runs.get());

		runs.set(0);
		ThreadCtrlBase once = new ThreadCtrlBase(1, iID -> runs.incrementAndGet(), true);
		once.startThread();
		// Polls for up to 1 s (100 × 10 ms) for the single run to finish.
		for (int i = 0; i < 100 && once.IsThreadRun(); i++)
			Thread.sleep(10);
		assertFalse(once.IsThreadRun());
		assertEquals(1, runs.get());
	}

	@Test
	public void aRunOutlastingTheStopEndsAfterItWhenStartedAgain() throws Exception {
		Set<Thread> threads = ConcurrentHashMap.newKeySet();
		AtomicBoolean bFirst = new AtomicBoolean(true);
		ThreadCtrlBase loop = new ThreadCtrlBase(1, iID -> {
			// Only the first pass lasts 3.5 s; every later pass takes about 5 ms.
			long lEnd = System.currentTimeMillis() + (bFirst.getAndSet(false) ? 3500 : 5);
			while (System.currentTimeMillis() < lEnd)
				sleepQuietly(5);
			threads.add(Thread.currentThread());
		}, false);
		loop.startThread();
		Thread.sleep(100);
		loop.stopThread(); // gives up after 3 s, while the first run has 0.4 s to go
		loop.startThread();
		Thread.sleep(1000);
		// By now the long first pass has ended, so after clearing, the set holds only threads that
		// finish a pass in the next 200 ms. A size of 1 means no second worker loops beside the
		// new one.
		threads.clear();
		Thread.sleep(200);
		assertEquals(1, threads.size());
		assertTrue(loop.IsThreadRun());
		loop.stopThread();
	}

	private static void sleepQuietly(int iMs) {
		// An interrupt only cuts the sleep short, and the listener goes on.
		try { Thread.sleep(iMs); } catch (InterruptedException e) { }
	}
}
