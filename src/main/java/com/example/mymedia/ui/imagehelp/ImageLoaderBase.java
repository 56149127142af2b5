package com.example.mymedia.ui.imagehelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.teltario.sbinlibs.fileHelp.FileHelp;
import com.teltario.sbinlibs.genericsQueue.GenericsQueue;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.globalFunction.GlobalFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Loads images on one worker thread. loadImage returns a cached bitmap at once and calls nothing
 * back; on a miss it returns null and queues the request, and the worker loads it through the
 * subclass's loadImageFromUrl and reports the result, with the same ImageInfo, from its thread.
 * Loaded bitmaps are kept in a memory cache and as files in strCacheFolder, each within the size
 * ImageLoaderInfo gives (0 means no such cache).
 */
public abstract class ImageLoaderBase implements ThreadCtrlBase.ThreadRunListener
{
	public interface ImgLoaderListener
	{
		public abstract void OnImageLoaded(Bitmap m_Img, ImageInfo m_ImageInfo);
		public abstract void OnImageLoadedFailed(ImageInfo m_ImageInfo);
	}
	
	private final static int iTH_LoadImage = 0x2001;
	/**
	 * Only files with this extension are counted and trimmed, so the download temp file in the
	 * same folder is left alone.
	 */
	private final static String strCacheFileExt = ".tn";
	
	protected ImageLoaderInfo m_ImageLoaderInfo = null;
	private ImgLoaderListener m_ImgLoaderListener = null;
	private LruCache<String, Bitmap> m_MemoryCache = null;
	/**
	 * Guarded by its own monitor: loadImage notifies on it and the worker waits on it.
	 */
	private GenericsQueue<ImageInfo> m_ImgQueue = new GenericsQueue<ImageInfo>();
	/**
	 * Serialises disk cache reads, writes and trimming with RecreateImageCache.
	 */
	private Object objLockDiskCache = new Object();
	private ThreadCtrlBase mTH_LoadImage = null;
	
	public ImageLoaderBase(Context m_Owner, ImageLoaderInfo m_ImageLoaderInfo)
	{
		this.m_ImageLoaderInfo = m_ImageLoaderInfo;
		if (m_ImageLoaderInfo.iMemoryCacheSize > 0)
		{
			// The limit is in bytes because sizeOf returns byte counts. With 4 MB it holds four
			// 512x512 ARGB_8888 bitmaps of 1 MB each.
			m_MemoryCache = new LruCache<String, Bitmap>(m_ImageLoaderInfo.iMemoryCacheSize) {
				@Override
				protected int sizeOf(String strKey, Bitmap m_Img) {
					return m_Img.getByteCount();
				}
			};
		}
		// The folder also holds strImageTempFile, which subclasses download into
		new File(m_ImageLoaderInfo.strCacheFolder).mkdirs();
		
		// There is a single worker, so requests load one at a time.
		mTH_LoadImage = new ThreadCtrlBase(iTH_LoadImage, this, false);
		mTH_LoadImage.startThread();
	}
	
	/**
	 * Returns the image sized for m_ImageInfo, or null when it cannot be loaded; runs on the worker.
	 */
	public abstract Bitmap loadImageFromUrl(ImageInfo m_ImageInfo);
	
	public void SetImgLoaderListener(ImgLoaderListener m_ImgLoaderListener)
	{
		this.m_ImgLoaderListener = m_ImgLoaderListener;
	}
	
	public Bitmap loadImage(ImageInfo m_ImageInfo)
	{
		// Memory first, then disk; a disk hit is decoded on the caller's thread.
		Bitmap m_Img = GetCachedImage(m_ImageInfo);
		if (m_Img == null)
		{
			synchronized (m_ImgQueue) {
				// Duplicates are not filtered here; every miss is queued again.
				m_ImgQueue.CtrlQueue(GenericsQueue.QUEUE_TYPE_INSERT, new ImageInfo[] { m_ImageInfo });
				m_ImgQueue.notify();
			}
		}
		return m_Img;
	}
	
	/**
	 * Clears both caches, including the temp file in the folder; queued requests stay and load
	 * again.
	 */
	public void RecreateImageCache()
	{
		if (m_MemoryCache != null)
		{
			m_MemoryCache.evictAll();
		}
		synchronized (objLockDiskCache) {
			File fileCacheFolder = new File(m_ImageLoaderInfo.strCacheFolder);
			FileHelp.getInstance().deleteDirectory(fileCacheFolder);
			fileCacheFolder.mkdirs();
		}
	}
	
	/**
	 * After this the queue is no longer served, so requests queued later are never loaded or
	 * reported.
	 */
	public void Destroy()
	{
		if (mTH_LoadImage != null)
		{
			mTH_LoadImage.stopThread();
			mTH_LoadImage = null;
		}
	}
	
	/**
	 * Copies until end of stream; neither stream is flushed or closed.
	 */
	public void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		byte[] pbtBuffer = new byte[8192];
		int iRead;
		while ((iRead = is.read(pbtBuffer)) != -1)
		{
			os.write(pbtBuffer, 0, iRead);
		}
	}
	
	@Override
	public void ThreadRun(int iThreadID)
	{
		// Each call handles at most one request.
		ImageInfo[] pImageInfo = new ImageInfo[1];
		synchronized (m_ImgQueue) {
			if (m_ImgQueue.CtrlQueue(GenericsQueue.QUEUE_TYPE_REMOVE, pImageInfo) == false)
			{
				// Woken by loadImage, or by stopThread's interrupt
				try {
					// The timeout limits a missed notify to a one-second delay.
					m_ImgQueue.wait(1000);
				} catch (InterruptedException e) {
				}
				return;
			}
		}
		// A request queued again before the first one loaded finds its result in the cache
		Bitmap m_Img = GetCachedImage(pImageInfo[0]);
		if (m_Img == null)
		{
			m_Img = loadImageFromUrl(pImageInfo[0]);
			if (m_Img != null)
			{
				PutCachedImage(pImageInfo[0], m_Img);
			}
		}
		
		// Read once, so the listener used for the result cannot change between the check and the
		// call. Callbacks run on the worker thread.
		ImgLoaderListener l = m_ImgLoaderListener;
		if (l != null)
		{
			if (m_Img != null)
				l.OnImageLoaded(m_Img, pImageInfo[0]);
			else
				l.OnImageLoadedFailed(pImageInfo[0]);
		}
	}
	
	// The same image asked for at another size is another entry
	private String GetCacheKey(ImageInfo m_ImageInfo)
	{
		return m_ImageInfo.strUrl + "#" + m_ImageInfo.iWidth + "x" + m_ImageInfo.iHeight;
	}
	
	private File GetCacheFile(ImageInfo m_ImageInfo) throws Exception
	{
		// The MD5 hex string gives a file name of fixed bounded length for any URL. BigInteger
		// drops leading zeros, so names can be shorter than 32 digits.
		byte[] pbtDigest = MessageDigest.getInstance("MD5").digest(GetCacheKey(m_ImageInfo).getBytes("UTF-8"));
		return new File(m_ImageLoaderInfo.strCacheFolder, new BigInteger(1, pbtDigest).toString(16) + strCacheFileExt);
	}
	
	private Bitmap GetCachedImage(ImageInfo m_ImageInfo)
	{
		Bitmap m_Img = null;
		if (m_MemoryCache != null)
		{
			m_Img = m_MemoryCache.get(GetCacheKey(m_ImageInfo));
		}
		if (m_Img == null && m_ImageLoaderInfo.iDiskCacheSize > 0)
		{
			synchronized (objLockDiskCache) {
				try {
					File fileCache = GetCacheFile(m_ImageInfo);
					if (fileCache.exists())
					{
						InputStream is = new FileInputStream(fileCache);
						// A file that does not decode gives null, which counts as a miss; the
						// image is loaded again and the file is overwritten.
						m_Img = BitmapFactory.decodeStream(is);
						is.close();
						// The least recently used files are the first to go
						fileCache.setLastModified(System.currentTimeMillis());
					}
				} catch (Exception ex) {
					GlobalFunction.getInstance().Log("[ImageLoaderBase-GetCachedImage] Exception:" + ex.getMessage());
				}
			}
			// Disk hits are copied into the memory cache.
			if (m_Img != null && m_MemoryCache != null)
			{
				m_MemoryCache.put(GetCacheKey(m_ImageInfo), m_Img);
			}
		}
		return m_Img;
	}
	
	private void PutCachedImage(ImageInfo m_ImageInfo, Bitmap m_Img)
	{
		if (m_MemoryCache != null)
		{
			m_MemoryCache.put(GetCacheKey(m_ImageInfo), m_Img);
		}
		if (m_ImageLoaderInfo.iDiskCacheSize > 0)
		{
			synchronized (objLockDiskCache) {
				try {
					OutputStream os = new FileOutputStream(GetCacheFile(m_ImageInfo));
					// PNG is lossless, so the quality argument does not apply.
					m_Img.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
				} catch (Exception ex) {
					GlobalFunction.getInstance().Log("[ImageLoaderBase-PutCachedImage] Exception:" + ex.getMessage());
				}
				
				// Drops the least recently used files until the folder is within iDiskCacheSize
				File[] pCacheFiles = new File(m_ImageLoaderInfo.strCacheFolder).listFiles();
				if (pCacheFiles != null)
				{
					long lTotalSize = 0;
					for (File fileCache : pCacheFiles)
					{
						if (fileCache.getName().endsWith(strCacheFileExt))
							lTotalSize += fileCache.length();
					}
					Arrays.sort(pCacheFiles, Comparator.comparingLong(File::lastModified));
					// Trimming stops once the total is within the limit. The file just written is
					// newest, so it goes only when it alone is over iDiskCacheSize.
					for (int ni = 0; ni < pCacheFiles.length && lTotalSize > m_ImageLoaderInfo.iDiskCacheSize; ni++)
					{
						if (pCacheFiles[ni].getName().endsWith(strCacheFileExt))
						{
							lTotalSize -= pCacheFiles[ni].length();
							pCacheFiles[ni].delete();
						}
					}
				}
			}
		}
	}
}
