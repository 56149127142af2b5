/*
 * Tests audioRecorder with Robolectric's AudioRecord shadow feeding it fixed bytes. The first test
 * waits on a blocking queue for the first chunk the recorder's listener receives from its worker
 * thread. The other two read back the WAV file that copyRawFileToWavFile writes, once after Init
 * and once on a recorder that was never initialised.
 */
package com.teltario.sbinlibs.audioRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** audioRecorder hands microphone PCM to its listener from a worker thread and wraps raw PCM files as WAV. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void handsRecordedChunksToTheListener() throws Exception {
		// Every read fills the requested range with 7s and reports the full size, so each read the
		// recorder makes is a complete buffer.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				Arrays.fill(data, offset, offset + size, (byte) 7);
				return size;
			}
		});
		// With capacity 1, offer just drops later chunks instead of blocking the recorder thread;
		// poll waits up to 5 s and returns null on a timeout, which then fails the test at
		// chunk.length.
		BlockingQueue<byte[]> chunks = new ArrayBlockingQueue<>(1);
		audioRecorder rec = new audioRecorder();
		// The last argument, 64000, is the size the test then expects each delivered chunk to
		// have.
		rec.Init(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 64000);
		// Only the first iLen bytes are copied out, so the queued chunk is independent of whatever
		// array the recorder passed in.
		rec.setAudioRecordListener((iLen, pbBuffer) -> chunks.offer(Arrays.copyOf(pbBuffer, iLen)));
		rec.Start();
		byte[] chunk = chunks.poll(5, TimeUnit.SECONDS);
		// Destroy runs before any assertion can throw, so the recording thread is stopped whether
		// or not the test passes.
		rec.Destroy();
		assertEquals(64000, chunk.length);
		assertEquals(7, chunk[chunk.length - 1]);
	}

	@Test
	public void wrapsRawPcmInAWavHeader() throws Exception {
		File raw = tmp.newFile("a.raw"), wav = new File(tmp.getRoot(), "a.wav");
		byte[] pcm = new byte[1000];
		Arrays.fill(pcm, (byte) 3);
		Files.write(raw.toPath(), pcm);
		audioRecorder rec = new audioRecorder();
		rec.Init(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 4096);
		rec.copyRawFileToWavFile(raw.getPath(), wav.getPath());

		// WAV header fields are little-endian, so the buffer is read in that order.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header plus the 1000 PCM bytes gives 1044.
		assertEquals(1044, b.limit());
		assertEquals("RIFF", new String(b.array(), 0, 4));
		// The RIFF size counts everything after its first 8 bytes: 1044 - 8 = 1036.
		assertEquals(1036, b.getInt(4));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
		assertEquals(2, b.getShort(22));
		assertEquals(48000, b.getInt(24));
		// Byte rate is 48000 samples × 2 channels × 2 bytes = 192000; the block align below is 2 ×
		// 2 = 4, at 16 bits per sample.
		assertEquals(192000, b.getInt(28));
		assertEquals(4, b.getShort(32));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(b.array(), 36, 4));
		assertEquals(1000, b.getInt(40));
		assertArrayEquals(pcm, Arrays.copyOfRange(b.array(), 44, 1044));
		// The raw source file must be left in place after the copy.
		assertTrue(raw.exists());
	}

	@Test
	public void wrapsRawPcmBeforeInit() throws Exception {
		File raw = tmp.newFile("b.raw"), wav = new File(tmp.getRoot(), "b.wav");
		Files.write(raw.toPath(), new byte[100]);
		// The copy runs on a daemon thread with a bounded join, so a hang cannot stall the test
		// run; 100 bytes plus the 44-byte header must give 144.
		Thread copy = new Thread(() -> new audioRecorder().copyRawFileToWavFile(raw.getPath(), wav.getPath()));
		copy.setDaemon(true);
		copy.start();
		copy.join(5000);
		assertEquals(144, wav.length());
	}
}
