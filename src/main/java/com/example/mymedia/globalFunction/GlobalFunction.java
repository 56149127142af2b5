/*
 * Process-wide helper reached through a lazily created singleton, offering time-string conversion,
 * wait and notify wrappers, debug logging with optional file output, app folder paths, and
 * push-message and screen state. Some state sits in static fields and some in instance fields of
 * the single instance. The folder and layout helpers depend on GlobalData already holding the main
 * activity.
 */
package com.example.mymedia.globalFunction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.example.mymedia.globaldata.GlobalData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GlobalFunction
{
	protected GlobalFunction ()
	{
		
	}
	
	private static GlobalFunction m_InsGlobalFunction = null;
	
	/**
	 * Synchronized so two threads calling first at the same time still share one instance.
	 */
	public static synchronized GlobalFunction getInstance()
	{
		if(m_InsGlobalFunction == null)
		{
			m_InsGlobalFunction = new GlobalFunction();
		}
		
		return m_InsGlobalFunction;
	}
	
	public int ConvertTimeToSecond(String strTime)
	{
		// Returns 0 for null or for text without exactly three colon-separated parts; non-numeric
		// parts throw NumberFormatException.
		int iReturn = 0;
		if(strTime!=null)
		{
			String []pstrSpliteTime = strTime.split(":");
			if(pstrSpliteTime.length == 3)
			{
				int iHours = Integer.valueOf(pstrSpliteTime[0]);	int iMinutes = Integer.valueOf(pstrSpliteTime[1]);
				int iSeconds = 0;	int iTime = 0;
				// Seconds may carry a fraction, e.g. "01.123"
				if(pstrSpliteTime[2].contains(".") == true)
					iSeconds =  (int)Float.valueOf(pstrSpliteTime[2]).floatValue();
				else
					iSeconds = Integer.valueOf(pstrSpliteTime[2]);
			
				// Example: "01:02:03.7" gives 3600 + 120 + 3 = 3723, as the fraction is truncated.
				iTime = (iHours*60*60) + (iMinutes*60) + iSeconds;
				
				iReturn = iTime;
			}
		}
		return iReturn;
	}
	
	public String ConvertTimeToString(int iTime)
	{
		int iTimeBuf = iTime;
		// Example: 3723 gives 1 hour, leaving 3723 - 3600 = 123, then 2 minutes and 3 seconds,
		// formatted "01:02:03".
		int iHour = iTimeBuf/3600;		iTimeBuf = iTimeBuf - (3600*iHour);
		int iMin = iTimeBuf/60;			iTimeBuf = iTimeBuf - (60*iMin);
		int iSec = iTimeBuf;
		
		return String.format("%02d:%02d:%02d", iHour,iMin,iSec);
	}

	
	/*  Sleep */
	public void Sleep(int time)
	{
		SystemClock.sleep(time);
	}
	
	/* Wait */
	public void Wait(Object obj, int iMilliTimeout)
	{
		// Takes obj's monitor itself, so callers need not hold it; returns on notify, on timeout
		// or on interrupt, which is printed and not rethrown.
		try
		{
			synchronized(obj)
			{	
				obj.wait(iMilliTimeout);
			}
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	/* OnNotify */
	public void Notify(Object obj)
	{
		// Wakes only one thread waiting on obj; a notify with no waiter has no effect on a later
		// wait.
		try
		{
			synchronized(obj)
			{
				obj.notify();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// ---------- values ---------- //
	private int iConnectMethod = CONNECT_METHOD_LOCAL;
	/**
	 * Static switch; the value 1 also appends each Log line to a file.
	 */
	public static int m_nWriteLog = 0;
	public static int CONNECT_METHOD_LOCAL = 1;
	public static int CONNECT_METHOD_RELAY = 2;
	
	/*
		Log : LOGTAG
	*/
	public void Log(String strLog)
	{
		Log.d(GlobalData.getInstance().LOGTAG,strLog);
		// Opens the file in append mode, writes one timestamped line and closes it on every call,
		// so earlier lines stay.
		if (m_nWriteLog==1)
		{
			// Log file on external storage
			String filePath = Environment.getExternalStorageDirectory()+File.separator;
			String strLogFilePath = filePath + "AMS.txt";
			File file = new File(strLogFilePath);
			try 
			{
					BufferedWriter out = new BufferedWriter(new FileWriter(file,true)); // append text
				
					Time now = new Time();
					now.setToNow();
				
					String strKMS=now.format("%k:%M:%S");
				
					out.append(strKMS+" "+strLog+"\n");
					
					if (out!=null) 
					{
						out.flush();
						out.close();
					}
			} 
			catch (IOException e) 
			{
					e.printStackTrace();
			}
		}
	}
	
	public void QuickLog(String strLog)
	{
		Log.d(GlobalData.getInstance().LOGTAG_QUICK,strLog);
	}
	
	public String GetProjectExternalFolder()
	{
		File fileSDCard = Environment.getExternalStorageDirectory();
		String strProjectFolder = fileSDCard.getPath()+File.separator+"ASUS Media Streamer"+File.separator;
		File fileProjectFolder = new File(strProjectFolder);
		// Creates the folder and any missing parents when it does not exist yet.
		if(fileProjectFolder.isDirectory()==false)
		{
			fileProjectFolder.mkdirs();
		}
		
		return strProjectFolder;
	}
	
	public String GetProjectInternalFolder()
	{
		// Uses an app-private directory from the main activity, so GlobalData must already hold
		// that activity.
		File fileSDCard = GlobalData.getInstance().GetMainActivity().getDir("ASUS Media Streamer", Activity.MODE_PRIVATE);
		return fileSDCard.getPath();
	}
	
	public String GetImageCacheFolder()
	{
		String strProjectFolder = GetProjectInternalFolder();
		String strImageCacheFolder = strProjectFolder+File.separator+"ImageLoaderCache"+File.separator;
		File fileImageCacheFolder = new File(strImageCacheFolder);
		if(fileImageCacheFolder.isDirectory()==false)
		{
			fileImageCacheFolder.mkdirs();
		}
		
		return strImageCacheFolder;
	}
	
	// Return LAYOUT_SIZE of main activity 
	public int GetScreenLayoutSize()
	{
		// Masks screenLayout down to its size bits, giving one of Configuration's
		// SCREENLAYOUT_SIZE values.
		return GlobalData.getInstance().GetMainActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	public static final String BORADCAST_EXTRAID_GCM_FUNC_TYPE = "Bundle Extra Id Gcm Function Type";
	public static final String BORADCAST_EXTRAID_GCM_MESSAGE = "Bundle Extra Id Gcm Message";
	public static final String BORADCAST_EXTRAID_GCM_COMMAND = "Bundle Extra Id Gcm Command";
	public static final String BORADCAST_EXTRAID_GCM_COMMAND_EX = "Bundle Extra Id Gcm CommandEx";
	
	public boolean CheckIfValidPushMsg(Intent intent)
	{
		boolean bReturn = false;
		int iPushFuncTypeFromNotify = intent.getIntExtra(BORADCAST_EXTRAID_GCM_FUNC_TYPE, -1);
		if(iPushFuncTypeFromNotify == 34 || iPushFuncTypeFromNotify == 3 || iPushFuncTypeFromNotify == 34)
		{
			String strPushContent = intent.getStringExtra(BORADCAST_EXTRAID_GCM_MESSAGE);
			// Stored even when the check later fails, so m_strPushCommand can become null here.
			m_strPushCommand = intent.getStringExtra(BORADCAST_EXTRAID_GCM_COMMAND_EX);
			if(strPushContent!=null && m_strPushCommand!=null && !m_strPushCommand.equals(""))
				bReturn  = true;
		}
		return bReturn;
	}
	
	// ---------- Push Function ---------- //
	public String m_strPushCommand;
	public String [] GetPushMsgParamenter()
	{
		// Relies on m_strPushCommand set by CheckIfValidPushMsg; e.g. "play##12" gives ["play",
		// "12"].
		return m_strPushCommand.split("##");
	}
	
	// ---------- Screen Status ---------- //
	public static String m_strScreenStatus = "ACTION_SCREEN_ON";
	
	public void WriteScreenStatus(String strStatus)
	{
		m_strScreenStatus = strStatus;
	}
	
	/**
	 * Static field shared by every caller; it reads ACTION_SCREEN_ON until WriteScreenStatus
	 * changes it.
	 */
	public String GetScreenStatus()
	{
		return m_strScreenStatus;
	}
	
	// ---------- Push MSG Flag ---------- //
	public boolean m_bIsPushMsgUsage = false;
	public void WritePushMsgFlag(boolean bIsPushMsgUsage)
	{
		m_bIsPushMsgUsage = bIsPushMsgUsage;
	}
	
	public boolean GetPushMsgFlag()
	{
		return m_bIsPushMsgUsage;
	}
}
