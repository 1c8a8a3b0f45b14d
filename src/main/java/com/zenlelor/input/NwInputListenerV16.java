/*
 * Tracks attached input devices whose sources include both gamepad and joystick. It turns the
 * platform's device added and removed callbacks into controllerConnected and
 * controllerDisconnected on the delegate of the installed HID controller. The id list is seeded in
 * the constructor, grown by added callbacks and isControllerConnected, and shrunk by removed
 * callbacks. Callbacks arrive only after registerInputDeviceListener.
 */
package com.zenlelor.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import java.util.ArrayList;

@TargetApi(16)
public class NwInputListenerV16 implements InputManager.InputDeviceListener, HIDNwInputListener
{
	/**
	 * Ids treated as controllers. onInputDeviceRemoved notifies only for ids found here, so
	 * removing any other device is silent.
	 */
	ArrayList<Integer> m_controllerDevicesIds = new ArrayList<Integer>(0);
	int[] m_devices = null; 

	Context m_context = null;
	
	
	public NwInputListenerV16(Context context)
	{
		m_context = context;
		
		InputManager imanager = (InputManager)m_context.getSystemService(Context.INPUT_SERVICE);
		m_devices = imanager.getInputDeviceIds();
		
		for (int i = 0; i < m_devices.length; i++)
		{
			int deviceId = m_devices[i]; 
			if (isController(deviceId))
			{
				if (!m_controllerDevicesIds.contains(deviceId))
				{
					m_controllerDevicesIds.add(deviceId);
				}
			}
		}
	}
	
	@Override
	public void registerInputDeviceListener()
	{
		if 	(m_context != null)
		{
			InputManager imanager = (InputManager)m_context.getSystemService(Context.INPUT_SERVICE);
			// A null handler makes the platform deliver callbacks on the calling thread's looper.
			imanager.registerInputDeviceListener(this, null);
			
		}
	}
	
	@Override
	public void unregisterInputDeviceListener()
	{
		if 	(m_context != null)
		{
			InputManager imanager = (InputManager)m_context.getSystemService(Context.INPUT_SERVICE);
			imanager.unregisterInputDeviceListener(this);
		}
	}
	
	@Override
	public void onInputDeviceAdded(int deviceId) 
	{
		// The HID controller is looked up on every event; with none installed, or no delegate, the
		// device is neither recorded nor reported.
		NwInputController nwInputController = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
		
		if (nwInputController != null)
		{
			NwInputControllerDelegate delegate = nwInputController.getDelegate();
			if (delegate != null &&
				isController(deviceId))
			{
				m_controllerDevicesIds.add(deviceId);
				delegate.controllerConnected(NwInputControllerConstants.CONTROLLER_TYPE_HID);
			}
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) 
	{
		
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) 
	{
		NwInputController nwInputController = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
		
		if (nwInputController != null)
		{
			NwInputControllerDelegate delegate = nwInputController.getDelegate();
			if (delegate != null &&
				m_controllerDevicesIds.contains(deviceId))
			{
				// The Integer cast selects remove(Object), so the id value is removed rather than
				// the element at that index.
				m_controllerDevicesIds.remove((Integer)deviceId);
				delegate.controllerDisconnected(NwInputControllerConstants.CONTROLLER_TYPE_HID);
			}
			
		}
		
	}
	
	/**
	 * Rescans every attached device, records newly seen controller ids and returns true if any is
	 * present. It drops no stale ids and sends no notifications.
	 */
	@Override
	public boolean isControllerConnected()
	{
		boolean isConnected = false;
		
		InputManager imanager = (InputManager)m_context.getSystemService(Context.INPUT_SERVICE);
		m_devices = imanager.getInputDeviceIds();
		
		for (int i = 0; i < m_devices.length; i++)
		{
			int deviceId = m_devices[i]; 
			if (isController(deviceId))
			{
				isConnected = true;
				if (!m_controllerDevicesIds.contains(deviceId))
				{
					m_controllerDevicesIds.add(deviceId);
					
				}
			}
		}
		
		return isConnected;
	}
	
	/**
	 * Each source constant is compared as a full mask, and both must be set. So a device with a
	 * gamepad source but no joystick source is not a controller, and an id with no device returns
	 * false.
	 */
	public boolean isController(int deviceId)
	{
		InputManager imanager = (InputManager)m_context.getSystemService(Context.INPUT_SERVICE);
		InputDevice device = imanager.getInputDevice(deviceId);
		if (device == null)
		{
			return false;
		}
		int dsc = device.getSources();
		
		return (((dsc & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) &&
				  ((dsc & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK));
	}

	
}
