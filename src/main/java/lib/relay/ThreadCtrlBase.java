/*
 * Runs a ThreadRunListener callback with a fixed id on a new thread, either once or in a loop that
 * lasts while the status stays RUNNING. The status moves to RUNNING in startThread, to STOPPING in
 * stopThread, and back to TERMINAL at the end of run, with each change going through
 * CtrlStatusFlag. stopThread interrupts the thread and polls for TERMINAL for a bounded time. The
 * identity check against m_Thread in run keeps an abandoned thread from overwriting a newer
 * thread's status. WaitAndNotify lets callbacks wait on or wake the thread object's monitor.
 */
package lib.relay;

public class ThreadCtrlBase implements Runnable {
    /**
     * Selectors for CtrlStatusFlag; TYPE_WAIT and TYPE_NOTIFY reuse the same values for
     * WaitAndNotify.
     */
    private static final byte TYPE_READ = 0x01;
    private static final byte TYPE_WRITE = 0x02;

    public final byte TYPE_WAIT = TYPE_READ;
    public final byte TYPE_NOTIFY = TYPE_WRITE;

    private static final int STATUS_TERMINAL = 0x01;
    private static final int STATUS_RUNNING = 0x02;
    private static final int STATUS_STOPPING = 0x03;

    public interface ThreadRunListener {
        public void ThreadRun(int iID);
    };

    private ThreadRunListener m_RunListener = null;

    private int iThreadID = 0;
    private int iSendStatus = STATUS_TERMINAL;

    /**
     * Volatile because the starting and stopping threads write it while the worker reads it for
     * its identity check.
     */
    private volatile Thread m_Thread = null;

    /**
     * The longest time stopThread waits, in milliseconds, checked in 100 ms steps, so at most 30
     * polls.
     */
    private static final int iMaxStopThreadWaitTime = 3000;

    /**
     * True runs the callback exactly once; false repeats it back to back with no pause between
     * calls.
     */
    boolean bIsRunOnce = false;

    public ThreadCtrlBase(int iID, ThreadRunListener l, boolean bIsRunOnceIn) {
        iThreadID = iID;
        m_RunListener = l;
        bIsRunOnce = bIsRunOnceIn;
    }

    //*******************************************************************
    //Function: start
    //***********************************************************************
    public void startThread() {
        // Does nothing while RUNNING, so repeated starts never launch a second thread. RUNNING is
        // written before start, so IsThreadRun is true at once and the loop in run sees it on
        // entry.
        if (CtrlStatusFlag(TYPE_READ, 0) != STATUS_RUNNING) {
            CtrlStatusFlag(TYPE_WRITE, STATUS_RUNNING);
            m_Thread = new Thread(this);
            m_Thread.start();
        }
    }

    //*******************************************************************
    //Function: is running
    //***********************************************************************
    public boolean IsThreadRun() {
        // STOPPING counts as not running.
        return (CtrlStatusFlag(TYPE_READ, 0) == STATUS_RUNNING);
    }

    //*******************************************************************
    //Function: stop
    //***********************************************************************
    public void stopThread() {
        if ((m_Thread != null) && (CtrlStatusFlag(TYPE_READ, 0) == STATUS_RUNNING)) {
            CtrlStatusFlag(TYPE_WRITE, STATUS_STOPPING);

            // The interrupt wakes a callback blocked in sleep or wait; a run-once callback never
            // checks the status, so this is its only signal.
            m_Thread.interrupt();

            // 確定Thread完全被斷掉
            int iSleepInterval = 100;
            int iTotalSleepTime = 0;

            // For example, a callback that returns 250 ms after the interrupt lets this loop sleep
            // three times, 300 ms in total, before it sees TERMINAL.
            while (CtrlStatusFlag(TYPE_READ, 0) != STATUS_TERMINAL) {
                sleep(iSleepInterval);

                iTotalSleepTime += iSleepInterval;
                // 限制等待 Thread 結束的最長時間
                if (iTotalSleepTime >= iMaxStopThreadWaitTime) {
                    break;
                }
            }

            // Clearing the reference also makes a thread still running after the timeout skip its
            // final TERMINAL write.
            m_Thread = null;
        }
    }

    // Reads or writes the thread status under the object lock
    private synchronized int CtrlStatusFlag(byte btType, int iValue) {
        // A write returns 0, so only reads give a meaningful value.
        int iReturn = 0;

        if (btType == TYPE_READ) {
            iReturn = iSendStatus;
        } else if (btType == TYPE_WRITE) {
            iSendStatus = iValue;
        }

        return iReturn;
    }

    public void run() {

        if (bIsRunOnce == false) {
            // The loop ends when stopThread changes the status away from RUNNING, or when a timed-out
            // stop and a new start have put another thread in m_Thread.
            while (CtrlStatusFlag(TYPE_READ, 0) == STATUS_RUNNING && m_Thread == Thread.currentThread()) {
                if (m_RunListener != null) {
                    //---------------------------------------
                    //執行 Callback Function
                    //---------------------------------------
                    m_RunListener.ThreadRun(iThreadID);
                }
            }
        } else {
            if (m_RunListener != null) {
                // Run-once mode calls the callback once, whatever the status.
                m_RunListener.ThreadRun(iThreadID);
            }
        }
        // Written last so that stopThread sees TERMINAL only after the callback has returned; a thread
        // that stopThread gave up on writes nothing, as the status may be a newer thread's.
        if (m_Thread == Thread.currentThread())
            CtrlStatusFlag(TYPE_WRITE, STATUS_TERMINAL);
    }

    //*****************************************************************
    //Function: Thread sleep
    //***********************************************************************
    public void sleep(int time) {
        try {
            // Exceptions are swallowed, so an interrupt ends the sleep early; because Thread.sleep
            // clears the flag when it throws InterruptedException, the thread is left not
            // interrupted.
            Thread.sleep(time);
        } catch (Exception e) {

        }
    }

    //*****************************************************************
    //Function: Thread wait / notify
    //***********************************************************************
    public void WaitAndNotify(int iType, int iMaxWaitTime) {
        try {
            // A type equal to TYPE_WAIT waits, with -1 meaning no time limit and any other value a
            // limit in milliseconds; any other type notifies one waiter. Both branches lock
            // m_Thread, and every exception is swallowed, including one from a null m_Thread.
            if (iType == TYPE_WAIT) {
                synchronized (m_Thread) {
                    if (iMaxWaitTime == -1) {
                        m_Thread.wait();
                    } else {
                        m_Thread.wait(iMaxWaitTime);
                    }
                }
            } else {
                synchronized (m_Thread) {
                    m_Thread.notify();
                }
            }

        } catch (Exception e) {

        }
    }

}
