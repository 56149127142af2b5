package com.example.mymedia.ui.imagehelp;

/**
 * Settings of an image loader: cache sizes in bytes (0 means no such cache), the folder of the
 * disk cache, and the file a download is written to before it is decoded.
 */
public class ImageLoaderInfo
{
	/**
	 * Compared with the summed length of the .tn files in strCacheFolder.
	 */
	public int		iDiskCacheSize = 0;
	/**
	 * Measured in bitmap byte counts.
	 */
	public int		iMemoryCacheSize = 0;
	public String	strCacheFolder = "";
	public String	strImageTempFile = "";
}
