package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

// Stand-in for the phone's MediaStore: the content provider of the "media" authority, over a media
// folder. It answers the audio, video and images tables (MediaStore.*.Media.EXTERNAL_CONTENT_URI) with
// the columns of the files found under the folder, the kind of a file told by its extension; sizes and
// dates come from the files, durations from their headers (WAV, MP4). Rescan() tells the tables'
// observers that the folder changed; listCursors keeps the cursors handed out.
public class MediaStoreStandIn extends ContentProvider 
{
	private static final String MIME_TYPES = " wav=audio/x-wav mp3=audio/mpeg m4a=audio/mp4 aac=audio/aac ogg=audio/ogg"
			+ " flac=audio/flac wma=audio/x-ms-wma mp4=video/mp4 m4v=video/mp4 3gp=video/3gpp mov=video/quicktime"
			+ " mkv=video/x-matroska avi=video/avi wmv=video/x-ms-wmv rmvb=video/vnd.rn-realvideo webm=video/webm"
			+ " mpg=video/mpeg jpg=image/jpeg jpeg=image/jpeg png=image/png gif=image/gif bmp=image/bmp webp=image/webp ";
	
	//Tables: audio, video, images
	private static final String[] KINDS = {"audio/", "video/", "image/"};
	private static final Uri[] TABLES = {Audio.Media.EXTERNAL_CONTENT_URI, Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
	private static final String[] COMMON = {MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.TITLE,
			MediaColumns.SIZE, MediaColumns.MIME_TYPE, MediaColumns.DATE_ADDED, MediaColumns.DATE_MODIFIED};
	private static final String[][] EXTRA = {
			{Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.DURATION, Audio.Media.IS_MUSIC},
			{Video.Media.ARTIST, Video.Media.ALBUM, Video.Media.DURATION, Video.Media.RESOLUTION},
			{}};
	
	private File m_Folder = null;
	
	// Ids stay with their file and album across rescans, as in the phone's database.
	private final Map<String, Long> mapIds = new HashMap<String, Long>();
	private final Map<String, Long> mapAlbumIds = new HashMap<String, Long>();
	
	// The cursors query has handed out (the tests see that the app closes them).
	public final List<Cursor> listCursors = new ArrayList<Cursor>();
	
	public void SetFolder(File folder)
	{
		m_Folder = folder;
	}
	
	public void Rescan()
	{
		for (Uri uri : TABLES)
			getContext().getContentResolver().notifyChange(uri, null);
	}
	
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int iTable = 0;
		while (iTable < TABLES.length && !TABLES[iTable].equals(uri))
			iTable++;
		if (iTable == TABLES.length)
			return null;
		
		List<String> listColumns = new ArrayList<String>(List.of(COMMON));
		listColumns.addAll(List.of(EXTRA[iTable]));
		MatrixCursor c = new MatrixCursor(listColumns.toArray(new String[0]));
		for (File file : ListFiles(m_Folder))
		{
			String strMimeType = GetMimeType(file);
			if (!strMimeType.startsWith(KINDS[iTable]))
				continue;
			
			String strName = file.getName();
			String strAlbum = file.getParentFile().getName();
			long lDate = file.lastModified() / 1000;
			mapIds.putIfAbsent(file.getAbsolutePath(), (long) mapIds.size() + 1);
			mapAlbumIds.putIfAbsent(strAlbum, (long) mapAlbumIds.size() + 1);
			// No tags are read: the artist is unknown and the album is the folder, as the phone's scanner does.
			c.newRow().add(MediaColumns._ID, mapIds.get(file.getAbsolutePath()))
					.add(MediaColumns.DATA, file.getAbsolutePath())
					.add(MediaColumns.DISPLAY_NAME, strName)
					.add(MediaColumns.TITLE, strName.substring(0, strName.lastIndexOf('.')))
					.add(MediaColumns.SIZE, file.length())
					.add(MediaColumns.MIME_TYPE, strMimeType)
					.add(MediaColumns.DATE_ADDED, lDate)
					.add(MediaColumns.DATE_MODIFIED, lDate)
					.add(Audio.Media.ARTIST, "<unknown>")
					.add(Audio.Media.ALBUM, strAlbum)
					.add(Audio.Media.ALBUM_ID, mapAlbumIds.get(strAlbum))
					.add(Audio.Media.DURATION, ReadDuration(file))
					.add(Audio.Media.IS_MUSIC, 1);
		}
		listCursors.add(c);
		return c;
	}
	
	@Override
	public String getType(Uri uri)
	{
		// Null for every uri here, where MediaStore gives the MIME type of the item or table.
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Insert, delete and update change nothing here, unlike MediaStore, which writes its
		// database.
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	// The media files under folder (those with a known extension), in path order.
	public static List<File> ListFiles(File folder)
	{
		List<File> listFiles = new ArrayList<File>();
		try (Stream<Path> paths = Files.walk(folder.toPath()))
		{
			paths.sorted().map(Path::toFile).filter(f -> f.isFile() && !GetMimeType(f).isEmpty()).forEach(listFiles::add);
		}
		catch (IOException e)
		{
		}
		return listFiles;
	}
	
	// "" when the extension is not a media one.
	public static String GetMimeType(File file)
	{
		String strName = file.getName().toLowerCase();
		int iStart = MIME_TYPES.indexOf(" " + strName.substring(strName.lastIndexOf('.') + 1) + "=");
		if (strName.indexOf('.') < 0 || iStart < 0)
			return "";
		return MIME_TYPES.substring(MIME_TYPES.indexOf('=', iStart) + 1, MIME_TYPES.indexOf(' ', iStart + 1));
	}
	
	// The playing time in ms from the header of a WAV (RIFF) or MP4 file; null when it cannot be read.
	public static Long ReadDuration(File file)
	{
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			byte[] tag = new byte[4];
			long lEnd = raf.length();
			raf.readFully(tag);
			if (new String(tag).equals("RIFF"))
			{
				// RIFF chunks: id, little-endian size, data; "fmt " holds the byte rate at 8.
				long lByteRate = 0;
				for (long lPos = 12; lPos + 8 <= lEnd; )
				{
					raf.seek(lPos);
					raf.readFully(tag);
					long lSize = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
					if (new String(tag).equals("fmt "))
					{
						raf.skipBytes(8);
						lByteRate = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
					}
					else if (new String(tag).equals("data") && lByteRate > 0)
						return Math.min(lSize, lEnd - lPos - 8) * 1000 / lByteRate;
					lPos += 8 + lSize + (lSize & 1);
				}
			}
			// MP4 boxes: big-endian size, type; "mvhd" inside "moov" holds the time scale and duration.
			for (long lPos = 0; lPos + 8 <= lEnd; )
			{
				raf.seek(lPos);
				long lSize = Integer.toUnsignedLong(raf.readInt());
				raf.readFully(tag);
				String strType = new String(tag);
				if (strType.equals("moov"))
				{
					lEnd = lPos + lSize;
					lPos += 8;
					continue;
				}
				if (strType.equals("mvhd"))
				{
					int iVersion = raf.readInt() >>> 24;
					raf.skipBytes(iVersion == 1 ? 16 : 8);
					long lScale = Integer.toUnsignedLong(raf.readInt());
					long lDuration = iVersion == 1 ? raf.readLong() : Integer.toUnsignedLong(raf.readInt());
					return lScale > 0 ? lDuration * 1000 / lScale : null;
				}
				if (lSize < 8)
					break;
				lPos += lSize;
			}
		}
		catch (IOException e)
		{
		}
		return null;
	}
}
