/*
 * Repeats a TimerRunListener callback every m_period milliseconds using an Android Handler.
 * StartTimer posts this runnable, and each run starts a new thread for TimerRun and then reposts
 * itself, until StopTimer removes the pending post. _this and _hTimer are static, so StartTimer
 * and StopTimer act on the most recently constructed instance, whichever object they are called
 * on.
 */
package lib.relay;

import android.os.Handler;

public class TimerCtrlBase implements Runnable {
    public interface TimerRunListener {
        public void TimerRun();
    };

    private static TimerCtrlBase _this = null;
    private TimerRunListener m_RunListener = null;
    private static Handler _hTimer = null;
    private long m_period = 0;
    private Thread m_TimeThread = null;

    public TimerCtrlBase(TimerRunListener l, long period) {
        _this = this;
        m_period = period;
        m_RunListener = l;
        // Binds to the constructing thread's Looper, which must exist; run executes on that
        // thread.
        _hTimer = new Handler();
    }

    //*******************************************************************
    //Function: Start Timer
    //***********************************************************************
    public void StartTimer() {
        _hTimer.postDelayed(_this, m_period);
    }

    //*******************************************************************
    //Function: Stop Timer
    //***********************************************************************
    public void StopTimer() {

        _hTimer.removeCallbacks(_this);
    }

    //*******************************************************************
    //Function: Thread
    //***********************************************************************
    public void run() {
        // Interrupts the previous callback thread and pauses 100 ms on the handler thread before
        // starting the next one.
        if (m_TimeThread != null) {
            try {
                m_TimeThread.interrupt();
                Thread.sleep(100);
                m_TimeThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        m_TimeThread = new Thread() {
            public void run() {
                if (m_RunListener != null) {
                    //---------------------------------------
                    //執行 Callback Function
                    //---------------------------------------
                    m_RunListener.TimerRun();
                }
            }
        };
        m_TimeThread.start();
        // Posting after the 100 ms pause makes later intervals about m_period plus 100 ms, for
        // example 180100 ms for a 180000 ms period.
        _hTimer.postDelayed(this, m_period);
    }
}
