package com.zenlelor.input;

public interface HIDNwInputListener {  
    
	/**
     * Returns whether a hid controller is connected.
     */
	public boolean isControllerConnected();

	/**
	 * Each call gets the Android input device id.
	 */
	public void onInputDeviceAdded(int deviceId);
	public void onInputDeviceChanged(int deviceId);
	public void onInputDeviceRemoved(int deviceId);

    /**
     * Manages the InputDeviceListener subscription.
     */
	public void registerInputDeviceListener();
	public void unregisterInputDeviceListener();
}
