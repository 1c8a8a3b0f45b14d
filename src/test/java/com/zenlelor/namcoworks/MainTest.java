/*
 * Tests main and mainRenderer on an activity built before each test, with engine calls recorded by
 * ShadowEngine. firstFrame plays the GL thread's surface and draw callbacks with a GL10 proxy.
 * engineCalls polls, because some calls are queued to the GL thread. The tests cover engine init
 * and pause/resume, touch and back before and after the first frame, and the filtered input box.
 * They also cover the soft keyboard, the rate dialog, outbound intents, destroy with System.exit
 * intercepted, and device facts.
 */
package com.zenlelor.namcoworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	ActivityController<main> controller;
	main activity;
	mainRenderer renderer;

	/**
	 * Every GL10 method returns null, so rendering calls made during the fake frame do nothing.
	 */
	static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);

	@Before
	public void startGame()
	{
		ShadowEngine.calls.clear();
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		controller = Robolectric.buildActivity(main.class).setup();
		activity = controller.get();
		renderer = activity.mGLView.mRenderer;
	}

	/** The GL thread's first frame, as the platform runs it once the surface exists. */
	void firstFrame()
	{
		renderer.onSurfaceCreated(GL, null);
		// The 800 × 480 size reappears in the nativeInit call.
		renderer.onSurfaceChanged(GL, 800, 480);
		renderer.onDrawFrame(GL);
	}

	/** Waits for the calls queued to the GL thread. */
	List<String> engineCalls(int count) throws InterruptedException
	{
		// Waits up to 100 × 20 ms = 2 s. It may return fewer calls than asked, which the callers'
		// assertions then catch.
		for (int i = 0; i < 100 && ShadowEngine.calls.size() < count; i++)
			Thread.sleep(20);
		return new ArrayList<String>(ShadowEngine.calls);
	}

	@Test
	public void gameSessionInitialisesTheEngineWithTheApkAndSurfaceAndForwardsPauseAndResume() throws Exception
	{
		assertTrue(activity.rl.getChildAt(0) == activity.mGLView);
		assertEquals(activity.getFilesDir().getAbsolutePath(), mainRenderer.JGetInternalPath());

		firstFrame();
		controller.pause();
		controller.resume();

		// The engine is started with the APK path and the surface size from the first frame.
		assertEquals("nativeInit(" + activity.getApplicationInfo().sourceDir + ",800,480)", ShadowEngine.calls.get(0));
		// Three calls are awaited: init, pause and resume.
		assertTrue(engineCalls(3).containsAll(List.of("nativePause()", "nativeResume()")));
	}

	@Test
	public void touchAndBackKeyReachTheEngine() throws Exception
	{
		long now = SystemClock.uptimeMillis();
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		// Before the first frame, a touch must not reach the engine, even after the full 2 s wait.
		assertTrue(engineCalls(1).isEmpty());

		firstFrame();
		// The init call is removed, so only the touch and the key remain.
		ShadowEngine.calls.clear();
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		activity.mGLView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The touch carries its coordinates 10.0 and 20.0, and BACK goes down as key 1032 with
		// true.
		assertEquals(List.of("nativeTouchEvent(0,0,10.0,20.0)", "nativeKeyboardText(1032,0,true)"), engineCalls(2));
	}

	@Test
	public void backReleasedBeforeTheEngineRunsAsksForShutdown() throws Exception
	{
		// Releasing BACK before the engine runs first asks for shutdown, then sends the key-up as
		// 1032 with false.
		activity.mGLView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(List.of("nativeSetGameShouldShutDown()", "nativeKeyboardText(1032,0,false)"), engineCalls(2));
	}

	@Test
	public void textEntryShowsTheBoxFiltersCharactersAndValidates()
	{
		renderer.JShowInputBox(8, 0, 0, 5, 6, 100, 30, "", "name");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.m_editText0.getVisibility());
		assertEquals("name", activity.m_editText0.getHint().toString());
		// "ab-_9xyz1" is cut to eight characters, "ab-_9xyz". The appended "!" and space are
		// refused.
		activity.m_editText0.setText("ab-_9xyz1");
		activity.m_editText0.append("!");
		activity.m_editText0.append(" ");
		assertEquals("ab-_9xyz", activity.m_editText0.getText().toString());
		// DONE sends the filtered text for validation.
		activity.m_editText0.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("nativeValidateInputEntry(ab-_9xyz)"), ShadowEngine.calls);

		// Hiding the box makes it GONE and tells the engine.
		renderer.JHideInputBox();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.m_editText0.getVisibility());
		assertEquals("nativeHideInputEntry()", ShadowEngine.calls.get(1));
	}

	@Test
	public void keyboardShowsAgainAfterTheGameHidesIt()
	{
		renderer.JShowHideKeyboard(true);
		renderer.JShowHideKeyboard(false);
		// the BACK key the hide sends on a device closes the keyboard
		activity.mApplicationInputManager.hideSoftInputFromWindow(activity.mApplicationEditText.getWindowToken(), 0);
		// A second show must open the keyboard again after it was hidden.
		renderer.JShowHideKeyboard(true);

		assertTrue(shadowOf(activity.mApplicationInputManager).isSoftInputVisible());
	}

	@Test
	public void rateDialogButtonsReachTheEngineAndTheStorePageOpens()
	{
		renderer.PromptRateMe("Rate us?", "Rate", "Now", "Later", "Never");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// Neutral maps to later, negative to never and positive to now. Only now opens the store
		// page.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("nativeRateAppLater()", "nativeRateAppNever()", "nativeRateAppNow()"), ShadowEngine.calls);
		assertEquals("market://details?id=com.zenlelor.namcoworks", shadowOf(activity).getNextStartedActivity().getDataString());
		// The same page also opens directly.
		mainRenderer.JGoToMarketGamePage();
		assertEquals("market://details?id=com.zenlelor.namcoworks", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void outboundIntentsOpenLinkMailAndPhoneAndExitFinishes()
	{
		mainRenderer.LaunchLink("https://example.org/news");
		mainRenderer.DoEmailLaunch("help@example.org", "Hi");
		mainRenderer.DoPhoneCallLaunch("33123");
		shadowOf(Looper.getMainLooper()).idle();

		// Started intents come back newest first: the phone call, then the mail chooser, then the
		// link. The number gains a "+": "33123" becomes "tel:+33123".
		assertEquals("tel:+33123", shadowOf(activity).getNextStartedActivity().getDataString());
		// The mail app is wrapped in a chooser, so the real mail intent is its EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
		mainRenderer.ExitApplication();
		assertTrue(activity.isFinishing());
	}

	/** Stops System.exit under the test: counts it and throws instead. */
	@DoNotInstrument
	static class ExitGuard extends SecurityManager
	{
		int exits;

		/**
		 * Every other permission is allowed, so installing the guard does not stop the test
		 * itself.
		 */
		@Override
		public void checkPermission(Permission perm) {}

		@Override
		public void checkExit(int status)
		{
			// The exit is counted before the throw, so the count survives the exception.
			exits++;
			throw new SecurityException("System.exit(" + status + ")");
		}
	}

	@Test
	public void destroyClosesEveryPartBeforeTheGlViewEndsTheProcess()
	{
		ExitGuard guard = new ExitGuard();
		System.setSecurityManager(guard);
		try
		{
			// destroy ends in System.exit, which the guard turns into a SecurityException, caught
			// below as a RuntimeException.
			controller.pause().stop().destroy();
		}
		catch (RuntimeException ended) {}
		finally
		{
			// The guard is removed even if destroy throws something else.
			System.setSecurityManager(null);
		}

		// Exactly one exit is made, and by then NuCore's game key has been cleared.
		assertEquals(1, guard.exits);
		assertNull(NuCore.getGameKey());
	}

	@Test
	public void deviceFactsComeFromTheDevice()
	{
		assertEquals("com.zenlelor.namcoworks", mainRenderer.GetAppPackageName());
		assertEquals("1.0", mainRenderer.GetBuildVersion());
		// The name is the model alone when it already starts with the manufacturer; otherwise it
		// is "manufacturer model".
		assertEquals(android.os.Build.MODEL.startsWith(android.os.Build.MANUFACTURER) ? android.os.Build.MODEL
				: android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, mainRenderer.JGetDeviceName());
		assertTrue(mainRenderer.JCreateFolder(mainRenderer.JGetInternalPath(), "saves"));
		// The second create fails because the folder already exists.
		assertTrue(!mainRenderer.JCreateFolder(mainRenderer.JGetInternalPath(), "saves"));
	}
}
