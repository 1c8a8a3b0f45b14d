/*
 * Checks that NwUtility.JDeleteFolders removes a folder along with its nested folders and file,
 * skips a path that does not exist, and trims spaces around each path.
 */
package com.zenlelor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NwUtilityTest
{
	@Test
	public void foldersAreDeletedWithTheirContents() throws Exception
	{
		File root = Files.createTempDirectory("saves").toFile();
		File inner = new File(root, "a/b");
		assertTrue(inner.mkdirs());
		Files.write(new File(inner, "slot.dat").toPath(), new byte[] { 1 });

		NwUtility.JDeleteFolders(new String[] { new File(root, "missing").getPath(), " " + root.getPath() + " " });

		assertFalse(root.exists());
	}
}
