/*
 * Binds media items to rows of a list. A new row gets an ItemHolderListMedia in its tag. Each bind
 * first hides the artist, Splash, album and duration views and then shows only those the item's
 * type uses, so a recycled row does not keep fields from its previous item. Folders show the
 * folder bitmap, with the playing icon and date made invisible. Other items request a thumbnail,
 * fall back to a type placeholder and pass it through PostProcessImg. CreateImageLoader gives the
 * loader a "ListTN" cache folder and registers this adapter for its callbacks.
 */
package com.example.mymedia.ui.listviewlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;
import com.example.mymedia.ui.imagehelp.TnImageLoader;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;

import java.io.File;

public class ListAdapterMedia extends TnAdapterMediaBase{

	public ListAdapterMedia(Context context, int rid,View viewList,TnAdapterMediaInfo m_TnAdapterMediaInfo) {
		super(context, rid,viewList,m_TnAdapterMediaInfo);		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	   View rowView;	   
		
	   if (convertView == null)
	   {
	      rowView = m_Inflater.inflate(iItemLayoutRes, null);     
	      ItemHolderListMedia viewCache = new ItemHolderListMedia(rowView);
	      rowView.setTag(viewCache);
	   } else {
	      rowView = convertView;			
	   }
	   
	   ItemHolderListMedia CacheHolder = (ItemHolderListMedia) rowView.getTag();
	   MediaItem m_MegiaItem = getItem(position);	   
	   
	   ImageView ivPlaying = CacheHolder.getImageView_Playing();
	   ImageView ivImage = CacheHolder.getImageView_Image();
	   // The tag is reset on every bind, so on a recycled row it names the item now shown.
	   ivImage.setTag(m_MegiaItem.GetId());
	   TextView tvTitle = CacheHolder.getTextView_Title();
	   TextView tvArtist = CacheHolder.getTextView_Artist();
	   // Hiding these four on every bind is the reset step; the audio and video branches below
	   // make the needed ones visible again.
	   tvArtist.setVisibility(View.GONE);
	   TextView tvSplash = CacheHolder.getTextView_Splash();
	   tvSplash.setVisibility(View.GONE);
	   TextView tvAlbum = CacheHolder.getTextView_Album();
	   tvAlbum.setVisibility(View.GONE);
	   TextView tvDuration = CacheHolder.getTextView_Duration();
	   tvDuration.setVisibility(View.GONE);
	   TextView tvDate = CacheHolder.getTextView_Date();
	  
	   tvTitle.setText(m_MegiaItem.toString());
	   if (m_MegiaItem.GetIsContainer())		  
	   {
		   ivImage.setImageBitmap(bmpFolder);		   
		   // These are set INVISIBLE rather than GONE, so a folder row keeps the space of the
		   // playing icon and date.
		   ivPlaying.setVisibility(View.INVISIBLE);
		   tvDate.setVisibility(View.INVISIBLE);
	   }
	   else
	   {
		   ImageInfo m_ImageInfo = new ImageInfo();
		   m_ImageInfo.iHeight = bmpMusic.getHeight();
		   m_ImageInfo.iWidth = bmpMusic.getWidth();
		   m_ImageInfo.strId = m_MegiaItem.GetId();
		   m_ImageInfo.strUrl = m_MegiaItem.GetAlbumArtURI();
		   m_ImageInfo.iMediaType = m_MegiaItem.GetMediaType();
		   m_ImageInfo.lAlbumId = m_MegiaItem.GetAlbumId();	
		   
		   Bitmap bmpOriginal = m_TnImageLoader.loadImage(m_ImageInfo);
		   // Visibility is set in both branches because a recycled row may still be showing the
		   // icon from its earlier item.
		   if (m_MegiaItem.GetIsPlaying())
			   ivPlaying.setVisibility(View.VISIBLE);
		   else
			   ivPlaying.setVisibility(View.INVISIBLE);
		   
		   // a recycled folder row may have hidden the date
		   tvDate.setVisibility(View.VISIBLE);
		   String strDate = m_MegiaItem.GetDate();
		   
		   // A null date shows as empty, not as a recycled row's earlier text.
		   if(strDate!=null)
			   tvDate.setText(strDate);	
		   else
			   tvDate.setText("");
			   
		   
		   // Audio rows show duration, artist, Splash and album; video rows show only duration;
		   // image rows show none of these, so they stay hidden from the reset above.
		   if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_AUDIO)
		   {
			   if (bmpOriginal == null)
					 bmpOriginal = bmpMusic;
			   
			   String strDuration = m_MegiaItem.GetDuration();
			   
			   // A null duration (or artist, or album) shows as empty, not as a recycled row's
			   // earlier text.
			   if (strDuration != null)
				   tvDuration.setText(strDuration);			   
			   else
				   tvDuration.setText("");
			   tvDuration.setVisibility(View.VISIBLE);
			   
			   String strArtist = m_MegiaItem.GetArtist();
			   if(strArtist != null)
				   tvArtist.setText(strArtist);
			   else
				   tvArtist.setText("");
			   
			   String strAlbum = m_MegiaItem.GetAlbum();
			   		   
			   if(strAlbum != null)
				   tvAlbum.setText(strAlbum);
			   else
				   tvAlbum.setText("");
			   tvArtist.setVisibility(View.VISIBLE);
			   tvSplash.setVisibility(View.VISIBLE);
			   tvAlbum.setVisibility(View.VISIBLE);
		   }
		   else if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_VIDEO)
		   {	 
			   if (bmpOriginal == null)
				   bmpOriginal = bmpVideo;
			   String strDuration = m_MegiaItem.GetDuration();
			   if(strDuration!= null)
				   tvDuration.setText(strDuration); 
			   else
				   tvDuration.setText("");
			   tvDuration.setVisibility(View.VISIBLE);
		   }
		   else if (m_MegiaItem.GetMediaType() == MediaItem.MEDIATYPE_IMAGE)
		   {	 
			  if (bmpOriginal == null)
				 bmpOriginal = bmpPhoto;			 
		   }			  
		   
		   // Only a non-null result replaces the image. For a type other than audio, video or
		   // image with no thumbnail loaded, bmpOriginal is still null when passed here.
		   Bitmap bmpFinal = PostProcessImg(bmpOriginal,m_MegiaItem.GetId());
		   if (bmpFinal != null)
			  ivImage.setImageBitmap(bmpFinal);
	   }
	   
	   // Every bind is logged, folders included, with the item's title, position and media type.
	   GlobalFunction.getInstance().Log("[ListAdaptorMedia-getView]"+" Title:"+m_MegiaItem.toString()
				+ ", Position:" + position+", Type:"+m_MegiaItem.GetMediaType());

	   return rowView;
	}
	
	
	@Override
	/*override*/public void CreateImageLoader(Context context) {

		ImageLoaderInfo m_ImageLoaderInfo = new ImageLoaderInfo();
		// These are the same sizes as the grid loader, 3,145,728 for disk and 1,048,576 for
		// memory, but the "ListTN" folder keeps list thumbnails and their temp file separate.
		m_ImageLoaderInfo.iDiskCacheSize = 3 * 1024 * 1024; //3M
		m_ImageLoaderInfo.iMemoryCacheSize = 1 * 1024 * 1024; //1M		
		m_ImageLoaderInfo.strCacheFolder = GlobalFunction.getInstance()
				.GetImageCacheFolder()				
				+ "ListTN"
				+ File.separator;
		m_ImageLoaderInfo.strImageTempFile = m_ImageLoaderInfo.strCacheFolder
				+ "ImgTemp.jpg";
		m_TnImageLoader = new TnImageLoader(
				GlobalData.getInstance().GetMainActivity(),
				m_ImageLoaderInfo);
		m_TnImageLoader.SetImgLoaderListener(this);
	}
}
