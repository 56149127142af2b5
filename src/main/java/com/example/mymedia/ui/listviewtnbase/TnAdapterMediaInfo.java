/*
 * Holds the layout and image resource ids a media adapter needs, and clone copies all six ints.
 */
package com.example.mymedia.ui.listviewtnbase;

public class TnAdapterMediaInfo implements Cloneable
{
	public int	   	iItemLayoutId	= 0;
	public int 		iFolderImgId 	= 0;
	public int 		iMusicImgId 	= 0;
	public int 		iVideoImgId 	= 0;
	public int 		iPhotoImgId 	= 0;
	public int 		iPlayingImgId 	= 0;	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}	
}
