/*
 * Loads the image named by an ImageInfo, either from a local path or by downloading it into the
 * loader's temp file, and scales it down to fit the requested width and height. A bounds-only
 * decode measures the image, a sampled decode follows, and an exact rescale brings the result to
 * the target size. Any exception is logged and turns into a null result.
 */
package com.example.mymedia.playbackcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderBase;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlaybackCtrlImgLoader extends ImageLoaderBase implements ThreadCtrlBase.ThreadRunListener
{
  public PlaybackCtrlImgLoader(Context m_Owner, ImageLoaderInfo m_ImageLoaderInfo)
  {
    super(m_Owner, m_ImageLoaderInfo);
  }
  @Override
  public Bitmap loadImageFromUrl(final ImageInfo m_ImageInfo)
  {
    Bitmap m_Img        = null;
    Bitmap m_ImgScaled = null;

    try {
      // strUrl is first tried as a local file path; only when no such file exists is it treated as
      // a URL.
      File m_File = new File(m_ImageInfo.strUrl);
      if(!m_File.exists())
      {
        // Not a local file: download it into the temp file first
        m_File = new File(m_ImageLoaderInfo.strImageTempFile);
        URL imageUrl = new URL(m_ImageInfo.strUrl);
        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
        // Both connect and read give up after 30 seconds and throw, ending in the null return
        // below.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        // Both streams are closed and the connection let go, also when the copy fails midway.
        try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(m_File)) {
          CopyStream(is, os);
        } finally {
          conn.disconnect();
        }
      }

      BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels.
      bmpOptions.inJustDecodeBounds = true;

      BitmapFactory.decodeFile(m_File.getPath(), bmpOptions);
      int iOrigHeight = bmpOptions.outHeight;
      int iOrigWidth  = bmpOptions.outWidth;
      int iSampleSize = 1;
      float fSampleSize = 1.0f;
      // Example: 1000x500 into 400x400 gives ratios 2.5 and 1.25, so fSampleSize is 2.5 and
      // iSampleSize rounds to 3.
      float fRatioWidth  = (float)iOrigWidth  / m_ImageInfo.iWidth;
      float fRatioHeight = (float)iOrigHeight / m_ImageInfo.iHeight;
      if (fRatioWidth > 1 || fRatioHeight > 1)
      {
        fSampleSize = Math.max(fRatioWidth, fRatioHeight);
        iSampleSize = Math.round(fSampleSize);
      }
      bmpOptions.inSampleSize = iSampleSize;

      bmpOptions.inJustDecodeBounds = false;
      // When both ratios are at most 1 the image is decoded once at full size and returned as is;
      // it is never enlarged.
      if(fSampleSize == 1.0f)
      {
        m_ImgScaled = BitmapFactory.decodeFile(m_File.getPath(), bmpOptions);
      }
      else
      {
        m_Img = BitmapFactory.decodeFile(m_File.getPath(), bmpOptions);
      }
      if(m_Img != null)
      {
        // The exact factor sets the final size: ceil(1000/2.5)=400 by ceil(500/2.5)=200, whatever
        // size the sampled decode produced.
        int iShrinkWidth  = (int)Math.ceil(iOrigWidth  / fSampleSize);
        int iShrinkHeight = (int)Math.ceil(iOrigHeight / fSampleSize);
        m_ImgScaled = Bitmap.createScaledBitmap(m_Img, iShrinkWidth, iShrinkHeight, false);
        // createScaledBitmap may return its input unchanged, and recycling it then would destroy
        // the result.
        if (m_Img != null && m_ImgScaled != m_Img) m_Img.recycle();
      }

      System.gc();
    }
    catch (Exception ex)
    {
      GlobalFunction.getInstance().Log("[PlaybackCtrlImgLoader-loadImageFromUrl] Exception:" + ex.getMessage());
      ex.printStackTrace();
      // A file that cannot be decoded does not land here; decodeFile then gives null, which is
      // returned as well.
      return null;
    }
    return m_ImgScaled;
  }
}
