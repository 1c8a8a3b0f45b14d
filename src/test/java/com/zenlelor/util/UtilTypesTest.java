/*
 * Robolectric tests of three utility types against the test application. LocalizedStringManager
 * loads per-locale string files and falls back, DataFile saves and reloads a private key-value
 * file, and JSONMessagePayload reads typed values with defaults for missing keys.
 */
package com.zenlelor.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.file.DataFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTypesTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void localizedStringsFallBackToTheKey() {
		LocalizedStringManager.init(ctx, null);
		// Loading returns true for each bundled file and false for a missing one. A French default
		// gives the French string, and Japanese, with no file loaded, gives the English one. An
		// unknown key comes back as itself unless null is passed as the second argument, and a
		// null key gives null.
		assertTrue(LocalizedStringManager.loadStringFile("NUSDK_English.str", Locale.ENGLISH));
		assertTrue(LocalizedStringManager.loadStringFile("NUSDK_French.str", Locale.FRENCH));
		assertFalse(LocalizedStringManager.loadStringFile("missing.str", Locale.GERMAN));
		Locale.setDefault(Locale.FRENCH);
		assertEquals("Fermer", LocalizedStringManager.getLocalizedString("CLOSE_BUTTON"));
		Locale.setDefault(Locale.JAPANESE);
		assertEquals("Close", LocalizedStringManager.getLocalizedString("CLOSE_BUTTON"));
		assertEquals("Rate us", LocalizedStringManager.getLocalizedString("Rate us"));
		assertNull(LocalizedStringManager.getLocalizedString("NOPE", null));
		assertNull(LocalizedStringManager.getLocalizedString(null));
		// Locale.setDefault is JVM-wide, so it is set back to US for the tests that follow.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void dataFileRoundTrip() throws Exception {
		DataFile f = new DataFile();
		// Loading a file that does not exist yet returns false but leaves an empty hash to fill;
		// saveDataFile then writes to the file named by the last load.
		assertFalse(f.loadDataFilePrivate(ctx, "T.CFG"));
		assertTrue(f.readHash().isEmpty());
		f.readHash().put("appver", "3");
		f.saveDataFile();
		DataFile g = new DataFile();
		assertTrue(g.loadDataFilePrivate(ctx, "T.CFG"));
		assertEquals("3", g.readHash().get("appver"));
		HashMap<String, String> m = new HashMap<>();
		// The put made after writeHash still reaches the saved file, which then holds only k=v.
		g.writeHash(m);
		m.put("k", "v");
		g.saveDataFile();
		f.loadDataFilePrivate(ctx, "T.CFG");
		assertEquals("{k=v}", f.readHash().toString());
	}

	@Test
	public void payloadReadsTypesWithDefaults() throws Exception {
		JSONMessagePayload p = new JSONMessagePayload(new JSONObject(
				"{\"s\":\"x\",\"i\":\"12\",\"f\":50.5,\"crc\":\"4294967295\",\"b\":1,\"t\":\"true\",\"c\":\"#FF0000\"}"));
		// Missing keys give null, 0, 0f, false and 0. The int is read from a string, and the long
		// getter takes 4294967295, which is above Integer.MAX_VALUE. Booleans accept 1 and "true",
		// and #FF0000 becomes the ARGB int 0xFFFF0000.
		assertEquals("x", p.getPayloadStringValue("s"));
		assertNull(p.getPayloadStringValue("none"));
		assertEquals(12, p.getPayloadIntValue("i"));
		assertEquals(0, p.getPayloadIntValue("none"));
		assertEquals(50.5f, p.getPayloadFloatValue("f"), 0);
		assertEquals(0f, p.getPayloadFloatValue("none"), 0);
		assertEquals(4294967295L, p.getPayloadLongValue("crc"));
		assertTrue(p.getPayloadBooleanValue("b"));
		assertTrue(p.getPayloadBooleanValue("t"));
		assertFalse(p.getPayloadBooleanValue("none"));
		assertEquals(0xFFFF0000, p.getPayloadColorValue("c"));
		assertEquals(0, p.getPayloadColorValue("none"));
	}
}
