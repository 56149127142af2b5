/*
 * Fills media spinner drop-down rows on top of TnAdapterMediaBase, using the inflater, layout
 * resource, default bitmaps, image loader and PostProcessImg it inherits. Each row gets a title;
 * containers show the folder bitmap, while other items ask the thumbnail loader for album art
 * sized like the music icon, fall back to an icon for their type, and have the result
 * post-processed before it is shown. Divider images follow the row's position as in the device
 * spinner. CreateImageLoader builds the loader with its cache sizes and folder and registers this
 * adapter as its listener.
 */
package com.example.mymedia.ui.listviewspinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;
import com.example.mymedia.ui.imagehelp.TnImageLoader;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;

import java.io.File;

public class SpinnerAdapterMedia extends TnAdapterMediaBase
{
	public SpinnerAdapterMedia(Context context, int rid, View viewList, TnAdapterMediaInfo m_TnAdapterMediaInfo)
    {
        super(context, rid, viewList, m_TnAdapterMediaInfo);
    }
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
		GlobalFunction.getInstance().Log("[SpinnerAdapterMedia-getDropDownView] Position:"+position);
		
		return getCustomView(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	GlobalFunction.getInstance().Log("[SpinnerAdapterMedia-getView] Position:"+position);
    	
    	// The closed spinner keeps the base class's view; only the drop-down list uses
    	// getCustomView.
    	return super.getView(position, convertView, parent);
    }
    
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        View rowView = null;
        ImageInfo m_ImageInfo = null;
        
        if (convertView == null)
        {
            rowView = m_Inflater.inflate(iItemLayoutRes, null);
            
            ItemHolderSpinnerMedia viewCache = new ItemHolderSpinnerMedia(rowView);
            rowView.setTag(viewCache);
        }
        else
        {
            rowView = convertView;
        }
        
        ItemHolderSpinnerMedia CacheHolder = (ItemHolderSpinnerMedia) rowView.getTag();
        
        MediaItem m_MediaItem = getItem(position);
        
        //Icon
        Bitmap bmpOriginal = null;
        
        ImageView ivIcon = CacheHolder.getImageView_Icon();
        // The icon is tagged with the item's id each time the row is bound, so a recycled view
        // names the item it now shows rather than the one before.
        ivIcon.setTag(m_MediaItem.GetId());
        
        TextView tvTitle = CacheHolder.getTextView_Title();
        tvTitle.setText(m_MediaItem.toString());
        
        ImageView ivPlaying = CacheHolder.getImageView_Playing();
        if (m_MediaItem.GetIsContainer())
        {
        	ivIcon.setImageBitmap(bmpFolder); 
        	ivPlaying.setVisibility(View.INVISIBLE);
        }
        else
        {
        	m_ImageInfo = new ImageInfo();
        	// The loader request takes the default music icon's dimensions as its size, and the
        	// item's id, album-art URI, media type and album id to describe what to load.
        	m_ImageInfo.iHeight = bmpMusic.getHeight();  
            m_ImageInfo.iWidth = bmpMusic.getWidth();
            m_ImageInfo.strId = m_MediaItem.GetId();
            m_ImageInfo.strUrl = m_MediaItem.GetAlbumArtURI();
            m_ImageInfo.iMediaType = m_MediaItem.GetMediaType();
            m_ImageInfo.lAlbumId = m_MediaItem.GetAlbumId();
            
            // A null result sends the row to the type icon chosen below.
            bmpOriginal = m_TnImageLoader.loadImage(m_ImageInfo);
            
            if (m_MediaItem.GetIsPlaying())
            	ivPlaying.setVisibility(View.VISIBLE);
            else
            	ivPlaying.setVisibility(View.INVISIBLE);
            
            // Fall back to the default icon for the media type (1 audio, 2 video, 3 photo)
            if(bmpOriginal==null)
        	{
            	if (m_MediaItem.GetMediaType()==MediaItem.MEDIATYPE_AUDIO)
            		bmpOriginal = bmpMusic;
            	else if (m_MediaItem.GetMediaType()==MediaItem.MEDIATYPE_VIDEO)
            		bmpOriginal = bmpVideo;
            	else if (m_MediaItem.GetMediaType()==MediaItem.MEDIATYPE_IMAGE)
            		bmpOriginal = bmpPhoto;
        	}
            
            Bitmap bmpFinal = null;
            
            // PostProcessImg receives the item id along with the bitmap; only a non-null result
            // replaces the icon.
            bmpFinal = PostProcessImg(bmpOriginal, m_MediaItem.GetId());
            
            if (bmpFinal != null)
            {
	        	ivIcon.setImageBitmap(bmpFinal);
            }
		}
        
        //Line
        ImageView ivLineTop = CacheHolder.getImageView_LineTop();
        ImageView ivLineBottom = CacheHolder.getImageView_LineBottom();
        
        // Same border rule as the device spinner: the first row has a border on top, the last row
        // a border at the bottom, and inner edges a list line on top with a transparent bottom;
        // with one item both edges are borders.
        if (position == 0)
        {
        	ivLineTop.setImageResource(R.drawable.mainarea_border);
        	
            if (position >= this.getCount()-1)
            	ivLineBottom.setImageResource(R.drawable.mainarea_border);
            else
            	ivLineBottom.setImageResource(R.drawable.mainarea_transparent);
        }
        else if (position >= this.getCount()-1)
        {
        	ivLineTop.setImageResource(R.drawable.list_line);
        	ivLineBottom.setImageResource(R.drawable.mainarea_border);
        }
        else
        {
        	ivLineTop.setImageResource(R.drawable.list_line);
        	ivLineBottom.setImageResource(R.drawable.mainarea_transparent);
        }
        
        GlobalFunction.getInstance().Log("[SpinnerAdapterMedia-getView] Title:"+m_MediaItem.toString()+", Position:"+position);
        
        return rowView;
    }
    
    @Override
	public void CreateImageLoader(Context context)
	{
		ImageLoaderInfo m_ImageLoaderInfo = new ImageLoaderInfo();
		
		// The products are 3,145,728 for the disk cache and 1,048,576 for the memory cache.
		m_ImageLoaderInfo.iDiskCacheSize = 3 * 1024 * 1024; //3M
		m_ImageLoaderInfo.iMemoryCacheSize = 1 * 1024 * 1024; //1M
		// Thumbnails go in a GalleryListTN subfolder of the app's image cache folder, and the
		// temporary image file ImgTemp.jpg sits inside that subfolder.
		m_ImageLoaderInfo.strCacheFolder = GlobalFunction.getInstance().GetImageCacheFolder()+"GalleryListTN"+File.separator;
		m_ImageLoaderInfo.strImageTempFile = m_ImageLoaderInfo.strCacheFolder+"ImgTemp.jpg";
		
		m_TnImageLoader = new TnImageLoader(GlobalData.getInstance().GetMainActivity(), m_ImageLoaderInfo);
		// Registers this adapter to receive the loader's callbacks.
		m_TnImageLoader.SetImgLoaderListener(this);
	}
}
