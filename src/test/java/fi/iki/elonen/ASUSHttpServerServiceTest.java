package fi.iki.elonen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fi.iki.elonen.ASUSHttpServerService.SimpleWebServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Renderers fetch this device's files from the URLs ContentBrowseLocal builds for them. */
@RunWith(RobolectricTestRunner.class)
public class ASUSHttpServerServiceTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new test instance for each test method, so this initializer creates a fresh
	 * service for every test.
	 */
	private final ServiceController<ASUSHttpServerService> service =
			Robolectric.buildService(ASUSHttpServerService.class).create();

	@After
	public void stop() {
		service.destroy();
	}

	/** Fetches the URL ContentBrowseLocal builds for path, expecting status, and returns the body. */
	private static byte[] fetch(String path, String range, int status) throws Exception {
		// The path goes through the server's own encodeUri before it is put in the URL. A raw '#'
		// would otherwise start a URL fragment and cut the path short, and spaces and accented
		// letters would not form a valid URL.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:7070" + SimpleWebServer.encodeUri(path)).openConnection();
		if (range != null)
			conn.setRequestProperty("Range", range);
		assertEquals(status, conn.getResponseCode());
		// HttpURLConnection throws from getInputStream for statuses of 400 and above, so error
		// bodies are read from getErrorStream.
		try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void servesFilesByTheirEncodedPath() throws Exception {
		File file = new File(tmp.newFolder("Mes chansons"), "Été à Paris #1.wav");
		// Each byte is the low 8 bits of its index, so any range can be predicted. For example,
		// byte 1000 is 1000 mod 256 = 232.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(file.toPath(), data);

		assertArrayEquals(data, fetch(file.getAbsolutePath(), null, 200));
		// HTTP ranges include both ends, so "bytes=1000-1003" asks for four bytes. They come back
		// with status 206, Partial Content.
		assertArrayEquals(new byte[] {(byte) 1000, (byte) 1001, (byte) 1002, (byte) 1003},
				fetch(file.getAbsolutePath(), "bytes=1000-1003", 206));
		// Only the 404 status is checked here; the error body is read and then dropped.
		fetch(file.getAbsolutePath() + ".missing", null, 404);
	}
}
