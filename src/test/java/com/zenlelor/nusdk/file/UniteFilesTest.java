/*
 * A single Robolectric test that checks how UniteFiles maps a relative path to each storage kind,
 * downloads a NuServer file into the cache under a key and reads it back by that key, computes
 * CRC32 of files, and trims the cache by deleting the oldest file.
 */
package com.zenlelor.nusdk.file;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UniteFilesTest {
	@Test
	public void createsFilesPerStorageCachesDownloadsAndCleans() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LiveTuningUpdateManager.init(a, "live");
		// For private files and cache the "d/" folder is dropped and only the file name kept;
		// FILES_PUBLIC maps to the same files directory here.
		assertEquals(new File(a.getFilesDir(), "x.dat"), UniteFiles.createFile(a, "d/x.dat", UniteFiles.FILES_PRIVATE));
		assertEquals(new File(a.getCacheDir(), "x.dat"), UniteFiles.createFile(a, "d/x.dat", UniteFiles.CACHE_PRIVATE));
		assertEquals(new File(a.getFilesDir(), "x.dat"), UniteFiles.createFile(a, "d/x.dat", UniteFiles.FILES_PUBLIC));
		// The live-tuning temp kind keeps the subfolder under the temp dir and must create it.
		File temp = UniteFiles.createFile(a, "d/x.dat", UniteFiles.LIVE_TUNING_TEMP);
		assertEquals(new File(LiveTuningUpdateManager.getTempDirAbsolutePath() + "/d", "x.dat"), temp);
		assertTrue(temp.getParentFile().isDirectory());
		try {
			// An unsupported storage value must throw IllegalArgumentException.
			UniteFiles.createFile(a, "x", 305);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		NuServer server = new NuServer();
		byte[] data = new byte[3000];
		data[7] = 7;
		server.files.put("r1.bin", data);
		// Stopping the server before the read shows the data comes from the cache, not the
		// network.
		assertTrue(UniteFiles.downloadToCache(a, server.base + "/files/r1.bin", "rel-1", UniteFiles.CACHE_PRIVATE));
		server.stop();
		FileInputStream in = UniteFiles.getDownloadedFileFromCache(a, "rel-1", UniteFiles.CACHE_PRIVATE);
		assertArrayEquals(data, NuServer.readAll(in));
		assertNull(UniteFiles.getDownloadedFileFromCache(a, "rel-2", UniteFiles.CACHE_PRIVATE));
		// The cached file is named after the CRC of the key "rel-1", written in decimal.
		File cached = new File(a.getCacheDir(), Long.toString(NuServer.crc("rel-1".getBytes())));
		assertEquals(NuServer.crc(data), UniteFiles.CRC_calc32_File(cached));
		// A missing file gives -1.
		assertEquals(-1L, UniteFiles.CRC_calc32_File(new File(a.getCacheDir(), "none")));

		File old = new File(a.getCacheDir(), "old"), young = new File(a.getCacheDir(), "young");
		for (File f : new File[] { old, young }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[5000]);
			out.close();
		}
		// Modification times put old first, the downloaded file in the middle and young last;
		// cleanup must delete only old.
		old.setLastModified(1000000);
		young.setLastModified(9000000);
		cached.setLastModified(5000000);
		assertTrue(UniteFiles.cleanInternalCache(a));
		assertFalse(old.exists());
		assertTrue(young.exists() && cached.exists());
	}
}
