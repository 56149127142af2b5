/*
 * Turns a press into repeated callbacks. ACTION_DOWN marks the button held and starts a
 * TimerControl with the current delay and period; ACTION_UP or ACTION_CANCEL clears the mark and
 * stops the timer. Each timer firing reaches Trigger, which posts the listener call to the main
 * looper, where bIsHeld is checked again. If no listener is set at the moment of the press, no
 * timer starts.
 */
package com.teltario.sbinlibs.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.sbinlibs.R;
import com.teltario.sbinlibs.timer.TimerControl;

// A button that calls its RepeatListener while it is held: first after FirstDelaySec, then every TimerPeriod (milliseconds).
public class repeateButton extends ImageButton implements TimerControl.TriggerListener
{
	public interface RepeatListener
	{
		public abstract void OnRepeat(View v, int iRepeatTimes);
	}
	
	private RepeatListener m_RepeatListener = null;
	private TimerControl m_RepeatTimer = null;
	private Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * Defaults used when the layout gives no FirstDelaySec or TimerPeriod attribute.
	 */
	private int iFirstDelaySec = 500;
	private int iTimerPeriod = 100;
	private boolean bIsHeld = false;
	
	public repeateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray m_Attrs = context.obtainStyledAttributes(attrs, R.styleable.repeateButton);
		iFirstDelaySec = m_Attrs.getInt(R.styleable.repeateButton_FirstDelaySec, iFirstDelaySec);
		iTimerPeriod = m_Attrs.getInt(R.styleable.repeateButton_TimerPeriod, iTimerPeriod);
		m_Attrs.recycle();
	}
	
	/**
	 * Takes effect at the next press, when the value is handed to the timer.
	 */
	public void SetFirstDelaySec(int iValue)
	{
		iFirstDelaySec = iValue;
	}
	
	public void SetTimerPeriod(int iValue)
	{
		iTimerPeriod = iValue;
	}
	
	public void setRepeatListener(RepeatListener l)
	{
		m_RepeatListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				bIsHeld = true;
				if (m_RepeatListener != null)
				{
					// The timer is made once and reused for later presses.
					if (m_RepeatTimer == null)
					{
						m_RepeatTimer = new TimerControl();
						m_RepeatTimer.setTriggerListener(this);
					}
					m_RepeatTimer.SetFirstDelaySec(iFirstDelaySec);
					m_RepeatTimer.SetTimerPeriod(iTimerPeriod);
					m_RepeatTimer.StartTimer();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				bIsHeld = false;
				if (m_RepeatTimer != null)
					m_RepeatTimer.StopTimer();
				break;
		}
		// The event still goes to ImageButton, so the pressed state and clicks keep working.
		return super.onTouchEvent(event);
	}
	
	// Runs on the timer's thread: the listener is called on the UI thread, and only while the button is still held.
	public void Trigger(int iTriggerType, int iValue)
	{
		// Read here, on the timer's thread, and captured so that each posted call carries the
		// count of its own firing.
		final int iRepeatTimes = m_RepeatTimer.GetTriggerTimes();
		m_Handler.post(new Runnable()
		{
			public void run()
			{
				if (bIsHeld && m_RepeatListener != null)
					m_RepeatListener.OnRepeat(repeateButton.this, iRepeatTimes);
			}
		});
	}
}
