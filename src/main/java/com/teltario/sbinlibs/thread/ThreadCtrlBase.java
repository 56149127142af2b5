/*
 * Runs a listener's ThreadRun on a worker thread, either once or repeatedly, tagged with the given
 * ID. A status flag (TERMINAL, RUNNING, STOPPING), read and written only through the synchronized
 * CtrlStatusFlag, links the callers to the worker. startThread marks RUNNING and starts a thread,
 * the loop repeats while RUNNING, and stopThread marks STOPPING, interrupts, and polls for
 * TERMINAL. WaitAndNotify lets the worker wait on its own Thread object until another caller
 * notifies it.
 */
package com.teltario.sbinlibs.thread;

public class ThreadCtrlBase implements Runnable{
	/**
	 * Upper bound in milliseconds for stopThread's wait, polled in 100 ms steps, so at most about
	 * 30 checks.
	 */
	private final static int iMaxStopThreadWaitTime = 3000;
	public interface ThreadRunListener
	{		
		 public abstract void ThreadRun(int iThreadID);
	}
	
	private static final int STATUS_TERMINAL  =   1;
	private static final int STATUS_RUNNING = 2;
	private static final int STATUS_STOPPING = 3;
	
	private static final byte TYPE_READ = 1;
	private static final byte TYPE_WRITE = 2;
	
	private ThreadRunListener m_RunListener =  null;
	private int iThreadID = 0;
	private int iSendStatus = STATUS_TERMINAL;
	private volatile Thread m_Thread = null;
	
	public final byte TYPE_WAIT =1;
	public final byte TYPE_NOTIFY =2;
	
	
	boolean bIsRunOnce = false;

	public ThreadCtrlBase(int iID,ThreadRunListener l,boolean bIsRunOnceIn)
	{
		iThreadID = iID;
		m_RunListener = l;
		bIsRunOnce = bIsRunOnceIn;
	}
	
	public void startThread()
	{
		// RUNNING is set before the thread starts, so the run loop's first check already passes.
		if (CtrlStatusFlag(TYPE_READ,0) != STATUS_RUNNING)
		{
			CtrlStatusFlag(TYPE_WRITE,STATUS_RUNNING);
			m_Thread = new Thread(this);
	        m_Thread.start();
		}
	}
	
	public boolean IsThreadRun()
	{
		return (CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING);
	}
	
	public void stopThread()
	{
		if (m_Thread != null)
		{
			if (CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING)
			{
				CtrlStatusFlag(TYPE_WRITE,STATUS_STOPPING);				
				
				m_Thread.interrupt();	
				
				// Wait until the run loop reports it has terminated, up to the limit
				int iTotalSleepTime = 0;
				int iSleepInterval = 100;
				while(CtrlStatusFlag(TYPE_READ,0) != STATUS_TERMINAL)
				{
					sleep(iSleepInterval);
					iTotalSleepTime += iSleepInterval;
					if (iTotalSleepTime >= iMaxStopThreadWaitTime)
					{
						break;
					}
				}
				// Cleared even after a timeout; the old thread then fails the identity check in
				// run and exits without writing TERMINAL.
				m_Thread = null;
			}	
	    }	
	}
	

	/**
	 * One locked accessor for the status: a read returns it, a write stores iValue and returns 0.
	 */
	private synchronized int CtrlStatusFlag(byte btType,int iValue) {
 		int iReturn = 0;

		if (btType == TYPE_READ) {
			iReturn = iSendStatus;
		} else if (btType == TYPE_WRITE) {
			iSendStatus = iValue;
		}
		return iReturn;
	}
	
	public void run() {
		if (bIsRunOnce == false)
		{
			// Only the current thread loops: one left by a stop that timed out ends after its run.
			while (CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING && m_Thread == Thread.currentThread())
			{				
				if (m_RunListener != null)
				{
					m_RunListener.ThreadRun(iThreadID);	
				}
			}	
		}
		else
		{
			if (m_RunListener != null)
			{
				m_RunListener.ThreadRun(iThreadID);	
			}
		}
		// Only the current thread may write TERMINAL, so a thread left by a timed-out stop cannot
		// overwrite a newer thread's RUNNING.
		if (m_Thread == Thread.currentThread())
			CtrlStatusFlag(TYPE_WRITE,STATUS_TERMINAL);
	}
	
	public void sleep(int time) 
	{
		try {
			Thread.sleep(time);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * TYPE_WAIT blocks on m_Thread, forever when iMaxWaitTime is -1, otherwise up to that many
	 * milliseconds; any other type wakes one waiter. Exceptions, including the interrupt sent by
	 * stopThread, are swallowed, so a wait just returns early.
	 */
	public void WaitAndNotify(int iType,int iMaxWaitTime)
	{
		try {			
			if (iType == TYPE_WAIT)
			{
				synchronized (m_Thread) 
				{
					if (iMaxWaitTime == -1)
					    m_Thread.wait();	
					else
						m_Thread.wait(iMaxWaitTime);
				}	
			}
			else
			{
				synchronized (m_Thread) 
				{
					m_Thread.notify();	
				}	
			}
		} catch (Exception e) {

		}
		
	}
	
}
