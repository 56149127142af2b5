/*
 * A serializable, cloneable copy of one DIDL media resource: URI, protocol info, size, duration,
 * resolution, protection and numeric audio/video properties. The no-argument constructor leaves
 * every field null. The URI constructor builds a local resource, with zero numbers and protocol
 * info guessed from the file extension. The Res constructor copies only the fields that are
 * present and normalizes the duration format. ReplaceUriForRelay can later point the URI at the
 * loopback host.
 */
package com.example.mymedia.datatype;

import com.example.mymedia.globalFunction.GlobalFunction;

import java.io.Serializable;

import org.teleal.cling.support.model.Res;

public class MediaResource implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric properties stay null when unknown; callers must check before unboxing.
	 */
	private Long lBitrate;
	private Long lSampleFrequency;
	private Long lBitsPerSample;
	private Long lNrAudioChannels;
	private Long lColorDepth;
	private String strURI;
	private String strProtocolInfo;
	private String strSize;
	private String strDuration;
	private String strResolution;
	private String strProtection;
	
	public MediaResource()
	{
		lBitrate = null;
		lSampleFrequency = null;
		lBitsPerSample = null;
		lNrAudioChannels = null;
		lColorDepth = null;
		strURI = null;
		strProtocolInfo = null;
		strSize = null;
		strDuration = null;
		strResolution = null;
		strProtection = null;
	}

	/**
	 * Builds a resource for a local file. uri must be non-null, and extensions not listed below
	 * leave the protocol info empty.
	 */
	public MediaResource(String uri,String duration)
	{
		lBitrate = Long.valueOf(0);
		lSampleFrequency = Long.valueOf(0);
		lBitsPerSample = Long.valueOf(0);
		lNrAudioChannels = Long.valueOf(0);
		lColorDepth = Long.valueOf(0);
		strURI = uri;
		// Takes the text after the last dot, lowercased, so "Song.MP3" gives "mp3". With no dot,
		// lastIndexOf returns -1 and the whole URI is used.
		String ext = strURI.substring(strURI.lastIndexOf(".")+1, strURI.length()).toLowerCase();
		strProtocolInfo = "";
 
		// mp3/aac ==> audio/mpeg
		if (ext.equals("mp3") || ext.equals("aac"))
		{
			strProtocolInfo = "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000";
		}
		// jpg/png/bmp ==> image/jpeg
		else if (ext.equals("jpg") || ext.equals("png") || ext.equals("bmp"))
		{
			strProtocolInfo = "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG";
		}
		// mpeg/mpg/mp4/avi ==> video/mp4
		else if (ext.equals("mpeg") || ext.equals("mpg") || ext.equals("mp4") || ext.equals("avi"))
		{
			strProtocolInfo = "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000";
		}

		strSize = "";
		strDuration = duration;
		strResolution = "";
		strProtection = "";
	}
	
	/**
	 * With a null Res, or for attributes the Res lacks, fields stay null as in the empty
	 * constructor.
	 */
	public MediaResource(Res resThis)
	{
		if (resThis != null)
		{
			if (resThis.getBitrate() != null)
				lBitrate = resThis.getBitrate();

			if (resThis.getSampleFrequency() != null)
				lSampleFrequency = resThis.getSampleFrequency();

			if (resThis.getBitsPerSample() != null)
				lBitsPerSample = resThis.getBitsPerSample();

			if (resThis.getNrAudioChannels() != null)
				lNrAudioChannels = resThis.getNrAudioChannels();

			if (resThis.getColorDepth() != null)
				lColorDepth = resThis.getColorDepth();

			strURI = resThis.getValue();

			if (resThis.getProtocolInfo() != null)
				strProtocolInfo = resThis.getProtocolInfo().toString();

			if (resThis.getSize() != null)
				strSize = resThis.getSize().toString();

			// Parses the duration to seconds and formats it back, so every stored duration uses
			// the format of ConvertTimeToString rather than the server's.
			if (resThis.getDuration() != null)
			{
				strDuration = resThis.getDuration();
				int iTime = GlobalFunction.getInstance().ConvertTimeToSecond(
						strDuration);
				strDuration = GlobalFunction.getInstance().ConvertTimeToString(
						iTime);
			}

			if (resThis.getResolution() != null)
				strResolution = resThis.getResolution();

			if (resThis.getProtection() != null)
				strProtection = resThis.getProtection();
		}
	}

	public Long GetBitrate()
	{
		return lBitrate;
	}

	public Long GetSampleFrequency()
	{
		return lSampleFrequency;
	}

	public Long GetBitsPerSample()
	{
		return lBitsPerSample;
	}

	public Long GetNrAudioChannels()
	{
		return lNrAudioChannels;
	}

	public Long GetColorDepth()
	{
		return lColorDepth;
	}

	public String GetURI()
	{
		return strURI;
	}

	public void SetURI(String strValue)
	{
		strURI = strValue;
	}

	public String GetProtocolInfo()
	{
		return strProtocolInfo;
	}

	public void SetProtocolInfo(String strValue)
	{
		strProtocolInfo = strValue;
	}

	public String GetSize()
	{
		return strSize;
	}

	public void SetSize(String strValue)
	{
		strSize = strValue;
	}

	public String GetDuration()
	{
		return strDuration;
	}

	public void SetDuration(String strValue)
	{
		strDuration = strValue;
	}

	public String GetResolution()
	{
		return strResolution;
	}

	public void SetResolution(String strValue)
	{
		strResolution = strValue;
	}

	public String GetProtection()
	{
		return strProtection;
	}
	
    /**
     * A shallow copy is enough here because every field is an immutable Long or String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
	
    // replaces the host part of the URI with the loopback address
    public void ReplaceUriForRelay()
    {
		// A null URI is left untouched.
		if (strURI == null)
			return;
		
    	String pstrUri[] = strURI.split("\\:");
    	if (pstrUri.length >= 3)
    	{
    		pstrUri[1] = "//127.0.0.1";
    		strURI = "";
    		// Rejoins every part with ':', so colons later in the path survive.
    		for(int i = 0; i < pstrUri.length; i++)
    		{
    			strURI += pstrUri[i];
    			if (i < (pstrUri.length-1))
    				strURI += ":";
    		}
    	}
    }
}
