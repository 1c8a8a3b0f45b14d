/*
 * Checks that UtilLog drops messages below a tag's loggable level, and that a message sent to the
 * File target goes into namco.log without reaching logcat.
 */
package com.zenlelor.util.log;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilLogTest {
	@Test
	public void gatesByLevelAndWritesLogFile() throws Exception {
		// With T loggable only from WARN, the d call is dropped and only the w call is logged.
		ShadowLog.setLoggable("T", Log.WARN);
		UtilLog.d("T", "hidden");
		UtilLog.w("T", "shown");
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);

		UtilLog.clearLogFile();
		// the log's directory is the external storage of the first test that logged: make it again
		File dir = ReflectionHelpers.getStaticField(UtilLog.class, "logFileDir");
		dir.mkdirs();
		UtilLog.print(UtilLog.eOutTarget.File, Log.ERROR, "T", "to file");
		File log = new File(dir, "namco.log");
		assertEquals("ERROR: T: to file", new String(Files.readAllBytes(log.toPath())));
		// Still one entry, so printing to the File target added nothing to logcat.
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
	}
}
