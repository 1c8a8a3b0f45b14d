package com.zenlelor.input;

public interface NwInputControllerDelegate 
{
	/**
	 * buttonChanged notification is called each time a button has changed its state,
	 * as long the game is in "play mode". (isInputCallbacksExecutionPaused == false)
	 * @param element
	 */
	public abstract void buttonChanged(ElementState element);
	
	/**
	 * axisChanged notification is called each time an axis has changed its value.
	 * Only axis values of new position are notified.
	 * axisChanged is guaranteed to be called only in "play mode".(isInputCallbacksExecutionPaused == false)
	 * @param element - the Axis element that changed. (NWIC_LEFT_THUMBSTICK_AXIS or NWIC_RIGHT_THUMBSTICK_AXIS)
	 */
	public void axisChanged(ElementState element);
	
	/**
	 * controllerLowPower notification is called when the controller reports a low power state.
	 * @param controllerType - type of the connected controller;
	 */
	public abstract void controllerLowPower(int controllerType);
	
	/**
	 * controllerDisconnected notification is called when a User has disconnected a controller.
	 * @param controllerType - type of the disconnected controller;
	 */
	public void controllerDisconnected(int controllerType);
	
	/**
	 * controllerConnected notification is called when a User has connected a controller.
	 * @param controllerType - type of the connected controller;
	 */
	public void controllerConnected(int controllerType);
	
	/**
	 * togglePauseResume notification is called each time a USER button is pressed.
	 * status of the USER button is updated only after the button has been unpressed (the button press is toggled).
	 * callback is called even when the game is in pause mode independently from isInputCallbacksExecutionPaused state
	 * @param element
	 */
	public abstract void togglePauseResume(ElementState element);
}
