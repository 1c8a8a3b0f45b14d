/*
 * Implements HIDNwInputListener with no effect: every method returns immediately and
 * isControllerConnected always reports false.
 */
package com.zenlelor.input;

public class NwInputListenerV9 implements HIDNwInputListener
{
	@Override
	public void registerInputDeviceListener()
	{
	}

	@Override
	public void unregisterInputDeviceListener()
	{
	}

	@Override
	public void onInputDeviceAdded(int deviceId) 
	{
	}

	@Override
	public void onInputDeviceChanged(int deviceId) 
	{
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) 
	{
	}

	@Override
	public boolean isControllerConnected()
	{
		return false;
	}
		
}
