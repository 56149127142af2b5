/*
 * Reads and writes int values in named private preference files through one lazily created
 * instance. CtrlValue_Int is synchronized on that instance, so calls made through it run one at a
 * time.
 */
package com.teltario.sbinlibs.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

public class sharedPreference {
	public final static int ACTION_TYPE_SET = 1;
	public final static int ACTION_TYPE_GET = 2;

	protected static sharedPreference m_instance = null;
	protected sharedPreference(){
	}
	public synchronized static sharedPreference getInstance() {
	    if (m_instance == null) {
	    	m_instance = new sharedPreference();
	    }
	    return m_instance;
    }

	// Writes iValue (ACTION_TYPE_SET) or reads the value with iValue as default (ACTION_TYPE_GET) in the preferences file strFile.
	public synchronized int CtrlValue_Int(int iCtrlType, Context m_Context, String strFile, String strKey, int iValue)
	{
		SharedPreferences m_Pref = m_Context.getSharedPreferences(strFile, Context.MODE_PRIVATE);
		switch(iCtrlType)
		{
		    case ACTION_TYPE_SET:
		    	// commit is synchronous, and the given value is returned unchanged.
		    	m_Pref.edit().putInt(strKey, iValue).commit();
		        break;
		    case ACTION_TYPE_GET:
		    	iValue = m_Pref.getInt(strKey, iValue);
		        break;
		}
		// Any other iCtrlType touches nothing and returns iValue as given.
		return iValue;
	}
}
