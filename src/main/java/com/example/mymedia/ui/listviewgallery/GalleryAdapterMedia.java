/*
 * Shows media items in gallery cells by reusing the grid adapter's cell binding and then hiding
 * each cell's time label. It also turns off the grid adapter's repeated position-0 check. Its
 * thumbnail loader gets its own "GalleryTN" cache folder, so gallery thumbnails are cached apart
 * from the grid's "GridTN" ones.
 */
package com.example.mymedia.ui.listviewgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.example.mymedia.ui.imagehelp.ImageLoaderInfo;
import com.example.mymedia.ui.imagehelp.TnImageLoader;
import com.example.mymedia.ui.listviewgrid.GirdAdapterMedia;
import com.example.mymedia.ui.listviewgrid.ItemHolderGridMedia;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaInfo;

import java.io.File;

/*
 *    Reuses the grid item layout and hides the time label
 */
public class GalleryAdapterMedia extends GirdAdapterMedia {

   public GalleryAdapterMedia(Context context, int rid, View viewList,
                              TnAdapterMediaInfo m_TnAdapterMediaInfo) {
      super(context, rid, viewList, m_TnAdapterMediaInfo);
   }

   /**
    * Always returns false: unlike the parent, this version neither counts position-0 calls nor
    * reports any of them as redundant.
    */
   @Override
   protected boolean AvoidRedundantGetView(int position, View convertView) {
      return false;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = super.getView(position, convertView, parent);
      ItemHolderGridMedia CacheHolder = (ItemHolderGridMedia) rowView.getTag();
      // The parent sets the time text on every bind but never changes its visibility, so hiding it
      // here after super.getView covers new and recycled cells alike.
      CacheHolder.getTextView_Time().setVisibility(View.GONE);
      return rowView;
   }

   @Override
   public void CreateImageLoader(Context context) {
      ImageLoaderInfo m_ImageLoaderInfo = new ImageLoaderInfo();
      m_ImageLoaderInfo.iDiskCacheSize = 3 * 1024 * 1024; //3M
      m_ImageLoaderInfo.iMemoryCacheSize = 1 * 1024 * 1024; //1M
      m_ImageLoaderInfo.strCacheFolder = GlobalFunction.getInstance()
              .GetImageCacheFolder()
              + "GalleryTN"
              + File.separator;
      m_ImageLoaderInfo.strImageTempFile = m_ImageLoaderInfo.strCacheFolder
              + "ImgTemp.jpg";
      m_TnImageLoader = new TnImageLoader(
              GlobalData.getInstance().GetMainActivity(),
              m_ImageLoaderInfo);
      m_TnImageLoader.SetImgLoaderListener(this);
   }
}
