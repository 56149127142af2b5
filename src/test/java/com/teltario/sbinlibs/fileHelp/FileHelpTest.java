/*
 * Tests the FileHelp singleton against a temporary folder and Robolectric's StatFs shadow. It
 * covers creating and deleting folders, checking that a file exists, reading file extensions,
 * splitting a 64-bit size into two ints and back, and reading the size of external storage.
 */
package com.teltario.sbinlibs.fileHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** FileHelp: MediaPlaybackService checks that a local media file exists; the rest are the library's file chores. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void makesChecksAndDeletesFilesAndFolders() throws Exception {
		FileHelp fh = FileHelp.getInstance();
		File song = new File(tmp.getRoot(), "music/album/song.mp3");
		assertFalse(fh.IsPathFileExist(song.getPath()));
		// Given a file path, this creates its parent folders, so createNewFile can then succeed.
		fh.MakeFileDirs(song.getPath());
		assertTrue(song.createNewFile());
		assertTrue(fh.IsPathFileExist(song.getPath()));
		assertEquals("mp3", fh.getExtensionName(song.getPath()));
		// A name with no dot has an empty extension.
		assertEquals("", fh.getExtensionName("README"));
		// Deletes a folder that still holds a subfolder and a file.
		fh.deleteDirectory(new File(tmp.getRoot(), "music"));
		assertFalse(new File(tmp.getRoot(), "music").exists());
	}

	@Test
	public void splitsAndJoinsFileSizesAndReadsTheExternalMemorySize() {
		FileHelp fh = FileHelp.getInstance();
		// The low half, 0x80000001, has its sign bit set as an int, so a join that sign-extended
		// it would not round-trip this value.
		long lSize = 0x1_8000_0001L;
		assertEquals(lSize, fh.FileSizeToLong(fh.FileSizeToIntHigh(lSize), fh.FileSizeToIntLow(lSize)));
		// The registered stats are 100 total blocks with 10 free and 10 available, so the expected
		// value is the total size, not the free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, fh.GetExMemSize());
	}
}
