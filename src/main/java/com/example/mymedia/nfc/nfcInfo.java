/*
 * Plain, cloneable data holder for what ProcessNfcMsg parses from an NFC message: the play type,
 * seek time, playing index, URI list, metadata list and renderer id. The strings default to empty,
 * except strDmrUdn, which defaults to null.
 */
package com.example.mymedia.nfc;

import java.io.Serializable;

public class nfcInfo implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    static public int NFCTYPE_UNKNOWN = 0;
    static public int NFCTYPE_PLAY_ON_LOCAL = 1;
    static public int NFCTYPE_PLAY_TO_REMOTE = 2;
    
    public int iNfcType = NFCTYPE_UNKNOWN;
    public int iSeekTimeSec = 0;
    public String strUriList = "";
    public String strMetadataList = "";
	public String strDmrUdn = null;  
	public int iPlayingIndex = 0;
    
    @Override
    public Object clone() throws 
    CloneNotSupportedException 
	{    	
      return super.clone();
    }
}
