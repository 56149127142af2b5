/*
 * Tests GenericsQueue's CtrlQueue, which both inserts and removes through a one-element array, and
 * its Clear. Clear must wait for a caller that holds the queue's monitor.
 */
package com.teltario.sbinlibs.genericsQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GenericsQueue hands items out first in, first out. */
public class GenericsQueueTest {

	@Test
	public void removesInInsertOrderAndReportsEmpty() {
		GenericsQueue<String> queue = new GenericsQueue<>();
		// A one-element array serves as the slot: INSERT takes item[0] and REMOVE writes the head
		// into it.
		String[] item = {"a"};
		queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_INSERT, item);
		// Changing the slot after the first insert must not change the "a" already queued.
		item[0] = "b";
		queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_INSERT, item);
		assertTrue(queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_REMOVE, item));
		assertEquals("a", item[0]);
		assertTrue(queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_REMOVE, item));
		assertEquals("b", item[0]);
		assertFalse(queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_REMOVE, item));
		// A null slot is refused with false.
		assertFalse(queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_INSERT, null));
	}

	@Test
	public void clearWaitsWhileTheQueueIsInUse() throws Exception {
		GenericsQueue<String> queue = new GenericsQueue<>();
		String[] item = {"a"};
		queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_INSERT, item);
		Thread clear = new Thread(queue::Clear);
		synchronized (queue) { // as CtrlQueue holds it while it inserts or removes
			clear.start();
			// The 200 ms join gives Clear time to run; since the lock is held it must still be
			// blocked, so the remove below finds "a".
			clear.join(200);
			assertTrue(queue.CtrlQueue(GenericsQueue.QUEUE_TYPE_REMOVE, item));
		}
		// Clear can finish only once the synchronized block has released the queue.
		clear.join();
	}
}
