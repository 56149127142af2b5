/*
 * Runs the same loop on two threads at once and checks that no increment or addition is lost in
 * the holders, then checks plain set and get on each holder type.
 */
package com.teltario.sbinlibs.synchonizeItem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Synchonize* holders keep a value that several threads change at once (PlaybackCtrlDMR's status flags). */
public class SynchonizeItemTest {

	/**
	 * Both threads are started before either is joined, so their loops overlap. The joins also
	 * make their results visible to the test thread.
	 */
	private static void twice(Runnable r) throws InterruptedException {
		Thread t1 = new Thread(r), t2 = new Thread(r);
		t1.start();
		t2.start();
		t1.join();
		t2.join();
	}

	@Test
	public void keepEveryChangeFromTwoThreads() throws Exception {
		SynchonizeInt si = new SynchonizeInt();
		SynchonizeLongEx sl = new SynchonizeLongEx(5);
		twice(() -> {
			for (int i = 0; i < 10000; i++) {
				si.CtrlItem(SynchonizeInt.ACTION_TYPE_INCREASE, 0);
				sl.AddValue(2);
			}
		});
		// Two threads times 10000 increments gives 20000. The long starts at 5 and gains 2 × 20000
		// = 40000, which ends at 40005.
		assertEquals(20000, si.CtrlItem(SynchonizeInt.ACTION_TYPE_GET, 0));
		assertEquals(40005, sl.GetValue());
		// A set returns the value just stored, here 3.
		assertEquals(3, si.CtrlItem(SynchonizeInt.ACTION_TYPE_SET, 3));

		SynchonizeIntEx sie = new SynchonizeIntEx(1);
		sie.SetValue(4);
		assertEquals(4, sie.GetValue());
		sl.SetValue(-1);
		assertEquals(-1, sl.GetValue());
	}
}
