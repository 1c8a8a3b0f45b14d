/*
 * A GLSurfaceView that hosts the native game renderer, turns Android touch, key, trackball and
 * joystick input into native calls, and passes lifecycle events on to it. The constructor picks a
 * GLES 2 context when the native side reports renderable type 2 and the device supports it. It
 * then tries to keep the EGL context across pauses and installs the renderer in render-when-dirty
 * mode. Every input path ends in a safe* wrapper, which either queues the native call on the GL
 * thread or makes it directly, depending on BuildConfig.m_bEnableQueueEvebt. Static fields hold
 * the last touch sample, used for velocity, and the joystick's current and previous direction
 * flags, used to find releases.
 */
package com.zenlelor.namcoworks;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenlelor.controllers.NwControllerManager;
import com.zenlelor.input.NWIC_Element;

import java.lang.reflect.Method;

public class mainGLSurfaceView extends GLSurfaceView {

	/**
	 * Static, so it holds the activity passed to the most recently constructed view.
	 */
	static private main m_pMainAct = null;
	
	static final int ANALOG_WAIT_TIME = 400;
	/**
	 * Per-direction counters; the shown code only resets each one to zero when its direction is
	 * released in polling mode.
	 */
	static int analog_wait_up = 0, analog_wait_down = 0, analog_wait_left = 0, analog_wait_right = 0;
	/**
	 * Direction flags derived from the joystick on the current call; the _old set holds the
	 * previous call's values, so an old-true/new-false pair marks a release.
	 */
	static boolean m_bUpDpadPressed = false, m_bDownDpadPressed = false, m_bLeftDpadPressed = false, m_bRightDpadPressed = false;
	static boolean m_bUpDpadPressed_old = false, m_bDownDpadPressed_old = false, m_bLeftDpadPressed_old = false, m_bRightDpadPressed_old = false;
	
	/**
	 * Action codes handed to nativeTouchEvent as its second argument.
	 */
	private static final int MOUSE_DOWN = 0;
    private static final int MOUSE_UP   = 1;
    private static final int MOUSE_MOVE = 2;
    /**
     * Real pointer ids are zero or more, so m_fingerId starting at -1 means the first move can
     * never match it and no velocity is computed from a missing sample.
     */
    private static final int INVALID_POINTER_ID = -1;
    
    /**
     * The last touch sample seen by safeTouchEvent, whatever the finger or action; the velocity of
     * the next move by the same finger is measured against it.
     */
    static float m_fPosX = 0, m_fPosY = 0;
    static long m_eventTime = -1;
    static int m_fingerId = INVALID_POINTER_ID;
	
	public mainRenderer mRenderer;
	
	public native int GetRenderableType();
	
	public native boolean nativeIsCurrentTitlePage();
	
	public native boolean PMInGame();
	public native boolean PMInPauseMenu();
	
	/**
	 * Reentrancy guard for onTrackballEvent: an event that arrives while the flag is set is
	 * dropped.
	 */
	private static boolean m_bTrackBallEvent = false;
	
	@SuppressLint("NewApi")
	public mainGLSurfaceView(main act)
	{
		super(act);
		m_pMainAct = act;
		// The renderer gets both the activity and this view; it is built before any of the GL
		// configuration below.
		mRenderer = new mainRenderer(act, this);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// On the Nook market build the screen may dim; every other build keeps it on while this
		// view is shown.
		if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_NOOK)
			setKeepScreenOn(false);
		else
			setKeepScreenOn(true);
		
		setId(2234);
		
		final boolean gl2_supported;
		ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is GLES 2.0 and
		// 0x30000 also passes.
		if (configurationInfo.reqGlEsVersion >= 0x20000) // GL2 check
		   gl2_supported = true;
		else
		   gl2_supported = false;
		
		// setEGLContextClientVersion needs API 8 and must run before setRenderer; if either
		// condition fails, the default GLES 1 context is used.
		if (android.os.Build.VERSION.SDK_INT >= 8)
		{
			if (GetRenderableType() == 2 && gl2_supported == true)
			{
				setEGLContextClientVersion(2);
			}
		}
		
		// keep the EGL context while paused, where the platform supports it
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			try
			{
				// Called through reflection because the method exists only from API 11; getMethod
				// throws NoSuchMethodException rather than returning null, so in practice the
				// catch below handles a missing method.
				Method method = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause", boolean.class);
				if (method != null)
				{
					try
					{
						method.invoke(this, true);
					} catch (Exception e)
					{
						Log.d("mainGLSurfaceView", "can't preserve egl context. error while invoking");
					}
				} else
				{
					Log.d("mainGLSurfaceView", "can't preserve egl context. because can't find the method");
				}
			} catch (NoSuchMethodException e)
			{
				Log.d("mainGLSurfaceView", "can't preserve egl context. because can't find the method");
			}
		}

        // setRenderer starts the GL thread and must come before setRenderMode, which GLSurfaceView
        // rejects without a renderer.
        setRenderer(mRenderer);
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
        m_bTrackBallEvent = false;
        
        Log.i("mainGLSurfaceView", "construct()");
	}
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// The raw action also carries the pointer index in its upper bits, so the switch masks it
    	// off.
    	int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: { // 첫번째 손가락 터치
			final float x = event.getX();
			final float y = event.getY();
			if (mRenderer.m_bNativeRunning == true)
				safeTouchEvent(event.getPointerId(0), MOUSE_DOWN, x, y, event.getEventTime());
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// A move event carries every active pointer, so each one is sent as its own MOVE with
			// the same event time, walking from the highest index down.
			for (int i = event.getPointerCount() - 1; i >= 0; i--) {
				final int fingerId = event.getPointerId(i);
				if (fingerId != INVALID_POINTER_ID) {
					final float x = event.getX(i);
					final float y = event.getY(i);
					if (mRenderer.m_bNativeRunning == true)
						safeTouchEvent(fingerId, MOUSE_MOVE, x, y, event.getEventTime());
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Example: action 0x0106 masks to ACTION_POINTER_UP (6) and shifts to pointer index 1,
			// whose id may differ from the index.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int fingerId = event.getPointerId(pointerIndex); // 선택한 포인터의 Id
			if (fingerId != INVALID_POINTER_ID) {
				// Coordinates are cut down to whole pixels here, unlike the ACTION_DOWN and
				// ACTION_MOVE paths, and then widened back to float.
				final int x = (int) event.getX(pointerIndex);
				final int y = (int) event.getY(pointerIndex);
				if (mRenderer.m_bNativeRunning == true)
					safeTouchEvent(fingerId, MOUSE_UP, x, y, event.getEventTime());
			}
			break;
		}
		// A cancelled gesture is reported as a release of the first pointer, so native never sees
		// a finger left held down.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {

			final float x = event.getX();
			final float y = event.getY();
			if (mRenderer.m_bNativeRunning == true)
				safeTouchEvent(event.getPointerId(0), MOUSE_UP, x, y, event.getEventTime());
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {

			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int fingerId = event.getPointerId(pointerIndex);
			if (fingerId != INVALID_POINTER_ID) {
				final int x = (int) event.getX(pointerIndex);
				final int y = (int) event.getY(pointerIndex);
				if (mRenderer.m_bNativeRunning == true)
					safeTouchEvent(fingerId, MOUSE_DOWN, x, y, event.getEventTime());
			}
			break;
		}
		}
		// Every touch event is consumed, even while native is not running and nothing is sent.
		return true;
    }
    
    public void safeTouchEvent(final int fingerId, final int action, final float x, final float y, long eventTime) {
    	// Velocity is measured only for a move by the same finger as the previous sample; with
    	// several fingers moving, the samples alternate ids and most moves are skipped. Example: x
    	// going from 100 to 130 over 15 ms gives 30 / 15 * 1000 = 2000 pixels per second.
    	if (BuildConfig.m_bTouchFirstMove &&
    			m_fingerId == fingerId && action == MOUSE_MOVE)
    	{
    		float vX = (x - m_fPosX) / (eventTime - m_eventTime) * 1000;
    		float vY = (y - m_fPosY) / (eventTime - m_eventTime) * 1000;
            // Unlike the touch itself, the velocity is sent straight from the calling thread,
            // never queued.
            mRenderer.nativeSetVelocity(vX, vY);
    	}
    	// The sample is stored for every action, so a DOWN resets the baseline the next MOVE is
    	// measured from.
    	m_fingerId = fingerId;
    	m_eventTime = eventTime;
    	m_fPosX = x;
    	m_fPosY = y;
    	
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			// queueEvent runs the runnable on the GL thread, which is why the arguments are final
			// and captured.
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
					mRenderer.nativeTouchEvent(fingerId, action, x, y);
		    	}
		    });
		} else {
			mRenderer.nativeTouchEvent(fingerId, action, x, y);
		}
    }
    
    /**
     * A non-zero keyCode carries an FMKKeyCodes value with ch 0; keyCode 0 carries a Unicode
     * character in ch. Callers send one press and one release for each key.
     */
    public void safeKeyEvent(final int keyCode, final int ch, final boolean pressed) {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
					mRenderer.nativeKeyboardText(keyCode, ch, pressed);
		    	}
		    });
		} else {
			mRenderer.nativeKeyboardText(keyCode, ch, pressed);
		}
    }
    
    /**
     * Same queue-or-direct choice as safeTouchEvent; pressed is true only for trackball
     * ACTION_DOWN.
     */
    void safeTrackballEvent(final boolean pressed, final float dx, final float dy) {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
					mRenderer.nativeTrackballEvent(pressed, dx, dy);
		    	}
		    });
		} else {
			mRenderer.nativeTrackballEvent(pressed, dx, dy);
		}
    }
    
    /**
     * safePause, safeResume, safeSetGameShouldShutDown and safeAppDestroy follow the same pattern,
     * so with queueing on, the renderer sees them in order with queued input on the GL thread.
     */
    void safePause() {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
		    		mRenderer.onPause();
		    	}
		    });
		} else {
			mRenderer.onPause();
		}
    }

    void safeResume() {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
		    		mRenderer.onResume();
		    	}
		    });
		} else {
			mRenderer.onResume();
		}
    }
    
    void safeSetGameShouldShutDown() {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
		    		mRenderer.nativeSetGameShouldShutDown();
		    	}
		    });
		} else {
			mRenderer.nativeSetGameShouldShutDown();
		}
    }
    
    void safeAppDestroy(final boolean closeAppClean) {
    	if (BuildConfig.m_bEnableQueueEvebt)
    	{
			queueEvent(new Runnable(){
				@Override
		    	public void run() {
		    		mRenderer.appDestroy(closeAppClean);
		    	}
		    });
		} else {
			mRenderer.appDestroy(closeAppClean);
		}
    }
    
    @SuppressLint("NewApi")
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
    	// With controllers enabled, generic motion such as joystick axes is consumed here and
    	// never reaches the base class.
    	if (BuildConfig.m_bEnableController)
    		return true;
    	return super.onGenericMotionEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	NwControllerManager.Log.d("NwControllerManager", "(mainGLSurfaceView) onKeyDown: " + keyCode);
    	// The return value tells Android whether the key was consumed; false lets the system act
    	// on it.
    	boolean bFoundKeyMenu = false;
		// MENU is consumed without being forwarded; SEARCH falls through and returns false.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			bFoundKeyMenu = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH )
		{
			// the search key is left unhandled
		}
		else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
    	{
    		// Volume keys are forwarded but not consumed, so the system still changes the volume.
    		mainGLSurfaceView.this.safeKeyEvent(FMKKeyCodes.KEYCODE_VOLUME_DOWN, 0, true);
    	}
    	else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP )
    	{
    		mainGLSurfaceView.this.safeKeyEvent(FMKKeyCodes.KEYCODE_VOLUME_UP, 0, true);
    	}
    	else if (BuildConfig.m_bEnableController == false || keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Configuration config = getResources().getConfiguration();
    		// Without a soft keyboard showing or a hardware keyboard, and with no controller, only
    		// BACK is forwarded and consumed; any other key returns false.
    		if (mRenderer.keyboardShown == false &&
    				(config.keyboard == Configuration.KEYBOARD_NOKEYS) &&
    				BuildConfig.m_bEnableController == false)
    		{
    			if (keyCode == KeyEvent.KEYCODE_BACK)
    			{
    				// On the specific belmenex, BACK is withheld while in game. On other devices
    				// it is always sent.
    				if (NwControllerManager.IsSpecificBelmenexController() && !PMInGame())
    					safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, true);
    				else if (!NwControllerManager.IsSpecificBelmenexController())
    					safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, true);
    				bFoundKeyMenu = true;
    			}
    	    } else {
		    	// bHandle stays false for D-pad keys, so they are forwarded but still left for the
		    	// system to move focus.
		    	boolean bHandle = false;
		        switch (keyCode) {
		          case KeyEvent.KEYCODE_BACK:
		        	  if (!mRenderer.keyboardShown)
		        	  {
		        		  // BACK is forwarded unless the specific controller is attached and the
		        		  // game is in play.
		        		  if (NwControllerManager.IsSpecificBelmenexController() && !PMInGame())
		        			  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, true);
		        		  else if (!NwControllerManager.IsSpecificBelmenexController())
		        			  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, true);
		        	  }
		        	  
		        	  bHandle = true;
		        	  break;
		          case KeyEvent.KEYCODE_DPAD_UP:
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_UP, 0, true);
		        	  break;
		          case KeyEvent.KEYCODE_DPAD_DOWN:
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_DOWN, 0, true);
		        	  break;
		          case KeyEvent.KEYCODE_DPAD_LEFT:
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_LEFT, 0, true);
		        	  break;
		          case KeyEvent.KEYCODE_DPAD_RIGHT:
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_RIGHT, 0, true);
		          	  break;
		          case KeyEvent.KEYCODE_ENTER:
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_ENTER, 0, true);
		        	  bHandle = true;
		        	  break;
		          case KeyEvent.KEYCODE_DEL:
		        	  // DEL is sent to native with the BACK code, and the base class decides
		        	  // whether the key counts as consumed.
		        	  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, true);
		        	  bHandle = super.onKeyDown(keyCode, event);
		        	  break;
		          default:
		        	  // Any other key is forwarded as its Unicode character, which is 0 for keys
		        	  // that produce none.
		        	  int ch = event.getUnicodeChar();
		        	  safeKeyEvent(0, ch, true);
		        	  bHandle = true;
		            break;
		        }
		        if (bHandle == true && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		        {
		        	bFoundKeyMenu = true;
		        }
    		}
    	}
    	else
    	{
    		// with a controller enabled, all other keys are consumed here
    		bFoundKeyMenu = true;
    	}
		
		return bFoundKeyMenu;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	NwControllerManager.Log.d("NwControllerManager", "(mainGLSurfaceView) onKeyUp: " + keyCode);
    	// Mirrors onKeyDown branch for branch, sending releases (pressed false) for the same
    	// codes.
    	boolean bFoundKeyMenu = false;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			bFoundKeyMenu = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// the search key is left unhandled
		}
		else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
    	{
    		mainGLSurfaceView.this.safeKeyEvent(FMKKeyCodes.KEYCODE_VOLUME_DOWN, 0, false);
    	}
		else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP )
    	{
    		mainGLSurfaceView.this.safeKeyEvent(FMKKeyCodes.KEYCODE_VOLUME_UP, 0, false);
    	}
    	else if (BuildConfig.m_bEnableController == false || keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Configuration config = getResources().getConfiguration();
    		if (mRenderer.keyboardShown == false &&
    				(config.keyboard == Configuration.KEYBOARD_NOKEYS) &&
    				BuildConfig.m_bEnableController == false)
    		{
    			if (keyCode == KeyEvent.KEYCODE_BACK)
    			{
    				// Releasing BACK before native is running also asks the game to shut down, on
    				// top of forwarding the key.
    				if (mRenderer.m_bNativeRunning == false)
    					safeSetGameShouldShutDown();
    				if (NwControllerManager.IsSpecificBelmenexController() && !PMInGame())
    					safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, false);
    				else if (!NwControllerManager.IsSpecificBelmenexController())
    					safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, false);
    				bFoundKeyMenu = true;
    			}
    	    } else {
    	    	boolean bHandle = false;
    	        
    	    	switch (keyCode) {
    	          case KeyEvent.KEYCODE_BACK:
    	    		  if (!mRenderer.keyboardShown)
    	        	  {
    	        		  if (NwControllerManager.IsSpecificBelmenexController() && !PMInGame())
    	        			  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, false);
    	        		  else if (!NwControllerManager.IsSpecificBelmenexController())
    	        			  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, false);
    	        	  }
    	        	  
    	        	  // Releasing BACK or ENTER marks the soft keyboard as no longer shown, which
    	        	  // changes which branch later keys take.
    	        	  mRenderer.keyboardShown = false;
    	        	  bHandle = true;
    	        	  break;
    	          case KeyEvent.KEYCODE_DPAD_UP:
    	        	  safeKeyEvent(FMKKeyCodes.KEYCODE_UP, 0, false);
    	        	  break;
    	          case KeyEvent.KEYCODE_DPAD_DOWN:
    	        	  safeKeyEvent(FMKKeyCodes.KEYCODE_DOWN, 0, false);
    	        	  break;
    	          case KeyEvent.KEYCODE_DPAD_LEFT:
    	        	  safeKeyEvent(FMKKeyCodes.KEYCODE_LEFT, 0, false);
    	          	  break;
    	          case KeyEvent.KEYCODE_DPAD_RIGHT:
    	        	  safeKeyEvent(FMKKeyCodes.KEYCODE_RIGHT, 0, false);
    	              break;
    	          case KeyEvent.KEYCODE_ENTER:
    	        	  safeKeyEvent(FMKKeyCodes.KEYCODE_ENTER, 0, false);
    	        	  mRenderer.keyboardShown = false;
    	        	  bHandle = true;
    	        	  break;
    	          case KeyEvent.KEYCODE_DEL:
        	    	  safeKeyEvent(FMKKeyCodes.KEYCODE_BACK, 0, false);
        	    	  bHandle = super.onKeyDown(keyCode, event);
        	    	  break;
    	          default:
            		  int ch = event.getUnicodeChar();
            		  safeKeyEvent(0, ch, false);
    	        	  bHandle = true;
    	            break;
    	        }
    	        
    	        if (bHandle == true && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
    	        {
    	        	bFoundKeyMenu = true;
    	        }
    		}
    	}
    	else
    	{
    		// with a controller enabled, all other keys are consumed here
    		bFoundKeyMenu = true;
    	}
		
		return bFoundKeyMenu;
    }
    
    /**
     * Key codes in the native side's own numbering, passed as the keyCode argument of
     * nativeKeyboardText; the fields are not final, so they can be reassigned at run time.
     */
    public static class FMKKeyCodes
    {
    	public static int KEYCODE_NONE		 	= 0;
    	public static int KEYCODE_VOLUME_DOWN   = 1198;
    	public static int KEYCODE_VOLUME_UP		= 1199;
    	public static int KEYCODE_BACK		 	= 1032;
    	public static int KEYCODE_ENTER	   		= 1037;
    	public static int KEYCODE_UP		 	= 1062;
    	public static int KEYCODE_DOWN		 	= 1064;
    	public static int KEYCODE_LEFT		 	= 1061;
    	public static int KEYCODE_RIGHT	   		= 1063;
    	public static int KEYCODE_PAUSE			= 1169;
    	public static int KEYCODE_HOME			= 1060;
    	public static int KEYCODE_DELETE		= 1070;
    }
    
    public void onJoystickEvent(NWIC_Element element, float axis0, float axis1) {
    	
		// Joystick input is ignored entirely unless controllers are enabled.
		if (BuildConfig.m_bEnableController == false) return;
		
    	// With the specific controller attached, the right stick produces no D-pad keys.
    	if (NwControllerManager.IsSpecificBelmenexController() && element == NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS)
		    return;

		GenerateKeyEventFromJoystick(axis0, axis1);
	}
    
    /**
     * The axis with the larger magnitude wins and must pass 0.9 to press. Example: (0.95, 0.2)
     * sends RIGHT down; (0.5, 0.3) presses nothing; equal magnitudes go to the vertical axis. A
     * held direction sends a new press on every call.
     */
    public void GenerateKeyEventFromJoystick(float axis0, float axis1) {
		// The previous flags are saved before the current ones are cleared, so the release check
		// below compares this call with the last.
		m_bUpDpadPressed_old = m_bUpDpadPressed;
		m_bDownDpadPressed_old = m_bDownDpadPressed;
		m_bLeftDpadPressed_old = m_bLeftDpadPressed;
		m_bRightDpadPressed_old = m_bRightDpadPressed;

		m_bUpDpadPressed = false;
		m_bDownDpadPressed = false;
		m_bLeftDpadPressed = false;
		m_bRightDpadPressed = false;

		if ((axis0 != 0) &&
			((Math.abs(axis0)) > (Math.abs(axis1))))
		{
			if (axis0 > 0)
			{
				if ((axis0 > 0.9))
				{
					m_bRightDpadPressed = true;
					safeKeyEvent(FMKKeyCodes.KEYCODE_RIGHT, 0, true);
				}
			}
			else if ((axis0 < 0) &&
				 (axis0 < -0.9))
			{
				m_bLeftDpadPressed = true;
				safeKeyEvent(FMKKeyCodes.KEYCODE_LEFT, 0, true);
			}
		}
		else if (axis1 != 0)
		{
			if (axis1 > 0)
			{
				if ((axis1 > 0.9))
				{
					m_bDownDpadPressed = true;
					safeKeyEvent(FMKKeyCodes.KEYCODE_DOWN, 0, true);
				}
			}
			else if ((axis1 < 0) &&
				 (axis1 < -0.9))
			{
				m_bUpDpadPressed = true;
				safeKeyEvent(FMKKeyCodes.KEYCODE_UP, 0, true);
			}
		}

		// Releases are sent only in polling mode; otherwise the stick produces presses only.
		if (BuildConfig.m_bPollingModeController)
		{
			if (m_bUpDpadPressed_old == true &&
				m_bUpDpadPressed == false)
			{
                analog_wait_up = 0;
                safeKeyEvent(FMKKeyCodes.KEYCODE_UP, 0, false);
            }

            if (m_bDownDpadPressed_old == true &&
                m_bDownDpadPressed == false)
            {
                analog_wait_down = 0;
                safeKeyEvent(FMKKeyCodes.KEYCODE_DOWN, 0, false);
            }

            if (m_bLeftDpadPressed_old == true &&
                m_bLeftDpadPressed == false)
            {
                analog_wait_left = 0;
                safeKeyEvent(FMKKeyCodes.KEYCODE_LEFT, 0, false);
            }

            if (m_bRightDpadPressed_old == true &&
                m_bRightDpadPressed == false)
            {
                analog_wait_right = 0;
                safeKeyEvent(FMKKeyCodes.KEYCODE_RIGHT, 0, false);
            }
		}
	}
    
	@Override
	    public synchronized boolean onTrackballEvent(MotionEvent event) {
		// The method is synchronized, and the flag drops any nested call on the same thread while
		// one is being forwarded.
		if (m_bTrackBallEvent == false)
		{
			m_bTrackBallEvent = true;
			
			// For trackball events these are the relative movement, not screen positions.
			final float x = event.getX();
			final float y = event.getY();
			
	    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		mainGLSurfaceView.this.safeTrackballEvent(true, x, y);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		mainGLSurfaceView.this.safeTrackballEvent(false, x, y);
	    		break;
	    	// Release and other actions are consumed without being forwarded.
	    	default:
	    		break;
	    	}
	    	m_bTrackBallEvent = false;
		}
    	
    	return true;
    }

    @Override
    public void onPause(){
    	// Below API 11 the base class pause is skipped, so the GL thread keeps running and only
    	// the renderer is told.
    	if (android.os.Build.VERSION.SDK_INT >= 11) {
    		super.onPause();
    	}
    	mainGLSurfaceView.this.safePause();
    	// Rotation is blocked while paused and allowed again in onResume.
    	mRenderer.JSetCanRotate(false);
    	Log.i("mainGLSurfaceView", "onPause()");
    }

    @Override
    public void onResume(){
    	if (android.os.Build.VERSION.SDK_INT >= 11) {
    		super.onResume();
    	}
    	mainGLSurfaceView.this.safeResume();
    	mRenderer.JSetCanRotate(true);
    	Log.i("mainGLSurfaceView", "onResume()");
    }
    
    public void onDestroy(final boolean closeAppClean) {
    	Log.i("mainGLSurfaceView", "onDestroy()");
    	// The call is made directly on the calling thread, not through safeAppDestroy's queue.
    	mRenderer.appDestroy(closeAppClean);
    }
}
