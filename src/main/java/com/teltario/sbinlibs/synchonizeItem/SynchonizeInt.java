/*
 * Holds an int under the object's monitor; CtrlItem sets, increments or just reads it, returning
 * the resulting value.
 */
package com.teltario.sbinlibs.synchonizeItem;

public class SynchonizeInt {
	protected int iInt=0;
    public final static byte ACTION_TYPE_SET = 1;
    public final static byte ACTION_TYPE_GET = 2;
    public final static byte ACTION_TYPE_INCREASE = 3;
    
    
	/**
	 * ACTION_TYPE_GET and unknown types change nothing; iValue is used only by SET, e.g. 4 with
	 * INCREASE returns 5.
	 */
	public synchronized int CtrlItem(int iCtrlType,int iValue) 
	{
		
		switch(iCtrlType)
		{
		    case ACTION_TYPE_SET:
		    	this.iInt = iValue;
		        break;		        
		    case ACTION_TYPE_INCREASE:
		        this.iInt++;
				break;
		}
		return this.iInt;
	}
}
