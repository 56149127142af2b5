/*
 * Lazily created, process-wide singleton that holds two Activity references, the main one and the
 * current one. Callers set and read them through plain accessors, and only getInstance is
 * synchronized.
 */
package com.example.mymedia.globaldata;

import android.app.Activity;

public class GlobalData
{
	private static GlobalData m_InsGlobalData = null;	
	public String LOGTAG = "My_Media_Log_Tag";
	public String LOGTAG_QUICK = "My_Media_Quick_Log_Tag";
	
	private Activity m_MainActivity = null;
	private Activity m_CurActivity = null;

    protected GlobalData()
    {
    }
 
    /**
     * Synchronized so that concurrent first calls create a single instance. The constructor is
     * protected, so subclasses and same-package code can still create other instances.
     */
    public static synchronized GlobalData getInstance()
    {
        if ( m_InsGlobalData == null )
        {
        	m_InsGlobalData = new GlobalData();
        }
        return m_InsGlobalData;
    }	
    
    public void SetMainActivity( Activity m_Activity )
    {
    	m_MainActivity = m_Activity;
    }
    
    public Activity GetMainActivity()
    {
    	return m_MainActivity;
    }
    
    public void SetCurActivity( Activity m_Activity )
    {
    	m_CurActivity = m_Activity;
    }
    
    public Activity GetCurActivity()
    {
    	return m_CurActivity;
    }
}
