/*
 * There are two tests. The first parses DIDL metadata built by MediaItem, both from a browsed item
 * and from local fields, and checks that an ampersand in the title and URL survives. The second
 * starts UPnPService, finds the LAN's server and renderer, and browses the server for a track. It
 * then drives PlaybackCtrlDMR through play, pause, volume and stop. The renderer answers on other
 * threads, so every step is confirmed by polling either the controller's status or the fields the
 * listener writes.
 */
package com.example.mymedia.playbackcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.example.mymedia.UPnPService;
import com.example.mymedia.contentdirectory.ContentBrowse;
import com.example.mymedia.datatype.DeviceItemUpnp;
import com.example.mymedia.datatype.MediaItem;
import host.UpnpLan;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.item.Item;

/** Playing a file of the LAN's media server on its renderer (run through stubs/lan.sh). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCtrlDMRTest {

	/** The service PlaybackCtrlDMR works for (MediaPlaybackService in the app). */
	public static class HostService extends Service {
		/**
		 * A null binder is enough, because the service only gives PlaybackCtrlDMR its context.
		 */
		@Override
		public IBinder onBind(Intent intent) { return null; }
	}

	/**
	 * Records only the callbacks the test polls. The fields are volatile because callback threads
	 * write them while the test thread reads them.
	 */
	static class Listener implements PlaybackCtrlBase.PlaybackListener {
		volatile boolean bReady, bPlayNewOk;
		/**
		 * -1 marks "no update yet", so waiting for progress >= 1 needs a real report of at least
		 * one second played.
		 */
		volatile int iProgress = -1, iVolume = -1;

		public void onCompletion() {}
		public void OnPlaybackReady(int iDuration) { bReady = true; }
		public void OnStatusChanged(int iStatus) {}
		public void OnProgressUpdate(int iNowPos) { iProgress = iNowPos; }
		public void OnSeekComplete() {}
		public void OnBufferingUpdate(int iPercent) {}
		public void OnPlayNewOk() { bPlayNewOk = true; }
		public void OnPlayCurrent() {}
		public void OnPlayNewFailed() {}
		public void OnVideoSizeChanged(int iWidth, int iHeight) {}
		public void OnVolumeChanged(int iVolume) { this.iVolume = iVolume; }
		public void OnMuteChanged(boolean bIsMute) {}
		public void OnImageLoaded(Bitmap bmpImg, String strURL) {}
	}

	/**
	 * Checks up to 200 times, 100 ms apart (about 20 s). It then asserts once more, so a timeout
	 * fails with strWhat naming the step.
	 */
	private static void WaitUntil(String strWhat, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(strWhat, condition.getAsBoolean());
	}

	/** The first file of the server's media folder, as the app's browse hands it on. */
	private static MediaItem FirstTrack(AndroidUpnpService upnpService, DeviceItemUpnp server) throws InterruptedException {
		// offer never blocks the browse callback, and items past the 20th are dropped.
		final BlockingQueue<MediaItem> queueMedia = new ArrayBlockingQueue<MediaItem>(20);
		new ContentBrowse(Robolectric.buildActivity(Activity.class).get(), upnpService, new ContentBrowse.ContentBrowseListener() {
			public void OnGetMedia(MediaItem m_MediaItem) { queueMedia.offer(m_MediaItem); }
			public void OnGetMediaFailed(String strDescription) {}
			public void OnUpdateBrowseStatus(Browse.Status m_status) {}
			public void OnMediaStoreChanged() {}
		}).Browse(server, "64");
		// Returns the first item delivered, or null if none arrives within 20 seconds.
		return queueMedia.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void theMetadataForTheRendererKeepsTheAmpersandsOfTitleAndUrl() throws Exception {
		// The query holds a literal '&', so escaping in the metadata is put to the test.
		String strUrl = "http://" + UpnpLan.LAN_IP + ":8200/stream?id=1&file=1.mp3";
		// a server's track as its browse gives it, and a file of this device
		Item item = new DIDLParser().parse("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"64\" restricted=\"1\"><dc:title>Tom &amp; Jerry</dc:title>"
				+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\">"
				+ strUrl.replace("&", "&amp;") + "</res></item></DIDL-Lite>").getItems().get(0);
		// The same title and URL as a local file, with its metadata generated from these fields.
		MediaItem local = new MediaItem(strUrl, "Tom & Jerry", "00:03:00", "17");
		local.GenerateMetaDataByCurData();
		// Both items must parse back to the plain title and URL, so each '&' has to be escaped
		// exactly once; escaped twice, it would read back as "&amp;".
		for (MediaItem m_MediaItem : new MediaItem[] { new MediaItem(item, UpnpLan.LAN_IP), local }) {
			Item sent = new DIDLParser().parse(m_MediaItem.GetMetadata()).getItems().get(0);
			assertEquals("Tom & Jerry", sent.getTitle());
			assertEquals(strUrl, sent.getResources().get(0).getValue());
		}
	}

	@Test
	public void playsPausesAndStopsAFileOnTheRenderer() throws Exception {
		UpnpLan.ConnectWifi();
		ServiceController<UPnPService> upnp = UpnpLan.StartService(UPnPService.class);
		// onBind hands back the service's binder, which is used here directly as the UPnP service.
		AndroidUpnpService upnpService = (AndroidUpnpService) upnp.get().onBind(new Intent());
		Map<String, DeviceItemUpnp> mapDevices = UpnpLan.FindDevices(upnpService, UpnpLan.SERVER_NAME, UpnpLan.RENDERER_NAME);
		MediaItem track = FirstTrack(upnpService, mapDevices.get(UpnpLan.SERVER_NAME));

		final PlaybackCtrlDMR m_Dmr = new PlaybackCtrlDMR(Robolectric.setupService(HostService.class), 1);
		final Listener listener = new Listener();
		m_Dmr.SetPlaybackListener(listener);
		m_Dmr.Initialize();
		// Checked without waiting, because Initialize must report ready before it returns.
		assertTrue(listener.bReady);
		// The renderer is chosen before PlayNewMedia, since playback goes to the device set here.
		m_Dmr.SetPlayToDevice(mapDevices.get(UpnpLan.RENDERER_NAME));

		PlaybackMediaInfo m_MediaInfo = new PlaybackMediaInfo();
		m_MediaInfo.strUri = track.GetContentUri();
		m_MediaInfo.strMetaData = track.GetMetadata();
		m_MediaInfo.iMediaType = MediaItem.MEDIATYPE_AUDIO;
		m_Dmr.PlayNewMedia(m_MediaInfo);
		// Play counts as started only when both the listener's PlayNewOk and the controller's
		// status agree.
		WaitUntil("playing", () -> listener.bPlayNewOk && m_Dmr.GetStatus() == PlaybackCtrlDefine.STATUS_PALYING);
		WaitUntil("progress", () -> listener.iProgress >= 1);

		m_Dmr.Pause();
		WaitUntil("paused", () -> m_Dmr.GetStatus() == PlaybackCtrlDefine.STATUS_PAUSE);
		m_Dmr.SetVolume(40);
		// The volume counts as applied only once the listener reports 40 back.
		WaitUntil("volume read back", () -> listener.iVolume == 40);
		m_Dmr.Stop();
		WaitUntil("stopped", () -> m_Dmr.GetStatus() == PlaybackCtrlDefine.STATUS_STOP);

		// The controller is destroyed before the UPnP service it used.
		m_Dmr.Destroy();
		upnp.destroy();
	}
}
