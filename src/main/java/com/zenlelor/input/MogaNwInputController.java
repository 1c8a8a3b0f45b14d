/*
 * Adapts a com.bda.controller Controller to the NWIC element model of NwInputController. The
 * constructor fetches the controller singleton, initialises it, registers this object as its
 * listener and fills hardwareToNwicMapping with the key code each element reports. After that,
 * input arrives two ways. The library pushes onKeyEvent, onMotionEvent and onStateEvent, which
 * build ElementState objects for the delegate. getElementState polls the controller directly. The
 * cached axis values, connection and controllerVersion are shared between the callbacks, onResume
 * and the query methods.
 */
package com.zenlelor.input;

import android.app.Activity;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.HashMap;

class MogaNwInputController extends NwInputController implements ControllerListener
{
	private Controller controller = null;
	/**
	 * Last reported value of each of the four axes. onMotionEvent compares fresh readings against
	 * these so a stick is only reported when it moves. Connecting or onResume reseeds them, so the
	 * first event afterwards does not report a stale change.
	 */
	private float axisX = 0.0f;
	private float axisY = 0.0f;
	private float axisZ = 0.0f;
	private float axisRZ = 0.0f;
	/**
	 * Last action of connection state 1, where 1 means connected and 0 disconnected;
	 * isMogaControllerConnected requires 1.
	 */
	private int connection = 0;
	/**
	 * Product version from state 4, where 1 is the Pro. getElementState only reads stick axes
	 * while it is 1, and a disconnect resets it to 0.
	 */
	private int controllerVersion = 0;

	public MogaNwInputController(NWIC_Type nwControllerType, Activity activity, NwInputControllerDelegate delegate) 
	{
		super(nwControllerType, delegate);
		
		//getting the Moga controller instance 
    	controller = Controller.getInstance(activity);
    	//initialises the Moga controller 
        controller.init();
        //registers the callback functions to receiver Moga controller's events
    	controller.setListener(this,  null);
    	
    	// Keys are elements and values are the key codes the controller reports;
    	// getNwicMappingForHardwareButton reads it in reverse for key events. The Pro-only entries
    	// below depend on product state read once here, and the map is never rebuilt afterwards.
    	hardwareToNwicMapping = new HashMap<NWIC_Element, Integer>(0);
    	
    	//DPAD buttons (Android key codes)
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP,    19);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN,  20);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT,  21);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, 22);
    	
    	//action buttons: A, B, X, Y, L1, R1
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, 96);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, 97);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, 99);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, 100);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, 102);
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, 103);
    	
    	//USER/PAUSE (START) button 
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, 108);
    	
    	//SELECT button
    	hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, 109);
    	
    	//state 4 is the product version, 1 is the Moga Pro
    	if (controller.getState(4) == 1)  
    	{
    		//L2, R2
    		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, 104);
    		hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, 105);
    		
    		//THUMBL, THUMBR
    		hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, 106);
    		hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, 107);
    	}
	}
	
	/**
	 * Mapped elements are supported. Among unmapped ones, the left stick axis depends on the live
	 * product state, the right stick axis is always reported as supported, and anything else is
	 * not. For example, NWIC_BUTTON_6 on a non-Pro controller is unmapped and not an axis, so the
	 * result is false.
	 */
	@Override
	public boolean isElementSupported(NWIC_Element element) 
	{
		boolean isImplemented = true;
		//axis elements have no button mapping; the left axis is reported as supported only on the Moga Pro controller
		if (hardwareToNwicMapping.get(element) == null)
		{
			if (element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS)
			{
				isImplemented = (controller.getState(4) == 1);
			}
			else if (element != NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
				isImplemented = false;
		}
		return isImplemented;
	}
	
	/**
	 * Stick axes are read only while controllerVersion is 1. Otherwise an axis request falls
	 * through to the map, which holds no axis entries, so the returned state carries only the
	 * element. For a mapped button, getKeyCode returning 0 counts as pressed with value 1.0f, and
	 * anything else as released with 0.0f.
	 */
	@Override
	public ElementState getElementState(NWIC_Element element) 
	{
		ElementState nwicElementState = new ElementState();
		nwicElementState.element = element;
		int isPressedb = 0;
		if ((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS || element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS) && controllerVersion == 1)
		{
			//axes: X/Y for the left stick, Z/RZ for the right stick
			nwicElementState.isAxisElement = true;
			nwicElementState.axisX = controller.getAxisValue((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) ? 0 : 11);
			nwicElementState.axisY = controller.getAxisValue((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) ? 1 : 14);
			nwicElementState.timestamp = System.currentTimeMillis();
			nwicElementState.isValid = true;
		}
		else
		{
			Object mogaObject = hardwareToNwicMapping.get(element);

			if  (mogaObject != null)
			{  
				isPressedb = controller.getKeyCode((Integer)mogaObject);
				nwicElementState.isPressed = (isPressedb == 0);
				nwicElementState.value = (isPressedb == 0) ? 1.0f : 0.0f;
				nwicElementState.timestamp = System.currentTimeMillis();
				nwicElementState.isValid = true;
			} 
		}	
		return nwicElementState;	
	}
	
	/**
	 * Code 108 is mapped to NWIC_PAUSE. Its release (action 1) goes to togglePauseResume whatever
	 * the pause flag, while its press (action 0) takes the else branch and reaches buttonChanged
	 * like any key. For example, code 96 with action 0 gives NWIC_BUTTON_0, pressed, value 1.0f. A
	 * code not in the map resolves to NWIC_ILLEGAL and is still forwarded.
	 */
	@Override	
	public void onKeyEvent(KeyEvent event) 
	{
		if (nwInputControllerDelegate != null)
		{
			//START button released
			if (event.getKeyCode() ==  108 && event.getAction() == 1)
			{
				ElementState nwicElementState = new ElementState();
				nwicElementState.element = getNwicMappingForHardwareButton(108);
				nwInputControllerDelegate.togglePauseResume(nwicElementState);
				nwicElementState.timestamp = System.currentTimeMillis();
				nwicElementState.isValid = true;	
			}
			else
			{
				ElementState nwicElementState = new ElementState();
				nwicElementState.element = getNwicMappingForHardwareButton(event.getKeyCode());
				nwicElementState.value = (event.getAction() == 0) ? 1.0f : 0.0f;   
				nwicElementState.isPressed = (event.getAction() == 0);
				nwicElementState.timestamp = System.currentTimeMillis();
				nwicElementState.isValid = true;
				
				// The flag set through NwInputControllerLib.setPause suppresses only this
				// notification; the state is still built.
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.buttonChanged(nwicElementState);
			}
		}
	}

	/**
	 * Reads all four axes from the controller rather than from the event and reports each stick
	 * separately, only when either of its components differs from the cache. For example, x moving
	 * from 0.0 to 0.5 with y at 0.0 and the right stick still gives one left-stick axisChanged
	 * carrying (0.5, 0.0).
	 */
	@Override
	public void onMotionEvent(MotionEvent event) 
	{
		if (nwInputControllerDelegate != null)
		{
			float x = controller.getAxisValue(0);
	        float y = controller.getAxisValue(1);
	        float z = controller.getAxisValue(11);
	        float rz = controller.getAxisValue(14);
	        
	        if ((x != axisX) || (y != axisY))
			{
	        	ElementState nwicElementStateAxis = new ElementState();
				nwicElementStateAxis.element = NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS;
				nwicElementStateAxis.isAxisElement = true;
				nwicElementStateAxis.axisX = x;
				nwicElementStateAxis.axisY = y;
				nwicElementStateAxis.timestamp = System.currentTimeMillis();
				nwicElementStateAxis.isValid = true;
				
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.axisChanged(nwicElementStateAxis);
		
				// The cache is updated even when pause suppressed the notification, so a stick
				// held still across an unpause produces no event until it moves again.
				axisX = x;
				axisY = y;
			}
			
	        if ((z != axisZ) || (rz != axisRZ))
			{
	        	ElementState nwicElementStateAxis = new ElementState();
				nwicElementStateAxis.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
				nwicElementStateAxis.isAxisElement = true;
				nwicElementStateAxis.axisX = z;
				nwicElementStateAxis.axisY = rz;
				nwicElementStateAxis.timestamp = System.currentTimeMillis();
				nwicElementStateAxis.isValid = true;
				
				if (!isInputCallbacksExecutionPaused)
					nwInputControllerDelegate.axisChanged(nwicElementStateAxis);
		
				axisZ = z;
				axisRZ = rz;
			}
			
		}
	}

	/**
	 * Not gated by the pause flag, and skipped entirely while no delegate is set, in which case
	 * connection and controllerVersion are not updated either.
	 */
	@Override
	public void onStateEvent(StateEvent event) 
	{
		if (nwInputControllerDelegate != null)
		{
			switch (event.getState()) 
	        {
	            case 1: //connection state
	            	// Stored before the inner switch, so action values other than 0 and 1 still
	            	// update connection without notifying anyone.
	            	connection = event.getAction();
	            	switch (event.getAction()) 
	                {   
		               case 1: //connected
			               axisX = controller.getAxisValue(0);
			               axisY = controller.getAxisValue(1);
			               axisZ = controller.getAxisValue(11);
			               axisRZ = controller.getAxisValue(14);
			               nwInputControllerDelegate.controllerConnected(getMogaControllerType());
			               break;
			               
		               case 0: //disconnected
			               controllerVersion = 0;
			               nwInputControllerDelegate.controllerDisconnected(getMogaControllerType());
			               break;
	                }
	                break;
	                
	            case 2: //low power
	            	nwInputControllerDelegate.controllerLowPower(getMogaControllerType());
	                break;
	                
	            case 4: //product version
	            	controllerVersion = event.getAction();    
	            	break;
	                
	        }
		}       
	}

	@Override
	public void onResume()
	{
		controller.onResume();
		connection = controller.getState(1);
    	controllerVersion = controller.getState(4);
		
		//controller axis are updated if the controller is connected when the application reach "onResume" state.
		//if a disconnected controller is plugged during the application "onResume"," onStateEvent" callback is invoked afterwards;
		if (connection == 1)
		{
	    	axisX = controller.getAxisValue(0);
	        axisY = controller.getAxisValue(1);
	        axisZ = controller.getAxisValue(11);
	        axisRZ = controller.getAxisValue(14);
		}
	}

	@Override
	public void onPause() 
	{
		controller.onPause();
	}

	@Override
	public void onDestroy() 
	{
		controller.exit();
	}
	
	/**
	 * Combines the cached connection with the live product state, so asking for type 0 while a Pro
	 * is connected returns false.
	 */
	public boolean isMogaControllerConnected(int mogaControllerType)
	{
		return (controller != null)? (connection == 1 && controller.getState(4) == mogaControllerType) : false; 
	}
	
	/**
	 * Pocket and Pro map to constants equal to states 0 and 1, and the default returns the raw
	 * state. So for a non-null controller the result always equals getState(4); only a null
	 * controller gives -1.
	 */
	public int getMogaControllerType()
	{
		int nwicMogaControllerType = 0;
		
		if (controller == null)
			nwicMogaControllerType = NwInputControllerConstants.CONTROLLER_TYPE_MOGA_NONE;
		else
		{
			switch (controller.getState(4)) 
	        {
		        case 0:
		        	nwicMogaControllerType = NwInputControllerConstants.CONTROLLER_TYPE_MOGA_POCKET;
		        	break;
		                
		        case 1:       
		        	nwicMogaControllerType = NwInputControllerConstants.CONTROLLER_TYPE_MOGA_PRO;
		        	break;
		        
		        	default:
		        		nwicMogaControllerType = controller.getState(4);
		    }
		}
		return nwicMogaControllerType;
	}
}
