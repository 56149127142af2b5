/*
 * Builds an in-memory tree of the device's audio, video and image files from MediaStore and serves
 * it to a ContentBrowse.ContentBrowseListener. RefreshMediaInfo queries the three MediaStore
 * tables, turns each row into a MediaItem with one HTTP resource on port 7070 of the host IP, and
 * files it in a map keyed by parent ID: the key of each media type holds one container per
 * directory, and each directory path holds its files. Browse records the requested object ID and
 * media type and restarts a worker thread whose ThreadRun reports the stored children of that ID.
 * A content observer on the three tables rebuilds the tree whenever MediaStore changes and then
 * tells the listener.
 */
package com.example.mymedia.contentdirectory;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.datatype.MediaResource;
import com.example.mymedia.globalFunction.GlobalFunction;

import fi.iki.elonen.ASUSHttpServerService.SimpleWebServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentBrowseLocal implements ThreadCtrlBase.ThreadRunListener 
{
	/**
	 * ID given to the worker thread and matched in ThreadRun.
	 */
	protected static final int iTH_BrowseFile = 1;
	
	private ContentBrowse.ContentBrowseListener m_ContentBrowseListener = null;
	private ContentBrowseLocal m_This = null;
	
	private Activity actMain = null;
	private String objectID = "";
	private int iMediaType = 0;
	
	private Object objLockVar = new Object();
	
	protected ThreadCtrlBase mTH_BrowseFile = null;
	
	/**
	 * Parent ID to child list. Keys "1", "2" and "3" hold directory containers per media type; a
	 * directory path holds the file items found in it, of any type.
	 */
	protected Map<String, List<MediaItem>> multimapMedias = null;
	
	//0: DB URI
	protected Map<Integer, Uri> mapDbUri = null;
	
	//1: DB Field Name
	protected Map<Integer, String> mapDbPath = null;
	protected Map<Integer, String> mapDbDate = null;
	protected Map<Integer, String> mapDbDisplayName = null;
	protected Map<Integer, String> mapDbArtist = null;
	protected Map<Integer, String> mapDbAlbum = null;
	protected Map<Integer, String> mapDbDuration = null;
	protected Map<Integer, String> mapDbResolution = null;
	protected Map<Integer, String> mapDbSize = null;
	
	//2: UPnP Metadata
	protected Map<Integer, String> mapUPnPClass = null;
	/**
	 * Fixed DLNA protocol info per media type; each file of a type gets the same string, since
	 * nothing here reads the file's own MIME type.
	 */
	protected Map<Integer, String> mapProtocolInfo = null;
	
	/**
	 * Set through SetHostIP; it needs a value before RefreshMediaInfo, which builds every resource
	 * URI from it.
	 */
	protected String strHostIP = "";
	
	protected ContentObserver m_ContentObserver = null;
	
	public ContentBrowseLocal(Activity actMain, ContentBrowse.ContentBrowseListener m_ContentBrowseListener)
	{
		m_This = this;
		this.actMain = actMain;
		this.m_ContentBrowseListener = m_ContentBrowseListener;
		
		//A: media info
		multimapMedias = new HashMap<String, List<MediaItem>>();
		
		//B: MediaStore info (media type keys: 1 audio, 2 video, 3 images)
		//B.1: DB URI
		mapDbUri = new HashMap<Integer, Uri>();
		mapDbUri.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI );
		mapDbUri.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
		mapDbUri.put(MediaItem.MEDIATYPE_IMAGE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		
		m_ContentObserver = new myMediaStoreObserver();
		
		// Registered with descendants included, so a change to any row under these URIs reaches
		// the observer; Destroy unregisters it.
		for(Uri tmpUri:mapDbUri.values())
		{			
			actMain.getContentResolver().registerContentObserver(tmpUri, true, m_ContentObserver);
		}		
		
		//B.2: DB Field Name
		mapDbPath = new HashMap<Integer, String>();
		mapDbPath.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.DATA );
		mapDbPath.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.DATA );
		mapDbPath.put(MediaItem.MEDIATYPE_IMAGE, MediaStore.Images.Media.DATA );
		
		mapDbDisplayName = new HashMap<Integer, String>();
		mapDbDisplayName.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.DISPLAY_NAME );
		mapDbDisplayName.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.DISPLAY_NAME );
		mapDbDisplayName.put(MediaItem.MEDIATYPE_IMAGE, MediaStore.Images.Media.DISPLAY_NAME );
		
		mapDbDate = new HashMap<Integer, String>();
		mapDbDate.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.DATE_ADDED );
		mapDbDate.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.DATE_ADDED );
		mapDbDate.put(MediaItem.MEDIATYPE_IMAGE, MediaStore.Images.Media.DATE_ADDED );
				
		// Images have no artist, album or duration entry, and only video has a resolution entry;
		// RefreshMediaInfo skips a field whose map has no entry for the type.
		mapDbArtist = new HashMap<Integer, String>();
		mapDbArtist.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.ARTIST );
		mapDbArtist.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.ARTIST );
		
		mapDbAlbum = new HashMap<Integer, String>();
		mapDbAlbum.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.ALBUM );
		mapDbAlbum.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.ALBUM );
		
		mapDbDuration = new HashMap<Integer, String>();
		mapDbDuration.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.DURATION );
		mapDbDuration.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.DURATION );
		
		mapDbResolution = new HashMap<Integer, String>();
		mapDbResolution.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.RESOLUTION );
				
		mapDbSize = new HashMap<Integer, String>();
		mapDbSize.put(MediaItem.MEDIATYPE_AUDIO, MediaStore.Audio.Media.SIZE );
		mapDbSize.put(MediaItem.MEDIATYPE_VIDEO, MediaStore.Video.Media.SIZE );
		mapDbSize.put(MediaItem.MEDIATYPE_IMAGE, MediaStore.Images.Media.SIZE );
			
		//C. UPnP Metadata
		//C.1 UPnP Class
		mapUPnPClass = new HashMap<Integer, String>();
		mapUPnPClass.put(MediaItem.MEDIATYPE_AUDIO, "object.item.audioItem.musicTrack" );
		mapUPnPClass.put(MediaItem.MEDIATYPE_VIDEO, "object.item.videoItem" );
		mapUPnPClass.put(MediaItem.MEDIATYPE_IMAGE, "object.item.imageItem.photo" );
				
		//C.2 ProtocolInfo
		mapProtocolInfo = new HashMap<Integer, String>();
		mapProtocolInfo.put(MediaItem.MEDIATYPE_AUDIO, "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000" );
		mapProtocolInfo.put(MediaItem.MEDIATYPE_VIDEO, "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000" );
		mapProtocolInfo.put(MediaItem.MEDIATYPE_IMAGE, "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG" );
		
		// The ID passed here is the value ThreadRun switches on.
		mTH_BrowseFile = new ThreadCtrlBase(iTH_BrowseFile, this, true);
	}
	
	public void Browse(String strObjectID, int iMediaType)
	{
		// Holds objLockVar while storing the request and restarting the thread, so ThreadRun reads
		// the object ID and media type of the same call.
		synchronized( objLockVar )
		{
			objectID = strObjectID;
			this.iMediaType = iMediaType;
			
			StopBrowseFileThread();
			StartBrowseFileThread();
		}
	}  
	
	public void Cancel()
	{
		synchronized( objLockVar )
		{
			StopBrowseFileThread();
			objectID = "";
			iMediaType = 0;
		}
	}
	
	public void Destroy()
	{
		actMain.getContentResolver().unregisterContentObserver(m_ContentObserver);
	}
	
	public void StartBrowseFileThread()
	{
		if(mTH_BrowseFile != null)
			mTH_BrowseFile.startThread();
	}
	
	public void StopBrowseFileThread()
	{
		if(mTH_BrowseFile != null)
			mTH_BrowseFile.stopThread();
	}
	
	@Override
	public synchronized void ThreadRun(int iID) 
	{			
		switch(iID)
		{
			case iTH_BrowseFile:
			{
				String strCurObjID = "";
				int iCurMediaType = 0;
				
				// Copies the request under objLockVar so a Browse call during the loop does not
				// change which list is walked.
				synchronized( objLockVar )
				{
					strCurObjID = objectID;
					iCurMediaType = iMediaType;					
				}
				
				List<MediaItem> listMedia = multimapMedias.get(strCurObjID);
				if(listMedia != null && listMedia.size() > 0)
				{
					for(int i = 0; i < listMedia.size(); i++)
					{	
						MediaItem m_GetMediaItem = listMedia.get(i);
						if(m_GetMediaItem != null)
						{
							// Containers always pass; file items pass only when their media type
							// equals the requested one, since one directory can hold audio, video
							// and image files together. Example: browsing a directory with the
							// video type skips its audio items.
							if(m_GetMediaItem.GetIsContainer() == false && m_GetMediaItem.GetMediaType() != iCurMediaType)
							{
								continue;
							}
								
							if(m_ContentBrowseListener != null)
								m_ContentBrowseListener.OnGetMedia(listMedia.get(i));
						}
					}
				}			
				else
				{
					// An unknown ID or an empty list is reported as a failure rather than as an
					// empty result.
					if(m_ContentBrowseListener != null)
						m_ContentBrowseListener.OnGetMediaFailed("Can't find any files");
				}
			}
			break;
			
			default:
			{
				
			}
		}
	}
	
	private MediaItem GetMedia( String strParentId, String strId)
	{
		// Linear search of the parent's list by ID; returns null when the parent or the ID is
		// absent.
		List<MediaItem> listMedia = multimapMedias.get(strParentId);
		if(listMedia != null)
		{
			for(int i = 0; i < listMedia.size(); i++)
			{	
				MediaItem m_ThisMediaItem = listMedia.get(i);
				if(m_ThisMediaItem != null)
				{
					String strThisId = m_ThisMediaItem.GetId();
					if( strThisId.compareTo(strId) == 0)
						return m_ThisMediaItem;
				}
			}
		}
		
		return null;
	}
	
	private void AddMedia(String strParentId, MediaItem m_MediaItem)
	{
		List<MediaItem> listMedias = multimapMedias.get(strParentId);
		if(listMedias == null)
		{
			listMedias = new ArrayList<MediaItem>();
			multimapMedias.put(strParentId, listMedias);
		}
		
		listMedias.add(m_MediaItem);		
	}
	
	private void AddContainer(String strParentId, String strPath)
	{
		// Adds each directory once under its media type key, even though RefreshMediaInfo calls
		// this for every file in it. The container's ID is the directory path, so browsing that ID
		// returns the files AddMedia filed under it.
		if( GetMedia( strParentId, strPath ) == null)
		{
			MediaItem m_MediaItem = new MediaItem();
			m_MediaItem.SetIsContainer(true);
			m_MediaItem.SetParentId( strParentId );
			m_MediaItem.SetUPnPClass( "object.container" );
			m_MediaItem.SetId(strPath);
			m_MediaItem.SetTitle( ExtractTitle( strPath ) );
			
			AddMedia(strParentId, m_MediaItem);
		}		
	}
	
	public void SetHostIP(String strIP)
	{
		strHostIP = strIP;
	}
	
	public synchronized void RefreshMediaInfo()
	{
		// Starts from an empty map, then creates a list for each media type key so these keys
		// exist even when MediaStore holds no file of a type; ThreadRun still reports an empty
		// list as a failure.
		multimapMedias.clear();
		
		//a. Create new map			
		List<MediaItem> listAudioContainer = new ArrayList<MediaItem>();
		multimapMedias.put( Integer.toString( MediaItem.MEDIATYPE_AUDIO ), listAudioContainer);		
		
		List<MediaItem> listVideoContainer = new ArrayList<MediaItem>();
		multimapMedias.put( Integer.toString( MediaItem.MEDIATYPE_VIDEO ), listVideoContainer);
		
		List<MediaItem> listImageContainer = new ArrayList<MediaItem>();
		multimapMedias.put( Integer.toString( MediaItem.MEDIATYPE_IMAGE ), listImageContainer);
		
		final int iPort = 7070;
		final String strUriAddress = "http://" + strHostIP + ":" + String.valueOf( iPort );
		
		//Query this 3 databases
		for(int iType = MediaItem.MEDIATYPE_AUDIO; iType <= MediaItem.MEDIATYPE_IMAGE; iType++)
		{
			MediaItem objMediaItem = null;
			
			ContentResolver cr = actMain.getContentResolver();
			// A null projection requests all columns; getColumnIndexOrThrow below throws if a
			// named column is missing.
			Cursor c = cr.query(mapDbUri.get( iType ), null, null, null, null);		
			
			c.moveToFirst();
			int iTotalNum = c.getCount();
						
			for(int i = 0; i < iTotalNum; i++)
			{				
				objMediaItem = new MediaItem();
				objMediaItem.SetIsContainer(false);
				
				boolean bIsValidItem = true;
				if( iType == MediaItem.MEDIATYPE_AUDIO)
				{
					String strIsMusic = c.getString(c.getColumnIndexOrThrow("is_music"));
					// Audio rows whose is_music flag is "0" are left out, while a null flag counts
					// as music. The album ID is kept only for music rows.
					if(strIsMusic != null && strIsMusic.compareTo("0") == 0)
					{
						bIsValidItem = false;
					}
					else
					{
						objMediaItem.SetAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
					}
				}
				
				if(bIsValidItem)
				{
					//1. ID
					final String strDbPath = mapDbPath.get( iType );
					String strPath = c.getString(c.getColumnIndexOrThrow( strDbPath ));
					if(strPath != null)
					{
						objMediaItem.SetId(strPath);
						// The item ID and its album art URI are both the file path.
						objMediaItem.SetAlbumArtURI(objMediaItem.GetId());
					}
					
					//2. Parent ID
					String strDir = ExtractFileDir(strPath);
					if(strDir != null)
						objMediaItem.SetParentId(strDir);
										
					//3. Title
					final String strDbDisplayName = mapDbDisplayName.get( iType );
					String strTitle = c.getString(c.getColumnIndexOrThrow(strDbDisplayName));
					if(strTitle == null)
						objMediaItem.SetTitle("");
					else
						objMediaItem.SetTitle(strTitle);
					
					//4. UPnP Class
					objMediaItem.SetUPnPClass( mapUPnPClass.get( iType ) );
					
					//8. Artist
					String strDbArtist = mapDbArtist.get( iType );
					if(strDbArtist != null)
					{
						String strArtist = c.getString(c.getColumnIndexOrThrow(strDbArtist));
						if(strArtist == null)
						{
							objMediaItem.SetArtist("");							
						}
						else if(strArtist.compareTo("<unknown>") == 0)
						{
							strArtist = "Unknown";
							objMediaItem.SetArtist(strArtist);
						}
						else
						{
							objMediaItem.SetArtist(strArtist);
						}
					}
					
					//9. Album
					String strDbAlbum = mapDbAlbum.get( iType );
					if(strDbAlbum != null)
					{
						String strAlbum = c.getString(c.getColumnIndexOrThrow(strDbAlbum));
						if(strAlbum == null)
							objMediaItem.SetAlbum("");
						else
							objMediaItem.SetAlbum(strAlbum);
					}
							
					//10. AddDate
					String strDbDate = mapDbDate.get( iType );
					if(strDbDate != null)
					{
						//1000ms = 1s
						String strDateRaw = c.getString(c.getColumnIndexOrThrow(strDbDate));						
						if(strDateRaw == null)
							objMediaItem.SetDate("");
						else
						{
							Date date = new Date();			
							// DATE_ADDED is in seconds, so it is multiplied by 1000 for Date, e.g.
							// 1000000000 becomes 1000000000000 ms. The format "kk" gives the hour of
							// the day, 00-23.
							date.setTime(Long.parseLong(strDateRaw) * 1000);
							
							String strDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
							objMediaItem.SetDate(strDate);
						}
					}
						
					//10. 1st MediaResource
					
					MediaResource objMediaRes = new MediaResource();

					//11. URI
					String strEcodePath = SimpleWebServer.encodeUri(strPath);
					String strUri = strUriAddress + strEcodePath;
					
					objMediaRes.SetURI(strUri);
									
					//12. ProtocolInfo
					objMediaRes.SetProtocolInfo( mapProtocolInfo.get( iType ) ); 
										
					//13. Size
					String strDbSize = mapDbSize.get( iType );
					if(strDbSize != null)
					{
						String strSize = c.getString(c.getColumnIndexOrThrow(strDbSize));
						if(strSize == null)
							objMediaRes.SetSize("");
						else
							objMediaRes.SetSize(strSize);
					}										
					
					//14. Duration	
					String strDbDuration = mapDbDuration.get( iType );
					if(strDbDuration != null)
					{
						String strDurationRaw = c.getString(c.getColumnIndexOrThrow(strDbDuration));//in millisecond
						if(strDurationRaw != null)
						{
							// Duration is stored in milliseconds and shown in whole seconds, e.g.
							// "215000" becomes 215 before formatting; integer division drops the
							// remainder, so "215999" also gives 215.
							String strDuration = GlobalFunction.getInstance().ConvertTimeToString( Integer.valueOf( strDurationRaw ) / 1000 );
							objMediaRes.SetDuration(strDuration);
						}
					}	
					else if(iType == MediaItem.MEDIATYPE_IMAGE) 
					{
						String strDuration = GlobalFunction.getInstance().ConvertTimeToString( 5 );
						objMediaRes.SetDuration(strDuration);	
					}
					
					//15. Resolution	
					String strDbResolution = mapDbResolution.get( iType );
					if(strDbResolution != null)
					{
						String strResolution = c.getString(c.getColumnIndexOrThrow(strDbResolution));
						if(strResolution == null)
							objMediaRes.SetResolution("");
						else
							objMediaRes.SetResolution(strResolution);
					}
					
					objMediaItem.AddResource(objMediaRes);						
					objMediaItem.GenerateMetaDataByCurData();
										
					// The item's directory is registered as a container under its type key before
					// the item is filed under that directory, e.g. a photo at /sdcard/DCIM/a.jpg
					// adds container /sdcard/DCIM under "3" and the photo under /sdcard/DCIM.
					AddContainer( Integer.toString( iType ), objMediaItem.GetParentId() );
					AddMedia(objMediaItem.GetParentId(), objMediaItem);
				}
												
				// Runs for skipped rows as well, keeping the cursor on row i+1 for the next pass.
				c.moveToNext();
			}
			c.close();
		}
		
	}	
	
	private String ExtractTitle(String strPath)
	{
		String strTitle = "";
		// File does not touch the disk here; getName returns the last path segment, e.g. "DCIM"
		// for "/sdcard/DCIM".
		File m_File = new File(strPath);
		if(m_File != null)
			strTitle = m_File.getName();
		
		return strTitle;
	}
	
	private String ExtractFileDir(String strFilePath)
	{
		String strDir = "";
		File m_File = new File(strFilePath);
		// getParent returns null for a path with no parent segment, which RefreshMediaInfo checks
		// before setting the parent ID.
		if(m_File != null)
			strDir = m_File.getParent();
		
		return strDir;
	}
	
	//C.5 Update Media Store Database Change
	private class myMediaStoreObserver extends ContentObserver{

		public myMediaStoreObserver() 
		{
			// The Handler is bound to the looper of the thread that builds this object, and
			// onChange runs on that thread.
			super(new Handler());
		}
						
		@Override
		public void onChange(boolean selfChange)
		{
			GlobalFunction.getInstance().Log("[ContentBrowseLocal-onChange] ObserverWithListener");
	        // The tree is rebuilt before the listener is told, so a browse that the listener
	        // starts sees the new data.
	        RefreshMediaInfo();
	        if(m_ContentBrowseListener != null)
	        	m_ContentBrowseListener.OnMediaStoreChanged();
	    }
	}	
}
