package com.example.mymedia.ui.imagehelp;

/**
 * One image request: where the image is (a local path or a URL), the item it is for, and the
 * size the loader makes it. Media type 1, 2, 3 is music, video, photo.
 */
public class ImageInfo
{
	public int		iWidth = 0;
	public int		iHeight = 0;
	public int		iMediaType = 0;
	public String	strId = "";
	/**
	 * Together with iWidth and iHeight it forms the cache key.
	 */
	public String	strUrl = "";
	public long		lAlbumId = 0;
}
