/*
 * Keeps one shared instance that reads and writes a first-run flag in shared preferences, stored
 * as the integer 1 or 0 under one preference name and key. Initialize must be called with a
 * context before getIsFirstRun or setIsFirstRun, since both pass that stored context to the
 * preference call.
 */
package com.example.mymedia.configuration;

import android.content.Context;

import com.teltario.sbinlibs.sharedPreference.sharedPreference;

public class configHelp 
{
	private static configHelp m_Ins = null;

	public static final String ASUS_MEDIA_STREAMER_CONFIGURATION = "ASUS_MEDIA_STREAMER_CONFIGURATION";
	
	public static final String CONFIGID_FIRST_RUN = "CONFIGID_FIRST_RUN";
	
	Context  m_context = null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized configHelp getInstance()
	{		
		if( m_Ins == null)
		{
			m_Ins = new configHelp();
		}
			
		return m_Ins;
	}
	
	protected configHelp()
	{
		
	}
	
	public void Initialize( Context context )
	{		
		m_context = context;
	}
	
	public boolean getIsFirstRun()
	{
		// Reads the first-run flag, defaulting to 1 so an unset value counts as a first run.
		int iFirstRun = sharedPreference.getInstance().CtrlValue_Int(sharedPreference.ACTION_TYPE_GET, m_context, ASUS_MEDIA_STREAMER_CONFIGURATION, CONFIGID_FIRST_RUN, 1);
		
		return ( iFirstRun == 1 );
	}
	
	public void setIsFirstRun(boolean bValue)
	{
		int iValue = (bValue == true) ? 1 : 0;
		sharedPreference.getInstance().CtrlValue_Int(sharedPreference.ACTION_TYPE_SET, m_context, ASUS_MEDIA_STREAMER_CONFIGURATION, CONFIGID_FIRST_RUN, iValue);
	}
}
