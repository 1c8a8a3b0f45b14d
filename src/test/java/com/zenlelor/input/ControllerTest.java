/*
 * Checks controller detection and key routing in main. A fake gamepad, id 7 with gamepad and
 * joystick sources, is registered with the shadow InputManager before main is built with
 * controllers enabled. A BUTTON_A press from that device must then reach the engine as exactly one
 * nativeKeyboardText call. A second test checks that an id the InputManager does not know is not a
 * controller. The controller flag is static and is switched off after each test.
 */
package com.zenlelor.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.zenlelor.controllers.NwControllerManager;
import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.ShadowEngine;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest
{
	@After
	public void controllerOff()
	{
		BuildConfig.m_bEnableController = false;
	}

	@Test
	public void gamepadButtonReachesTheDelegateAndTheEngine() throws Exception
	{
		InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
		// InputDevice offers no setters, so reflection sets the id. It must match the device id 7
		// in the KeyEvent below.
		ReflectionHelpers.setField(pad, "mId", 7);
		ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		// The device is registered and the flag set before main is built.
		shadowOf((InputManager)RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
		BuildConfig.m_bEnableController = true;
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// Clearing here drops the calls made during startup, so the assertion sees only the key
		// press.
		ShadowEngine.calls.clear();

		assertTrue(NwInputControllerLib.isHidControllerConnected());
		assertTrue(NwControllerManager.isAnyControllerConnected());
		assertTrue(NwControllerManager.isControllerConnected(7));
		// The device id argument is 7 and the source is the gamepad, matching the registered
		// device.
		KeyEvent buttonA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
		shadowOf(buttonA).setDevice(pad);
		activity.findViewById(2234).dispatchKeyEvent(buttonA);
		// The engine call arrives on another thread, so this waits up to 100 × 20 ms = 2 s for it.
		for (int i = 0; i < 100 && ShadowEngine.calls.isEmpty(); i++)
			Thread.sleep(20);

		// BUTTON_A arrives as key 1037 with true for a press.
		assertEquals(List.of("nativeKeyboardText(1037,0,true)"), ShadowEngine.calls);
	}

	@Test
	public void deviceUnknownToTheInputManagerIsNoController()
	{
		assertFalse(new NwInputListenerV16(RuntimeEnvironment.getApplication()).isController(99));
	}
}
