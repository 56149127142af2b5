/*
 * Binds media items to grid cells. Each cell's views are found through an ItemHolderGridMedia kept
 * in the cell's tag. Folders get a folder bitmap; other items ask the thumbnail loader for an
 * image and fall back to a per-type placeholder. Each chosen bitmap then goes through
 * PostProcessImg, which combines it with bmpPlaying when the item is the one playing.
 * CreateImageLoader must run before the first bind, since getView calls m_TnImageLoader for every
 * item that is not a container. iPos0Count is shared between ClearAll and AvoidRedundantGetView.
 */
package com.example.mymedia.ui.listviewgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageHelp;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;
import com.example.mymedia.ui.imagehelp.TnImageLoader;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;

import java.io.File;

public class GirdAdapterMedia extends TnAdapterMediaBase{

	/**
	 * Counts consecutive calls to AvoidRedundantGetView for position 0; a call for any other
	 * position resets it to 0.
	 */
	protected int iPos0Count = 0;
	
	public GirdAdapterMedia(Context context, int rid,View viewList,TnAdapterMediaInfo
			 m_TnAdapterMediaInfo) {
		super(context, rid,viewList, m_TnAdapterMediaInfo);		
	}
	
	@Override
	public void ClearAll()
	{
	   clear();
	   // Resetting the counter means the first position-0 call after clearing is not taken as a
	   // repeat.
	   iPos0Count = 0;
	}
	
	protected boolean AvoidRedundantGetView(int position,View convertView)
	{
		if (position == 0)
			iPos0Count++;
		else
			iPos0Count = 0;
		// Example: three calls in a row for position 0, each with a recycled view, give counts 1,
		// 2, 3 and return false, true, true. A null convertView always returns false.
		if (iPos0Count >1 && convertView != null)
			return true;
		else
			return false;
				
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	   View rowView;	   		
	   if (convertView == null)
	   {
	      // The view is inflated with no parent, and the holder is created once per new cell and
	      // stored in its tag for later reuse.
	      rowView = m_Inflater.inflate(iItemLayoutRes, null);
	      
	      ItemHolderGridMedia viewCache = new ItemHolderGridMedia(rowView);
	      rowView.setTag(viewCache);
	   } else {
	      rowView = convertView;			
	   }
		
	   {
		  ItemHolderGridMedia CacheHolder = (ItemHolderGridMedia) rowView.getTag();
		  
		  MediaItem m_MegiaItem = getItem(position);
		  ImageView ivImage = CacheHolder.getImageView_Image();
		  // The image view's tag is rewritten on every bind, so on a recycled cell it names the
		  // item now shown.
		  ivImage.setTag(m_MegiaItem.GetId());
		  
		  TextView tvName = CacheHolder.getTextView_Name(); 
		  TextView tvTime = CacheHolder.getTextView_Time();
		  
		  tvName.setText(m_MegiaItem.toString());
		  
		  
		  if (m_MegiaItem.GetIsContainer())		  			  
		  {
			 ivImage.setImageBitmap(bmpFolder);
		     tvTime.setText(" ");
		  }
		  else
		  {	  
			  ImageInfo m_ImageInfo = new ImageInfo();
			  // The requested thumbnail size comes from the music placeholder's dimensions,
			  // whatever the item's media type.
			  m_ImageInfo.iHeight = bmpMusic.getHeight();
			  m_ImageInfo.iWidth = bmpMusic.getWidth();
			  m_ImageInfo.strId = m_MegiaItem.GetId();
			  m_ImageInfo.strUrl = m_MegiaItem.GetAlbumArtURI();
			  m_ImageInfo.iMediaType = m_MegiaItem.GetMediaType();
			  m_ImageInfo.lAlbumId = m_MegiaItem.GetAlbumId();			  
			  
			  // Music and video cells show the duration, other cells a blank time, whether or not
			  // a thumbnail is ready.
			  int iMediaType = m_MegiaItem.GetMediaType();
			  tvTime.setText((iMediaType == MediaItem.MEDIATYPE_AUDIO || iMediaType == MediaItem.MEDIATYPE_VIDEO) ? m_MegiaItem.GetDuration() : " ");
			  
			  // A null result means no thumbnail is ready yet; the type placeholder is shown.
			  Bitmap bmpOriginal = m_TnImageLoader.loadImage(m_ImageInfo);
			  if (bmpOriginal == null)
			  {
				 
				 if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_AUDIO)
			     {
					 bmpOriginal = bmpMusic;
			     }
				 else if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_VIDEO)
				 {	
					 bmpOriginal = bmpVideo;
				 }
				 else if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_IMAGE)
				 {	 
					 bmpOriginal = bmpPhoto;
				 }					 
			  }
			 
			  
			  // If no thumbnail came back and the type is not audio, video or image, bmpOriginal
			  // stays null. PostProcessImg then returns null and the image view keeps its previous
			  // bitmap.
			  Bitmap bmpFinal = PostProcessImg(bmpOriginal,m_MegiaItem.GetId());
			  if (bmpFinal != null)
				  ivImage.setImageBitmap(bmpFinal);
		  }
	   }
		
	   return rowView;
	}
	
	@Override
	public Bitmap PostProcessImg(Bitmap bmpOriginal,String strItemId)
	{
		if (bmpOriginal == null)
			return null;
		
		Bitmap bmpFinal;		
		boolean bIsPlaying = false;
		MediaItem m_MediaItem = GetPlayingMediaItem();		
		// The item counts as playing only when a playing item exists and its id equals strItemId
		// exactly.
		if (m_MediaItem != null && m_MediaItem.GetId().compareTo(strItemId) == 0)
			bIsPlaying = true;
		
		if (bIsPlaying == false)
		{
			bmpFinal= Bitmap.createBitmap(bmpOriginal);
		}
		else
		{
			// For the playing item, the result is ImageHelp.combineImages of the original and
			// bmpPlaying rather than a bitmap made from the original alone.
			bmpFinal = ImageHelp.getInstance().combineImages(bmpOriginal,bmpPlaying);
		}
		
		return bmpFinal;
	}

	@Override
	public void OnImageLoaded(Bitmap m_Img, ImageInfo m_ImageInfo)
	{
		super.OnImageLoaded(m_Img, m_ImageInfo);
	}
	
	@Override
	/*override*/public void CreateImageLoader(Context context) {

		ImageLoaderInfo m_ImageLoaderInfo = new ImageLoaderInfo();
		// 3 * 1024 * 1024 = 3,145,728 for the disk cache and 1,048,576 for memory; the temporary
		// image file lives inside the "GridTN" folder.
		m_ImageLoaderInfo.iDiskCacheSize = 3 * 1024 * 1024; //3M
		m_ImageLoaderInfo.iMemoryCacheSize = 1 * 1024 * 1024; //1M		
		m_ImageLoaderInfo.strCacheFolder = GlobalFunction.getInstance()
				.GetImageCacheFolder()				
				+ "GridTN"
				+ File.separator;		
		m_ImageLoaderInfo.strImageTempFile = m_ImageLoaderInfo.strCacheFolder
				+ "ImgTemp.jpg";
		m_TnImageLoader = new TnImageLoader(
				GlobalData.getInstance().GetMainActivity(),
				m_ImageLoaderInfo);
		// This must follow the loader's creation; the adapter itself is registered to receive the
		// loader's callbacks.
		m_TnImageLoader.SetImgLoaderListener(this);
	}

	
	
}
