/*
 * Holds a long behind one lock object, so reads, writes and additions are whole and seen by every
 * thread.
 */
package com.teltario.sbinlibs.synchonizeItem;

public class SynchonizeLongEx {
	protected long lLong;
	protected Object objLock = null;
	public SynchonizeLongEx(long lValue)
	{
		objLock = new Object();
		this.lLong = lValue;
	}
	
	public long GetValue()
	{
		synchronized (objLock) 
		{
		    return this.lLong;	
		}
	}
	
	public void SetValue(long lValue)
	{
		synchronized (objLock) 
		{
		    this.lLong = lValue;	
		}
	}

	/**
	 * Read, add and write happen under one lock, so concurrent adds are not lost.
	 */
	public void AddValue(long lValue)
	{
		synchronized (objLock) 
		{
		    this.lLong +=lValue;	
		}
	}
}
