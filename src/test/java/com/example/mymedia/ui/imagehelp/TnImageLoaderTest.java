/*
 * Loads thumbnails through TnImageLoader. loadImage returns a bitmap at once only when the image
 * is cached; otherwise it returns null, and the result comes later through the listener on a
 * worker thread. The listener hands each result to the test thread through a queue. The tests
 * cover a local file served from memory, an HTTP photo served from disk with memory caching off, a
 * cache rebuild forcing a second download, and a missing file.
 */
package com.example.mymedia.ui.imagehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.example.mymedia.globalFunction.GlobalFunction;
import com.example.mymedia.globaldata.GlobalData;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Thumbnails of local and served photos, loaded as the media adapters load them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TnImageLoaderTest {

	/**
	 * Each entry pairs the bitmap, or null on failure, with the request it answers.
	 */
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
	private TnImageLoader loader;
	private byte[] photo;

	@Before
	public void setUp() {
		// The loader and the cache folder both take the main activity that is set in GlobalData.
		GlobalData.getInstance().SetMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// 80x40: green, red, blue, green strips of 20 columns; a centre crop keeps red and blue only
		Bitmap bmp = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GREEN);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		new Canvas(bmp).drawRect(20, 0, 40, 40, paint);
		paint.setColor(Color.BLUE);
		new Canvas(bmp).drawRect(40, 0, 60, 40, paint);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the strips keep their exact colours for the pixel checks.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		photo = bytes.toByteArray();
	}

	@After
	public void tearDown() {
		// Each test creates its own loader, and each is destroyed here.
		loader.Destroy();
	}

	/** The loader as GirdAdapterMedia.CreateImageLoader makes it; memory 0 as PlaybackCtrlLocal. */
	private void createLoader(int iMemoryCacheSize) {
		ImageLoaderInfo info = new ImageLoaderInfo();
		info.iDiskCacheSize = 3 * 1024 * 1024;
		info.iMemoryCacheSize = iMemoryCacheSize;
		// The folder each loader caches to on disk.
		info.strCacheFolder = GlobalFunction.getInstance().GetImageCacheFolder() + "GridTN" + File.separator;
		info.strImageTempFile = info.strCacheFolder + "ImgTemp.jpg";
		loader = new TnImageLoader(GlobalData.getInstance().GetMainActivity(), info);
		loader.SetImgLoaderListener(new ImageLoaderBase.ImgLoaderListener() {
			public void OnImageLoaded(Bitmap m_Img, ImageInfo m_ImageInfo) {
				results.add(new Object[] { m_Img, m_ImageInfo });
			}
			public void OnImageLoadedFailed(ImageInfo m_ImageInfo) {
				results.add(new Object[] { null, m_ImageInfo });
			}
		});
	}

	/**
	 * A 20x20 request whose id is the URL itself, so a second request for the same URL can be
	 * answered from the cache.
	 */
	private ImageInfo photoRequest(String strUrl) {
		ImageInfo info = new ImageInfo();
		info.iWidth = 20;
		info.iHeight = 20;
		info.iMediaType = 3;
		info.strId = strUrl;
		info.strUrl = strUrl;
		return info;
	}

	/** Waits for the worker's callback for info and returns its bitmap (null when it failed). */
	private Bitmap callback(ImageInfo info) throws Exception {
		// Waits up to 10 seconds; assertSame ties the result to this very request object.
		Object[] result = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no callback", result);
		assertSame(info, result[1]);
		return (Bitmap) result[0];
	}

	/**
	 * Matches scaling 80x40 to 40x20 and keeping the middle 20 columns (10..29). Those come from
	 * original columns 20..59, so columns 0..9 read red and 10..19 read blue.
	 */
	private static void assertThumbnail(Bitmap bmp) {
		assertEquals(20, bmp.getWidth());
		assertEquals(20, bmp.getHeight());
		assertEquals(Color.RED, bmp.getPixel(0, 10));
		assertEquals(Color.RED, bmp.getPixel(9, 10));
		assertEquals(Color.BLUE, bmp.getPixel(10, 10));
		assertEquals(Color.BLUE, bmp.getPixel(19, 10));
	}

	@Test
	public void localPhotoArrivesScaledAndCroppedThenComesFromTheCache() throws Exception {
		File file = new File(GlobalData.getInstance().GetMainActivity().getFilesDir(), "photo.png");
		try (OutputStream os = new FileOutputStream(file)) {
			os.write(photo);
		}
		createLoader(1024 * 1024);
		ImageInfo info = photoRequest(file.getPath());
		// Null here means not cached yet, so the bitmap has to arrive by callback.
		assertNull(loader.loadImage(info));
		assertThumbnail(callback(info));

		// A fresh request for the same path comes straight from memory, and no callback follows
		// within 300 ms.
		assertThumbnail(loader.loadImage(photoRequest(file.getPath())));
		assertNull(results.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void servedPhotoIsDownloadedOnceUntilTheCacheIsRecreated() throws Exception {
		AtomicInteger downloads = new AtomicInteger();
		// Port 0 lets the system pick a free port, and every request to the handler adds one to
		// downloads.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photo.png", exchange -> {
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, photo.length);
			exchange.getResponseBody().write(photo);
			exchange.close();
		});
		server.start();
		try {
			// With no memory cache, any later hit has to come from the disk cache.
			createLoader(0);
			String strUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
			ImageInfo info = photoRequest(strUrl);
			assertNull(loader.loadImage(info));
			assertThumbnail(callback(info));

			// memory cache 0: the disk cache answers
			assertThumbnail(loader.loadImage(photoRequest(strUrl)));
			assertNull(results.poll(300, TimeUnit.MILLISECONDS));
			// Two loads, but the server was asked only once.
			assertEquals(1, downloads.get());

			// After the cache is rebuilt, the URL is fetched again, bringing the count to 2.
			loader.RecreateImageCache();
			ImageInfo again = photoRequest(strUrl);
			assertNull(loader.loadImage(again));
			assertThumbnail(callback(again));
			assertEquals(2, downloads.get());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void missingFileIsReportedAsFailed() throws Exception {
		createLoader(1024 * 1024);
		ImageInfo info = photoRequest(new File(GlobalData.getInstance().GetMainActivity().getFilesDir(), "missing.png").getPath());
		// A missing file is not answered at once either; the failure comes through
		// OnImageLoadedFailed with a null bitmap.
		assertNull(loader.loadImage(info));
		assertNull(callback(info));
	}
}
