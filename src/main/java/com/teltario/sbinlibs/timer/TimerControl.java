/*
 * Wraps java.util.Timer: StartTimer cancels any earlier timer, builds a new task, resets the count
 * and schedules it after the first delay and then every period, both in milliseconds as
 * Timer.schedule takes. Each firing counts itself under this object's lock and calls the listener
 * with the trigger type and 0. The setters take effect on the next StartTimer.
 */
package com.teltario.sbinlibs.timer;

import java.util.Timer;
import java.util.TimerTask;

public class TimerControl {

	public interface TriggerListener {
		public abstract void Trigger(int iTriggerType,int iValue);
	}

	private TriggerListener m_TriggerListener = null;
	private Timer timer = null;
	private TimerTask task = null;
	private int iFirstDelaySec = 1000;
	private int iTimerPeriod = 1000;
	private int iTriggerType = 0xFF;
	private int iTriggerTimes = 0;

	public TimerControl() {
	}

	public synchronized void StartTimer() {
		// Stopping first ensures only one timer and task fire at a time.
		StopTimer();
		InitialTask();
		iTriggerTimes = 0;
		timer = new Timer(); // Its thread ends with StopTimer
		timer.schedule(task, iFirstDelaySec, iTimerPeriod);
	}

	public synchronized void StopTimer() {
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		iTriggerTimes = 0;
	}

	public void setTriggerListener(TriggerListener l) {
		m_TriggerListener = l;
	}

	public void SetFirstDelaySec(int iValue) {
		iFirstDelaySec = iValue;
	}

	public void SetTimerPeriod(int iValue) {
		iTimerPeriod = iValue;
	}

	public void SetTriggerType(int iValue) {
		iTriggerType = iValue;
	}
	
	public synchronized int GetTriggerTimes() {
		return iTriggerTimes;
	}

	private void InitialTask() {

		task = new TimerTask() {
			public void run() {
				// Same lock as GetTriggerTimes; the listener is then called outside it, on the
				// Timer's own thread.
				synchronized (TimerControl.this) {
					iTriggerTimes ++;
				}
				if (m_TriggerListener != null) {
					m_TriggerListener.Trigger(iTriggerType, 0);
				}
			}
		};
	}

}
