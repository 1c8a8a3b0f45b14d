/*
 * Tests MobirooActivity's library download against a local MobirooLibraryServer, whose URL reaches
 * the code through the mobiroo.library.url system property. Each test either seeds the saved
 * library file and its hash preference or leaves them absent. It then builds the activity and
 * reads the error screen it ends on through errorText. The server records each request query so
 * the test can check what was sent.
 */
package com.pelvelio.LicensingLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobirooActivityTest
{
	MobirooLibraryServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new MobirooLibraryServer();
		// Set before any activity is built, so the download goes to this test's server.
		System.setProperty("mobiroo.library.url", server.libraryUrl());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Waits up to 100 rounds of 50 ms for the error layout: four children under the content root,
	 * the first a TextView titled Initialization Error. It returns the second child's text, or
	 * fails if the layout never appears.
	 */
	static String errorText(MobirooActivity activity) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup content = activity.findViewById(android.R.id.content);
			ViewGroup screen = (ViewGroup)content.getChildAt(0);
			if (screen.getChildCount() == 4 && screen.getChildAt(0) instanceof TextView)
			{
				assertEquals("Initialization Error", ((TextView)screen.getChildAt(0)).getText().toString());
				return ((TextView)screen.getChildAt(1)).getText().toString();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no error screen");
	}

	@Test
	public void mismatchedLibraryIsDownloadedAgainAndARefusalShowsTheConnectionError() throws Exception
	{
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "MobirooLibraries.apk")))
		{
			out.write("abc".getBytes(StandardCharsets.US_ASCII));
		}
		// The stored hash does not match the file, so the activity downloads again. The query's
		// md5 is computed from the file's three bytes, not taken from the stored value.
		context.getSharedPreferences("MobiLibHash", 0).edit().putString("MobiLibHash", "0000").commit();

		MobirooActivity activity = Robolectric.buildActivity(MobirooActivity.class).setup().get();

		// No reply is configured on the server, and that answer ends on the connection error.
		assertTrue(errorText(activity).startsWith("Could not connect"));
		assertEquals("md5=900150983cd24fb0d6963f7d28e17f72&p=com.zenlelor.namcoworks", server.queries.get(0));
	}

	@Test
	public void downloadedLibraryIsSavedWithItsHashAndAnUnloadableOneShowsTheSaveError() throws Exception
	{
		// Of the eleven reply bytes only the last seven, "library", are saved, so the first four
		// are dropped. A 32-character hash is stored for the saved file. Those seven bytes cannot
		// be loaded as a library, which leads to the save error.
		server.reply = "0001library".getBytes(StandardCharsets.US_ASCII);

		MobirooActivity activity = Robolectric.buildActivity(MobirooActivity.class).setup().get();

		assertEquals("Could not save required data to device.", errorText(activity));
		// With no file on disk yet, the query sends md5=0.
		assertEquals("md5=0&p=com.zenlelor.namcoworks", server.queries.get(0));
		assertEquals(7, new File(activity.getFilesDir(), "MobirooLibraries.apk").length());
		assertEquals(32, activity.getSharedPreferences("MobiLibHash", 0).getString("MobiLibHash", "").length());
	}
}
