/*
 * Holds an int whose reads and writes share one lock object, so GetValue sees the last SetValue
 * from any thread.
 */
package com.teltario.sbinlibs.synchonizeItem;

public class SynchonizeIntEx {
	protected int iInt;
	protected Object objLock = null;
	public SynchonizeIntEx(int iValue)
	{
		objLock = new Object();
		this.iInt = iValue;
	}
	
	public int GetValue()
	{
		synchronized (objLock) 
		{
		    return this.iInt;	
		}
	}
	
	public void SetValue(int iValue)
	{
		synchronized (objLock) 
		{
		    this.iInt = iValue;	
		}
	}

}
