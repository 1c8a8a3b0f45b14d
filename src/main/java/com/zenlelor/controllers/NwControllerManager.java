/*
 * Bridges the HID controller library to the GL view. The constructor registers this object as the
 * controller delegate and records it as the static instance. Button changes become key events
 * through a fixed element-to-key table, and axis changes go straight to onJoystickEvent. A static
 * flag tracks whether a HID controller is connected: it is refreshed from the library at
 * construction and on disconnect, and set to true on connect.
 */
package com.zenlelor.controllers;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputDevice;

import com.zenlelor.input.ElementState;
import com.zenlelor.input.NWIC_Element;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerDelegate;
import com.zenlelor.input.NwInputControllerLib;
import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.mainGLSurfaceView;
import com.zenlelor.namcoworks.mainGLSurfaceView.FMKKeyCodes;

/**
 * The game's controller delegate: installs the HID controller on the GL view and turns its buttons
 * into the view's key events and its sticks into joystick events.
 */
public class NwControllerManager implements NwInputControllerDelegate
{
	public static class Log
	{
		public static void d(String tag, String msg)
		{
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * The last constructed manager. IsAndroidTVController needs it for a Context and returns false
	 * until one exists.
	 */
	static NwControllerManager instance = null;
	/**
	 * Cached connection state, which isAnyControllerConnected returns without asking the library.
	 */
	static boolean hidConnected = false;
	final mainGLSurfaceView view;

	public NwControllerManager(mainGLSurfaceView view)
	{
		this.view = view;
		instance = this;
		NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_HID, view, this);
		// Primes hidConnected in case a controller was attached before this manager existed.
		forceSendControllerStateChanged();
	}

	public static boolean IsSpecificBelmenexController()
	{
		return BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_BELMENEX;
	}

	public static boolean IsAndroidTVController()
	{
		if (instance == null)
			return false;
		UiModeManager ui = (UiModeManager)instance.view.getContext().getSystemService(Context.UI_MODE_SERVICE);
		return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isControllerConnected(int deviceId)
	{
		InputDevice device = InputDevice.getDevice(deviceId);
		// Either the full gamepad mask or the full joystick mask must be present. An id with no
		// device gives false.
		return device != null && ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

	public static boolean isAnyControllerConnected()
	{
		return hidConnected;
	}

	public static void forceSendControllerStateChanged()
	{
		hidConnected = NwInputControllerLib.isHidControllerConnected();
	}

	/**
	 * BUTTON_0 and DPAD_CENTER both map to ENTER. Any unlisted element gives KEYCODE_NONE, which
	 * buttonChanged ignores.
	 */
	static int keyCodeFor(NWIC_Element element)
	{
		switch (element)
		{
			case NWIC_DPAD_UP: return FMKKeyCodes.KEYCODE_UP;
			case NWIC_DPAD_DOWN: return FMKKeyCodes.KEYCODE_DOWN;
			case NWIC_DPAD_LEFT: return FMKKeyCodes.KEYCODE_LEFT;
			case NWIC_DPAD_RIGHT: return FMKKeyCodes.KEYCODE_RIGHT;
			case NWIC_BUTTON_0:
			case NWIC_DPAD_CENTER: return FMKKeyCodes.KEYCODE_ENTER;
			case NWIC_BUTTON_1: return FMKKeyCodes.KEYCODE_BACK;
			case NWIC_PAUSE: return FMKKeyCodes.KEYCODE_PAUSE;
			default: return FMKKeyCodes.KEYCODE_NONE;
		}
	}

	public void buttonChanged(ElementState element)
	{
		int keyCode = keyCodeFor(element.element);
		// Unmapped elements are dropped, so the view never receives KEYCODE_NONE.
		if (keyCode != FMKKeyCodes.KEYCODE_NONE)
			view.safeKeyEvent(keyCode, 0, element.isPressed);
	}

	public void axisChanged(ElementState element)
	{
		// Axes pass through untranslated; the element tells the view which stick moved.
		view.onJoystickEvent(element.element, element.axisX, element.axisY);
	}

	public void controllerLowPower(int controllerType)
	{
	}

	public void controllerDisconnected(int controllerType)
	{
		// Asks the library again instead of clearing the flag, so the flag follows the library's
		// answer on whether a HID controller is still attached.
		forceSendControllerStateChanged();
	}

	public void controllerConnected(int controllerType)
	{
		// Set directly, without asking the library.
		hidConnected = true;
	}

	/**
	 * Sends a press and then a release, so the view sees one complete PAUSE tap whatever state the
	 * element is in.
	 */
	public void togglePauseResume(ElementState element)
	{
		view.safeKeyEvent(FMKKeyCodes.KEYCODE_PAUSE, 0, true);
		view.safeKeyEvent(FMKKeyCodes.KEYCODE_PAUSE, 0, false);
	}
}
