/*
 * Checks that the static PreferenceManager reads int, bool and string values from a named
 * SharedPreferences file written by the activity, and reports whether such a file exists.
 */
package com.zenlelor.game.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest
{
	@Test
	public void oldSaveIsReadFromItsPreferencesFile()
	{
		// The SDR URL is set before main is built, as the other activity tests do.
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// commit writes synchronously, so the reads below see the values.
		activity.getSharedPreferences("OldSave", Context.MODE_PRIVATE).edit()
				.putInt("level", 12).putBoolean("sound", false).putString("name", "pac").commit();

		assertTrue(PreferenceManager.SharedPreferences_Exists("OldSave"));
		// A file that was never written counts as absent.
		assertFalse(PreferenceManager.SharedPreferences_Exists("NoSave"));
		assertEquals(12, PreferenceManager.SharedPreferences_GetInt("OldSave", "level", 0));
		assertFalse(PreferenceManager.SharedPreferences_GetBool("OldSave", "sound", true));
		assertEquals("pac", PreferenceManager.SharedPreferences_GetString("OldSave", "name", null));
		// A key missing from the file returns the default given, here 3.
		assertEquals(3, PreferenceManager.SharedPreferences_GetInt("OldSave", "lives", 3));
	}
}
