/*
 * Base list adapter for media items that keeps items unique by id and sorted by title, tracks
 * which item is playing, and fills row thumbnails asynchronously. The constructor decodes the
 * shared placeholder icons and then calls the subclass's CreateImageLoader. The loader reports
 * back through OnImageLoaded, which post-processes the bitmap and, on the UI thread, sets it on
 * the ImageView in viewList whose tag equals the item id. Rows must tag their preview ImageView
 * with the item's id for thumbnails to appear.
 */
package com.example.mymedia.ui.listviewtnbase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageInfo;
import com.example.mymedia.ui.imagehelp.ImageLoaderBase;
import com.example.mymedia.ui.imagehelp.TnImageLoader;

import java.util.Comparator;

public abstract class TnAdapterMediaBase extends ArrayAdapter<MediaItem> 
implements ImageLoaderBase.ImgLoaderListener
{
	////////////////////	
	// Member
	protected Bitmap		bmpFolder = null;
	protected Bitmap		bmpMusic = null;
	protected Bitmap		bmpVideo = null;
	protected Bitmap		bmpPhoto = null;
	protected Bitmap		bmpPlaying = null;
	protected int			iItemLayoutRes = 0;
	protected View			viewList = null;
	protected TnImageLoader m_TnImageLoader = null;
	/**
	 * Orders items by String.compareTo on titles, which is case-sensitive, so "Zebra" sorts before
	 * "apple" because uppercase letters have lower code points.
	 */
	private Comparator<MediaItem> comparator = new Comparator<MediaItem>() {
		public int compare( MediaItem m_MediaItem1, MediaItem m_MediaItem2 ) {
			String strTitle1 = m_MediaItem1.GetTitle();
			String strTitle2 = m_MediaItem2.GetTitle();
			return strTitle1.compareTo(strTitle2);
		}
	};
	protected LayoutInflater m_Inflater;

	/**
	 * Constuctor
	 */
	public TnAdapterMediaBase(Context context, int rid, View viewList, TnAdapterMediaInfo m_TnAdapterMediaInfo) 
	{
		super(context, rid);
		m_Inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.viewList = viewList;
		iItemLayoutRes = m_TnAdapterMediaInfo.iItemLayoutId;
		
		Resources res = context.getResources();
		bmpFolder  = BitmapFactory.decodeResource(res, m_TnAdapterMediaInfo.iFolderImgId);
		bmpMusic   = BitmapFactory.decodeResource(res, m_TnAdapterMediaInfo.iMusicImgId);
		bmpVideo   = BitmapFactory.decodeResource(res, m_TnAdapterMediaInfo.iVideoImgId);
		bmpPhoto   = BitmapFactory.decodeResource(res, m_TnAdapterMediaInfo.iPhotoImgId);
		bmpPlaying = BitmapFactory.decodeResource(res, m_TnAdapterMediaInfo.iPlayingImgId);
		
		// Runs the subclass override before the subclass's own field initializers and constructor
		// body, so the override must not depend on them.
		CreateImageLoader( context );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return super.getView(position, convertView, parent);
	}
	
	/**
	 * Hook for subclasses to alter a loaded thumbnail; the default returns a new immutable bitmap
	 * built from the loaded one, or null for none (an item of no known media type).
	 */
	public Bitmap PostProcessImg( Bitmap bmpOriginal, String strItemId )
	{		
		return bmpOriginal == null ? null : Bitmap.createBitmap(bmpOriginal);
	}

	@Override
	public void OnImageLoaded(final Bitmap m_Img, final ImageInfo m_ImageInfo) 
	{
		// This may be called off the UI thread: post-processing runs on the caller's thread, and
		// only the view update is posted. If no main activity is registered, the bitmap is
		// dropped.
		final Bitmap bmpFinal = PostProcessImg( m_Img, m_ImageInfo.strId );
		
		Activity actMain = GlobalData.getInstance().GetMainActivity();
		if(actMain != null)
		{
			actMain.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if( viewList != null )
					{
						// Because the lookup is by tag, a row recycled for another item no longer
						// matches, and a row that is not in viewList is skipped.
						ImageView imgItemPreview = (ImageView)viewList.findViewWithTag( m_ImageInfo.strId );
						if(imgItemPreview != null)
						{
							imgItemPreview.setImageBitmap( bmpFinal );
						}
					}
				}
			});
		}
	}

	@Override
	public void OnImageLoadedFailed(ImageInfo m_ImageInfo) 
	{
		
	}

	/**
	 * Does not call notifyDataSetChanged, so callers that need a redraw must trigger it, as
	 * SetPlayingMediaItem does on a match.
	 */
	public void ClearAllPlaying()
	{
		for(int ni = 0 ; ni < this.getCount() ; ni ++)
		{
			MediaItem m_MediaItem = this.getItem(ni);
			if( m_MediaItem != null )
			{
				m_MediaItem.SetIsPlaying( false );
			}
		}
	}
	
	public MediaItem GetPlayingMediaItem()
	{
		MediaItem m_MediaItem = null;
		for(int ni = 0;ni < this.getCount();ni ++)
		{
			m_MediaItem = this.getItem( ni );
			if( m_MediaItem.GetIsPlaying() == true )
			{
				return m_MediaItem;
			}
		}
		
		return null;
	}	
	
	public void SetPlayingMediaItem( String strId )
	{
		// Clears every flag first so that at most one item is playing. If no id matches, all flags
		// end cleared and no change notification is sent.
		ClearAllPlaying();
		for(int ni = 0 ; ni < this.getCount() ; ni ++)
		{
			MediaItem m_MediaItem = this.getItem(ni);
			String strThisId = m_MediaItem.GetId();
			
			if( strThisId.equals( strId ) )
			{
				m_MediaItem.SetIsPlaying( true );
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void AddItem( MediaItem m_MediaItem )
	{
		String strAddMediaId = m_MediaItem.GetId();
		// The linear scan keeps ids unique: an item whose id is already present is ignored, even
		// if its other fields differ.
		for(int ni = 0;ni < this.getCount();ni ++)
		{
			MediaItem m_ThisMediaItem = this.getItem( ni );
			String strThisMediaId = m_ThisMediaItem.GetId();			
			if( strAddMediaId.equals( strThisMediaId ) )
			{
				return;
			}
		}
		
		this.add( m_MediaItem );		
		this.sort( comparator );
	}

	public void ClearAll()
	{
		this.clear();
	}
	
	public abstract void CreateImageLoader( Context context );

	/**
	 * Does nothing when the subclass has left m_TnImageLoader null.
	 */
	public void RecreateImageCache() {
		if(m_TnImageLoader != null)
		{
			m_TnImageLoader.RecreateImageCache();
		}
		
	}
}
