/*
 * Turns Android gamepad and joystick events into the native-wrapper controller model. The
 * constructor makes this object the view's key and generic-motion listener, fills
 * hardwareToNwicMapping from abstract elements to Android key codes, and registers a device
 * listener chosen by platform version. Each joystick or gamepad key or motion event first updates
 * a per-device HIDInputDeviceState. It then becomes ElementState objects sent to the delegate as
 * buttonChanged, axisChanged or togglePauseResume. getElementState answers polling from the same
 * stored state for whichever device sent the latest event. onDestroy unregisters the device
 * listener.
 */
package com.zenlelor.input;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

class HIDNwInputController extends NwInputController implements View.OnGenericMotionListener, View.OnKeyListener {

    /**
     * Static, so every controller instance in the process shares these device states; entries are
     * keyed by InputDevice id.
     */
    private static SparseArray<HIDInputDeviceState> mInputDeviceStates = new SparseArray<HIDInputDeviceState>();
    /**
     * The device that sent the most recent accepted event; it is replaced when an event arrives
     * from another device id, and getElementState polls it.
     */
    private InputDevice controller;

    /**
     * These hold the last axis values sent to the delegate, so axisChanged fires only on change;
     * starting at 0 means a centered stick on the first event sends nothing.
     */
    private float axisX           = 0;
    private float axisY           = 0;
    private float axisZ           = 0;
    private float axisRZ           = 0;
    private float axisRX           = 0;
    private float axisRY           = 0;
	/**
	 * Each flag records a hat direction reported as pressed, so a later zero hat value can send
	 * exactly one matching release.
	 */
	private boolean dpad_up_pressed = false;
	private boolean dpad_down_pressed = false;
	private boolean dpad_left_pressed = false;
	private boolean dpad_right_pressed = false;
    
    private HIDNwInputListener connectionListener;
    
    // Constructor

    /**
     * Creates an instance of HIDNwInputController.
     *
     * @param type Type of native wrapper input controller
     * @param activity The Android activity associated withe the content view
     * @param view The view receiving the key and motion events
     * @param delegate The delegate to receive HID input callbacks
     */
    public HIDNwInputController(
        NWIC_Type type, Activity activity, View view, NwInputControllerDelegate delegate)
    {
    	super(type, delegate);
    	
    	// With a null view no listeners are installed and the mapping is not filled here, which
    	// isElementSupported and getElementState depend on.
    	if (view != null) {
	        view.setOnGenericMotionListener(this);
	        view.setOnKeyListener(this);
	        
	        // init hardwareToNwicMapping
	        hardwareToNwicMapping = new HashMap<NWIC_Element, Integer>(0);
	        // isElementSupported and getElementState look elements up here; a non-axis element
	        // absent from this map gets an ElementState with isValid left unset.
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_0, KeyEvent.KEYCODE_BUTTON_A);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_1, KeyEvent.KEYCODE_BUTTON_B);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_2, KeyEvent.KEYCODE_BUTTON_X);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_3, KeyEvent.KEYCODE_BUTTON_Y);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_4, KeyEvent.KEYCODE_BUTTON_L1);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_5, KeyEvent.KEYCODE_BUTTON_R1);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_6, KeyEvent.KEYCODE_BUTTON_L2);	        	      
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_BUTTON_7, KeyEvent.KEYCODE_BUTTON_R2);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_PAUSE, KeyEvent.KEYCODE_BUTTON_START);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_SELECT, KeyEvent.KEYCODE_BUTTON_START);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_LEFT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBL);
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_RIGHT_THUMBSTICK_BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBR); 
	        hardwareToNwicMapping.put(NWIC_Element.NWIC_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER); 
    	}  
        
    	// create connectionListener
    	connectionListener = getInputListener(activity);
    	// The listener is created even without a view, so onDestroy and isControllerConnected can
    	// use it unconditionally.
    	connectionListener.registerInputDeviceListener();    	
    }
       
    // Keeps one HIDInputDeviceState per InputDevice id, created on first use.
    private static HIDInputDeviceState getInputDeviceState(InputDevice device) {
        // Callers test for null before using the state.
        if (device == null) {
            return null;
        } else {
            int id = device.getId();
            HIDInputDeviceState device_state = mInputDeviceStates.get(id);
            // The axis list of a state is fixed from the device's motion ranges when it is first
            // created here, so a cached entry keeps those axes.
            if (device_state == null) {
                device_state = new HIDInputDeviceState(device);
                mInputDeviceStates.put(id, device_state);
            }
            return device_state;
        }
    }
    
    @Override
    public boolean onGenericMotion (View v, MotionEvent event) {	
    	ElementState eState;
    	
       	// Only move events from joystick or gamepad sources with a nonnegative device id are
       	// handled; anything else reaches the final return false.
       	if (((( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) || ( (event.getSource() & InputDevice.SOURCE_GAMEPAD) != 0)) ) &&
    	     (event.getAction() == MotionEvent.ACTION_MOVE) && (event.getDeviceId() >= 0)) {
    	
	        // Get our gamepad for the event.
	        if ( (controller == null) || (controller.getId() != event.getDeviceId()) ) {
	            // getDevice can return null, in which case the event is dropped before any state
	            // changes.
	            controller = event.getDevice();
	            if (controller == null) {
	                return false;
	            }
	        }
	
	        // Process the joysticks.
	        HIDInputDeviceState joyState = getInputDeviceState(controller);
	        if (joyState != null) {
	           // Stores every joystick axis value, with readings inside the range's flat band
	           // zeroed.
	           joyState.onJoystickMotion(event);
	        }
	        
	        float njsx = 0;
	        float njsy = 0;
	        float rnjsx = 0;
	        float rnjsy = 0;
	        // Axis ids 0 and 1 are MotionEvent.AXIS_X and AXIS_Y; an id the device does not report
	        // reads as 0.
	        njsx = joyState.getAxisValue(0);
	        njsy = joyState.getAxisValue(1);
	        rnjsx = joyState.getAxisValue(11);
	        rnjsy = joyState.getAxisValue(14);
	        float lt = joyState.getAxisValue(12);
	        float rt = joyState.getAxisValue(13);
	        
	        // Process the dpad-joystick motion (if necessary).
	        if ( !NwInputControllerLib.dpadGeneratesKeyEventOnMotionEvent ) {
	        	// With the flag false, a nonzero value on axis 6 or 7 ends handling before any
	        	// stick notification; with it true, hat motion becomes dpad presses below.
	        	if  ((joyState.getAxisValue(6) != 0) || (joyState.getAxisValue(7) != 0)) {
	        		return false;
	        	}
	        } else {
	        	// let's not miss/skip any fast dpad-key press/release events on motion_move, but generate them
		        if (joyState.getAxisValue(MotionEvent.AXIS_HAT_X) != 0) {
		            // A press is sent on every move event while the hat X axis is nonzero, not
		            // only on its first change.
		            eState = new ElementState();
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
					eState.value = 1.0f; // depressed
					eState.isPressed = true;
										
		            // Example: HAT_X of -1 reports NWIC_DPAD_LEFT and sets dpad_left_pressed; +1
		            // reports NWIC_DPAD_RIGHT.
		            if (joyState.getAxisValue(MotionEvent.AXIS_HAT_X) < 0) {
		            	eState.element = NWIC_Element.NWIC_DPAD_LEFT;
		            	dpad_left_pressed = true;
		            }
		            else {
		            	eState.element = NWIC_Element.NWIC_DPAD_RIGHT;
		            	dpad_right_pressed = true;
		            }
		            // delegate call
					if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.buttonChanged(eState);
					}
		            
		        	// Returning here skips the hat Y and stick notifications for this event.
		        	return false;
		        }
		        else if (dpad_left_pressed || dpad_right_pressed) {
		        	// depressed dpad-left/right
		        	eState = new ElementState();
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
					eState.value = 0.0f; // released
					eState.isPressed = false;
		        	
		        	// If both flags are set, only left is released now; right stays set and is
		        	// released on the next event with HAT_X at 0.
		        	if (dpad_left_pressed) {
		        		dpad_left_pressed = false;
		        		eState.element = NWIC_Element.NWIC_DPAD_LEFT;
		        	}
		        	else if (dpad_right_pressed) {
		        		dpad_right_pressed = false;
		        		eState.element = NWIC_Element.NWIC_DPAD_RIGHT;
		        	} 
		        	
		        	// delegate call
					if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.buttonChanged(eState);
					}
		        }
		        
		        // let's not miss/skip any fast dpad-key press/release events on motion_move, but generate them
		        if (joyState.getAxisValue(MotionEvent.AXIS_HAT_Y) != 0) {
		        	eState = new ElementState();
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
					eState.value = 1.0f; // depressed
					eState.isPressed = true;
										
		            // A negative hat Y maps to up, a positive one to down.
		            if (joyState.getAxisValue(MotionEvent.AXIS_HAT_Y) < 0) {
		            	eState.element = NWIC_Element.NWIC_DPAD_UP;
		            	dpad_up_pressed = true;
		            }
		            else {
		            	eState.element = NWIC_Element.NWIC_DPAD_DOWN;
		            	dpad_down_pressed = true;
		            }
		            // delegate call
					if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.buttonChanged(eState);
					}
		            
		        	// As with hat X, stick notifications are skipped for this event.
		        	return false;
		        }
		        else if (dpad_up_pressed || dpad_down_pressed) {
		        	// depressed dpad-up/down
		        	eState = new ElementState();
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
					eState.value = 0.0f; // released
					eState.isPressed = false;
		        	
		        	if (dpad_up_pressed) {
		        		dpad_up_pressed = false;
		        		eState.element = NWIC_Element.NWIC_DPAD_UP;
		        	}
		        	else if (dpad_down_pressed) {
		        		dpad_down_pressed = false;
		        		eState.element = NWIC_Element.NWIC_DPAD_DOWN;
		        	} 
		        	
		        	// delegate call
					if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.buttonChanged(eState);
					}
		        }
	        }
	      
	        // notify delegate about joystick/analog sticks' movement
	        if (nwInputControllerDelegate != null) {
	        
		        // left stick
		        if ((njsx != axisX) || (njsy != axisY)) {
			        // The left stick fires when either value differs from the last one saved.
			        eState = new ElementState();
					eState.element = NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS;
					eState.isAxisElement = true;
					eState.axisX = njsx;
					eState.axisY = njsy;
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
							
					// delegate call
					if (!isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.axisChanged(eState);
					}
					
					// save current axisX and axisY state
					axisX = njsx;
					// The saved values update even while callbacks are paused, so a move made
					// during the pause is not re-sent after resume unless the stick moves again.
					axisY = njsy;
		        }
		        
		        // right stick
		        if ((rnjsx != axisZ) || (rnjsy != axisRZ)) {	        
			        // The right stick uses axes 11 and 14, which the getElementState comment names
			        // AXIS_Z and AXIS_RZ.
			        eState = new ElementState();
					eState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
					eState.isAxisElement = true;
					eState.axisX = rnjsx;
					eState.axisY = rnjsy;
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
							
					// delegate call
					if (!isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.axisChanged(eState);
					}
					
					// save current axisZ and axisRZ state
					axisZ = rnjsx;
					axisRZ = rnjsy;
		        }
		        else if ((lt != axisRX) || (rt != axisRY)) {
			        // Because this is an else-if, axes 12 and 13 are compared only when the right
			        // stick did not change; they are reported under NWIC_RIGHT_THUMBSTICK_AXIS
			        // with lt as axisX and rt as axisY.
			        eState = new ElementState();
					eState.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
					eState.isAxisElement = true;
					eState.axisX = lt;
					eState.axisY = rt;
					eState.timestamp = System.currentTimeMillis();
					eState.isValid = true;
							
					// delegate call
					if (!isInputCallbacksExecutionPaused) {
						nwInputControllerDelegate.axisChanged(eState);
					}
					
					// save current axisRX and axisRY state
					axisRX = lt;
					axisRY = rt;
		        }
	        }
    	}
        // Every path returns false, so the event stays unconsumed and can reach other handlers.
        return false;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	ElementState eState;

    	// Key events of any action are handled here, filtered by source and device id like motion
    	// events.
    	if (((( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) || ( (event.getSource() & InputDevice.SOURCE_GAMEPAD) != 0)) ) &&
       	    (event.getDeviceId() >= 0)) {
       	    
	        // Get our gamepad for the event.
	        if ( (controller == null) || (controller.getId() != event.getDeviceId()) ) {
	            controller = event.getDevice();
	            if (controller == null) {
	                return false;
	            }
	        }
	        
			// The state is built before the action is known; value and isPressed are filled in by
			// the switch.
			eState = new ElementState();
			eState.element = getNwicMappingForHardwareButton(event.getKeyCode());
			eState.timestamp = System.currentTimeMillis();
			eState.isValid = true;
	        
	        // Process the joystick
	        HIDInputDeviceState joyState = getInputDeviceState(controller);
	        if (joyState != null) {
	            // Actions other than down and up leave value and isPressed unset, yet still reach
	            // buttonChanged below.
	            switch (event.getAction()) {
	            case KeyEvent.ACTION_DOWN:
	                // onKeyDown records only non-repeated game keys, but buttonChanged still fires
	                // for each repeated down event.
	                joyState.onKeyDown(event);
	                eState.value = 1.0f; // depressed
					eState.isPressed = true;
	                break;
	            case KeyEvent.ACTION_UP:
	                joyState.onKeyUp(event);
	                eState.value = 0.0f; // released
					eState.isPressed = false;
					
					// toggle pause/resume
					if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
						// Start release goes to togglePauseResume, which ignores the paused flag,
						// and then skips buttonChanged.
						if (nwInputControllerDelegate != null) {
							nwInputControllerDelegate.togglePauseResume(eState);
						}
						return false;
					}
	                break;
	            }
	        }
				
			// delegate call
			if (nwInputControllerDelegate != null && !isInputCallbacksExecutionPaused) {
				nwInputControllerDelegate.buttonChanged(eState);
			}
    	}
        return false;
    }
    
    // protocol implementation

    @Override
    public boolean isElementSupported(NWIC_Element element)
    {
    	// True only for keys in the map, so the two thumbstick axis elements report false here.
    	return (hardwareToNwicMapping.get(element) != null);
    }

    @Override
    public ElementState getElementState(NWIC_Element element)
    {
    	Object obj;
    	ElementState eState;
    	// Before any event, controller is null and joyState is null, so axes read 0 and buttons
    	// read released, yet isValid is still true.
    	HIDInputDeviceState joyState = getInputDeviceState(controller);
    	
		eState = new ElementState();
		eState.element = element;

		if ((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) || 
			(element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)) {
			eState.isAxisElement = true;
			
			if (joyState != null) {
				// check AXIS_RZ/AXIS_Z, falling back to AXIS_RY/AXIS_RX when idle
				int axis_z = 11; 
				int axis_rz = 14; 
				// Example: with axis 14 at 0 and axis 11 at 0.5, the right stick reports axisX
				// from 11 and axisY from 13.
				if (joyState.getAxisValue(14) == 0) {
					axis_rz = 13; 
				}
				if (joyState.getAxisValue(11) == 0) {
					axis_z = 12; 
				}
	
				eState.axisX = joyState.getAxisValue((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) ? 0 : axis_z);
				eState.axisY = joyState.getAxisValue((element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS) ? 1 : axis_rz);
			}
			
			eState.timestamp = System.currentTimeMillis();
			eState.isValid = true;
		}
		else if ((obj = hardwareToNwicMapping.get(element)) != null) {				
			boolean isPressed = false;
			if (joyState != null) {
				// The boxed key code is unboxed and checked against press state written by
				// onKeyDown and onKeyUp.
				isPressed = joyState.isKeyCodePressed((Integer)obj); 
			}
			eState.value = isPressed ? 1.0f : 0.0f;
			eState.isPressed = isPressed ? true : false;

			eState.timestamp = System.currentTimeMillis();
			eState.isValid = true;
		}
		
    	return eState;
    }       
        
    // Handle activity lifecycle callbacks
    @Override
    public void onDestroy() {
    	// After this the listener gets no more device callbacks; later calls to
    	// isControllerConnected go to the unregistered listener.
    	connectionListener.unregisterInputDeviceListener();
    }
    
	public static HIDNwInputListener getInputListener(Context activity) {
		HIDNwInputListener listener;
		// pick the listener implementation matching the platform version
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// JELLY_BEAN is API level 16; older platforms get the listener built without a
			// Context.
			listener = new NwInputListenerV9();
		} else {
			listener = new NwInputListenerV16(activity);
		}

		return listener;
	}

	public boolean isControllerConnected() {
		// Answers from the connection listener, not from controller or the stored device states.
		return connectionListener.isControllerConnected();
	}
}
