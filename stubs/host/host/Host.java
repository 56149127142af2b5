package host;

import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

// The host's part of the phone that the start and the tests set up for the app (never the app itself):
// the MediaStore over a media folder and media info for Robolectric's MediaPlayer.
public class Host 
{
	// Registers the MediaStore stand-in for the "media" authority over folder, and media info for its files.
	public static MediaStoreStandIn SetupMediaStore(File folder)
	{
		MediaStoreStandIn m_MediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		m_MediaStore.SetFolder(folder);
		for (File file : MediaStoreStandIn.ListFiles(folder))
			AddMediaInfo(file.getAbsolutePath(), file);
		return m_MediaStore;
	}
	
	// Lets Robolectric's MediaPlayer play strDataSource (a path or a URL) as file, for the duration its
	// header gives; a file whose duration cannot be read gets none, so the player refuses it.
	public static void AddMediaInfo(String strDataSource, File file)
	{
		Long lDuration = MediaStoreStandIn.ReadDuration(file);
		if (lDuration != null)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strDataSource), new ShadowMediaPlayer.MediaInfo(lDuration.intValue(), 0));
	}
}
