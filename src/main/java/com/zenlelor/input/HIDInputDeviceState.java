package com.zenlelor.input;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * A helper class to track the devices state.
 */
class HIDInputDeviceState
{
    private final InputDevice mDevice;
    private final int[] mAxes;
    private final float[] mAxisValues;
    private final SparseIntArray mKeys;

    public HIDInputDeviceState(InputDevice device)
    {
        mDevice = device;

        // get a count of motion ranges for the axes we are interested in
        int numberOfAxes = 0;
        // Only ranges whose source includes the joystick class are kept; the same test runs twice
        // so the array size and the fill loop agree.
        final List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        for (InputDevice.MotionRange range : ranges)
        {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
            {
                numberOfAxes++;
            }
        }

        // allocate the axis index and storage
        int axisIndex = 0;
        this.mAxes = new int[numberOfAxes];
        this.mAxisValues = new float[numberOfAxes];

        // fill the axes index with axes ids
        for (InputDevice.MotionRange range : ranges)
        {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
            {
                // mAxes holds axis ids in range order, and mAxisValues uses the same index, so
                // both arrays stay parallel.
                this.mAxes[axisIndex++] = range.getAxis();
            }
        }

        mKeys = new SparseIntArray();
    }

    public InputDevice getDevice()
    {
        return mDevice;
    }
    
    public int getAxisCount()
    {
        return this.mAxes.length;
    }
    
    public float getAxisValue(int axis)
    {
        // Lookup is by axis id, not by index; an id the device does not report reads as 0, same as
        // a centered stick.
        for (int i = 0; i < this.mAxes.length; i++)
        {
            if (axis == this.mAxes[i])
            {
                return mAxisValues[i];
            }
        }
        
        return 0;
    }

    public int getKeyCount()
    {
        return mKeys.size();
    }

    public int getKeyCode(int key)
    {
        // key is an index into the tracked keys from 0 to getKeyCount() - 1, not a key code.
        return mKeys.keyAt(key);
    }

    public boolean isKeyPressed(int key)
    {
        return mKeys.valueAt(key) != 0;
    }
    
    public boolean isKeyCodePressed(int keyCode)
    {
        // A key code never seen, or seen and released, both read as 0 and so as not pressed.
        return mKeys.get(keyCode) != 0;
    }

    /**
     * Handles an Android {@link KeyEvent#ACTION_DOWN} event. Returns true if the event is handled (the key is one of the keys
     * tracked by this class).
     * 
     * @param event
     * @return whether the key is a game key
     */
    public boolean onKeyDown(KeyEvent event)
    {
        final int keyCode = event.getKeyCode();

        if ( !isGameKey(keyCode))
            return false;

        // don't track repeating keys
        if (event.getRepeatCount() == 0)
        {
            mKeys.put(keyCode, 1);
        }

        return true;
    }

    private static float getCenteredAxis(MotionEvent event, int axis)
    {
        final InputDevice.MotionRange range = event.getDevice().getMotionRange(axis, event.getSource());
        if (range != null)
        {
            final float flat = range.getFlat();
            final float value = event.getAxisValue(axis);

            // Values inside the device's flat zone are reported as 0, so a resting stick reads as
            // centered.
            if (Math.abs(value) > flat)
            {
                return value;
            }
        }
        return 0;
    }

    /**
     * Handles an Android {@link KeyEvent#ACTION_UP} event. Returns true if the event is handled (the key is one of the keys
     * tracked by this class).
     * 
     * @param event
     * @return whether the key is a game key
     */
    public boolean onKeyUp(KeyEvent event)
    {
        final int keyCode = event.getKeyCode();

        if ( !isGameKey(keyCode))
            return false;

        // A release for a key never pressed is not added to the map, so the key count only grows
        // on presses.
        if (mKeys.indexOfKey(keyCode) >= 0)
        {
            mKeys.put(keyCode, 0);
        }

        return true;
    }

    /**
     * Handles an Android {@link MotionEvent#ACTION_MOVE} event by storing the centered value of every tracked axis.
     * 
     * @param event
     * @return true
     */
    public boolean onJoystickMotion(MotionEvent event)
    {
        // Every tracked axis is overwritten from this event, so values always reflect the latest
        // motion.
        for (int i = 0; i < mAxes.length; i++)
        {
            mAxisValues[i] = getCenteredAxis(event, mAxes[i]);
        }

        return true;
    }

   

    /**
     * Tells whether a key code is one of the "game buttons" tracked by this class: the DPAD keys, space and
     * any gamepad button.
     * 
     * @param keyCode
     * @return true if the key is tracked
     */
    private static boolean isGameKey(int keyCode)
    {
    	
    	switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_SPACE:
        	return true;                   
        	
        default:
            // Apart from the DPAD keys and space, only codes Android classes as gamepad buttons
            // are tracked.
            return KeyEvent.isGamepadButton(keyCode);        
        
        }
    }
}
