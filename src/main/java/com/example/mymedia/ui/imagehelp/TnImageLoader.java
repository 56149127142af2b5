/*
 * Builds a thumbnail of exactly the requested width and height. It scales the source so it covers
 * both target sides and then crops the centre. A path that exists on disk is read in place. Any
 * other string is treated as a URL and downloaded into the temp file named in ImageLoaderInfo, so
 * every download overwrites that same path. Local videos get a frame from ThumbnailUtils, local
 * audio gets its album art from the media store, and everything else is decoded from the file. Any
 * exception is logged and turns the result into null.
 */
package com.example.mymedia.ui.imagehelp;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TnImageLoader extends ImageLoaderBase implements ThreadCtrlBase.ThreadRunListener
{
	
	public TnImageLoader(Context m_Owner, ImageLoaderInfo m_ImageLoaderInfo)
	{
		super(m_Owner,m_ImageLoaderInfo);
		
		return;
	}
	
	public Bitmap loadImageFromUrl(ImageInfo m_ImageInfo)
	{
		Bitmap m_ImgCroped = null;

		try
		{
			
			File m_File = new File(m_ImageInfo.strUrl);
			boolean bIsLocalFile = true;
			if(m_File.exists() == false)
			{
				//not a local path: download into the temp file
				bIsLocalFile = false;
				m_File = new File(m_ImageLoaderInfo.strImageTempFile);
				URL url = new URL(m_ImageInfo.strUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				// Both streams are closed and the connection let go, also when the copy fails midway.
				try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(m_File))
				{
					CopyStream(is, os);
				}
				finally
				{
					conn.disconnect();
				}
			}
			
			int iOrigHeight = 0;
			int iOrigWidth = 0;
			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			Bitmap m_ImgOrig = null;
			
			// Only local videos and audio are decoded up front here. Images and every downloaded
			// file take the bounds-only path below and are decoded later at a reduced size.
			if(bIsLocalFile == true && m_ImageInfo.iMediaType != MediaItem.MEDIATYPE_IMAGE)
			{
				if(m_ImageInfo.iMediaType == MediaItem.MEDIATYPE_VIDEO)
				{
					//use thumbnail utils to get video image
					m_ImgOrig = ThumbnailUtils.createVideoThumbnail(
							m_ImageInfo.strUrl,
							MediaStore.Images.Thumbnails.MINI_KIND);
					if(m_ImgOrig == null)
					{
						return null;
					}
					iOrigHeight = m_ImgOrig.getHeight();
					iOrigWidth = m_ImgOrig.getWidth();
				}
				else if(m_ImageInfo.iMediaType == MediaItem.MEDIATYPE_AUDIO)
				{
					long lAlbumId = m_ImageInfo.lAlbumId;
					Uri uriArtwork = Uri.parse("content://media/external/audio/albumart");
					Uri uriAlbumArt = ContentUris.withAppendedId(uriArtwork, lAlbumId);
					
					InputStream isAlbumArt = GlobalData.getInstance().GetMainActivity().getContentResolver().openInputStream(uriAlbumArt);
					m_ImgOrig = BitmapFactory.decodeStream(isAlbumArt);
					isAlbumArt.close();
					if(m_ImgOrig == null)
					{
						return null;
					}
					iOrigHeight = m_ImgOrig.getHeight();
					iOrigWidth = m_ImgOrig.getWidth();
				}
				
			}
			else
			{
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are allocated, so a large file costs nothing to measure.
				bmpOptions.inJustDecodeBounds = true;
				InputStream isBounds = new FileInputStream(m_File);
				BitmapFactory.decodeStream(isBounds, null, bmpOptions);
				isBounds.close();
				iOrigHeight = bmpOptions.outHeight;
				iOrigWidth = bmpOptions.outWidth;
			}
			
			// Each ratio is scaled by 1000 and rounded up, so the stretch factor is rounded up to
			// three decimals and the scaled image never falls short of the target. The larger
			// ratio is used so both sides cover the target. Example: a 400x300 source with a
			// 100x100 target gives ratios 250 and 333.3, rounded up to 334, so the factor is
			// 0.334. The enlarged size is 134x101, and the crop starts at left 17 and top 0.
			float fScale = 1000f;
	
			float fRatioWidth = ((float)m_ImageInfo.iWidth / (float)iOrigWidth) * fScale;
			float fRatioHeight = ((float)m_ImageInfo.iHeight / (float)iOrigHeight) * fScale;
			float fStretchRatio = (float) Math.max(Math.ceil(fRatioWidth), Math.ceil(fRatioHeight)) / fScale;
	
			int iEnlargeWidth = (int) Math.ceil(iOrigWidth * fStretchRatio);
			int iEnlargeHeight = (int) Math.ceil(iOrigHeight * fStretchRatio);
			
			int iCropLeft = iEnlargeWidth / 2 - m_ImageInfo.iWidth / 2;
			int iCropTop = iEnlargeHeight / 2 - m_ImageInfo.iHeight / 2;
			
			if(m_ImgOrig == null)
			{
				bmpOptions.inJustDecodeBounds = false;
				// The sample size is the inverse of the stretch, for example round(1/0.334) = 3.
				// This decodes a smaller bitmap that createScaledBitmap then brings to the exact
				// enlarged size.
				bmpOptions.inSampleSize = Math.round(1f / fStretchRatio);
				InputStream isImage = new FileInputStream(m_File);
				m_ImgOrig = BitmapFactory.decodeStream(isImage, null, bmpOptions);
				isImage.close();
				if(m_ImgOrig == null)
				{
					return null;
				}
			}
				
			Bitmap m_ImgScaled = Bitmap.createScaledBitmap(m_ImgOrig,iEnlargeWidth,iEnlargeHeight,false);
			if(m_ImgOrig != null)
			{
				// createScaledBitmap can hand back the source itself when no resize is needed, so
				// the source is recycled only when it is a different object. Otherwise the next
				// step would read a recycled bitmap.
				if(m_ImgScaled != m_ImgOrig)
				{
					m_ImgOrig.recycle();
				}
			}
			
			if(m_ImgScaled == null)
			{
				return null;
			}
			
			m_ImgCroped = Bitmap.createBitmap(m_ImgScaled, iCropLeft, iCropTop, m_ImageInfo.iWidth, m_ImageInfo.iHeight);
			if(m_ImgScaled != null)
			{
				// For the same reason, the scaled bitmap is freed only when the crop produced a
				// new bitmap. That keeps the returned bitmap usable.
				if(m_ImgCroped != m_ImgScaled)
				{
					m_ImgScaled.recycle();
				}
			}
			System.gc();
		}catch(Exception ex)
		{
			GlobalFunction.getInstance().Log("[TnImageLoader-loadImageFromUrl] Exception:" + ex.getMessage());
			ex.printStackTrace();
			m_ImgCroped = null;
		}
		
		return m_ImgCroped;
	}
	

}
