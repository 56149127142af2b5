/*
 * Lazily created singleton that reports the device model from Build.MODEL; Destroy clears it, so
 * the next getInstance makes a fresh one.
 */
package com.teltario.sbinlibs.sysInfo;

public class SysInfoHelp {
	protected static SysInfoHelp m_instance = null;
	protected SysInfoHelp(){
	}
	public synchronized static SysInfoHelp getInstance() {
	    if (m_instance == null) {
	    	m_instance = new SysInfoHelp();
	    }
	    return m_instance;
    }
	public void Destroy()
	{
	 	if (m_instance != null) 
		{
		 	m_instance =  null;
		}
	}
	
	public String GetModel() 
	{
		return  android.os.Build.MODEL;
	}
}
