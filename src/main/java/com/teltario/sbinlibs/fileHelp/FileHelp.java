/*
 * Singleton helper for storage and file tasks: total external storage size, parent directory
 * creation, existence checks, extension lookup, recursive deletion, and packing a 64-bit size into
 * two 32-bit ints and back. The methods share no state; getInstance lazily creates the instance
 * and Destroy clears it so a later call builds a new one.
 */
package com.teltario.sbinlibs.fileHelp;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileHelp
{	
	protected static FileHelp m_instance = null;
	protected FileHelp(){}
	public static synchronized FileHelp getInstance()
	{
		if(m_instance == null)
			m_instance = new FileHelp();
		return m_instance;
	}
	public void Destroy()
	{
		if(m_instance != null)
			m_instance = null;
	}
	
	// Public Member Functions
	public long GetExMemSize()
	{
		File m_File = Environment.getExternalStorageDirectory();
		StatFs m_Stat = new StatFs(m_File.getPath());
		
		long lBlockSize = m_Stat.getBlockSize();
		long lTotalBlocks = m_Stat.getBlockCount();
		
		// Total capacity, not free space: block size times block count.
		return (lBlockSize * lTotalBlocks);
	}
	
	public void MakeFileDirs(String strFile)
	{
		File m_file = new File(strFile);
		String strFilePath = m_file.getParent();
		File filePath = new File(strFilePath);
		
		if(!filePath.isDirectory())
			filePath.mkdirs();
		
		return;
	}
	
	public boolean IsPathFileExist(String strFile)
	{
		File filePath = new File(strFile);
		return filePath.exists();
	}
	
	public long FileSizeToLong(int iSizeHigh, int iSizeLow)
	{
		// Shift left the high DWORD, and then plus the low DWORD
		long lFileSize = (long)iSizeHigh;
		lFileSize <<= 32;
		// Masking stops a negative low word from sign-extending, so high 1 and low -1 give
		// 0x1FFFFFFFF.
		lFileSize += iSizeLow & 0xffffffffL;
		return lFileSize;
	}
	
	public int FileSizeToIntHigh(long lFileSize)
	{
		// Move right to extract the High DWORD
		int iSizeHigh = (int)(lFileSize >> 32);
		return iSizeHigh;
	}
	public int FileSizeToIntLow(long lFileSize)
	{
		// Force conversion to reserve low DWORD.
		int iSizeLow = (int)(lFileSize & 0xffffffff);
		return iSizeLow;
	}
	
	public String getExtensionName(String strFile)
	{
	    int iStartIndex = strFile.lastIndexOf('.');
	    // With no dot lastIndexOf gives -1, which becomes 0 and yields an empty string; "a.b.txt"
	    // yields "txt".
	    iStartIndex++;
	    if (iStartIndex == 0) 
	        return ("");
	    else
	        return strFile.substring(iStartIndex);
	}
	
	public void deleteDirectory(File m_file)
	{
	    // Non-directories are left alone; children go first so each directory is empty when it is
	    // deleted.
	    if (m_file.isDirectory())
	    {
	        String[] pstrChild = m_file.list();
	        for (int i = 0; i < pstrChild.length; i++)
	        {
	            File file = new File(m_file, pstrChild[i]);
	            if(file.isDirectory())
	            {
	                deleteDirectory(file);
	                file.delete();
	            }
	            else
	                file.delete();
	        }
	        m_file.delete();
	    }
	    
	    return;
	}
	
} // class FileHelp
