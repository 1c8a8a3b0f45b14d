/*
 * Connects an Android GL render loop to a native game engine through JNI. The constructor sends
 * display density and time zone to native code as JSON. The first onDrawFrame starts the engine
 * with the APK path, language, country and surface size. After that, each frame renders natively,
 * re-applies immersive mode and polls the thumbsticks when controller polling is built in. Pause,
 * resume and destroy reach native code only once m_bNativeRunning is set. The other instance and
 * static methods wrap platform services (soft keyboard, input box, vibration, dialogs, intents,
 * device information) using the activity held in the static m_MainObject.
 */
package com.zenlelor.namcoworks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelor.controllers.NwControllerManager;
import com.zenlelor.input.ElementState;
import com.zenlelor.input.NWIC_Element;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerLib;
import com.zenlelor.network.NetworkObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the GLSurfaceView renderer and an InputMethodSession, though only toggleSoftInput
 * does anything among the session callbacks.
 */
public class mainRenderer implements GLSurfaceView.Renderer, InputMethodSession
{
	/**
	 * Holds the state last requested through JShowHideKeyboard, so a repeated request for the same
	 * state is ignored.
	 */
	boolean keyboardShown = false;
	/**
	 * Set at the end of appDestroy; once true, onDrawFrame returns before clearing or rendering.
	 */
	boolean appClosed = false;
	// view mode
	private boolean bSurfaceWasCreated = false;
	/**
	 * The first onSurfaceCreated only clears this flag. Each later call sets bSurfaceWasCreated
	 * instead, so the next frame refreshes the native renderer rather than drawing.
	 */
	public boolean firstTimeCreateSurface = true;
	//surface dimensions
	int width = -1;
	/**
	 * A value of -1 means no size has been reported since the last surface creation; the
	 * first-frame init then falls back to the display size.
	 */
	int height = -1;
	//General intent var
	String apkFilePath = null;
    /**
     * Looked up on the first frame, just before nativeInit; sourceDir gives the APK path handed to
     * native code.
     */
    ApplicationInfo appInfo = null;
	/**
	 * Stays false until nativeInit has run in onDrawFrame. Every forward of resize, pause, resume,
	 * destroy and render depends on it, and appDestroy(true) clears it.
	 */
	public boolean m_bNativeRunning = false;

	//Phone position check var
	private static int PHONE_ORIENTATION_PORTRAIT = 0;
	/**
	 * These codes are the values JGetOrientation returns: 0 portrait, 1 reverse portrait, 2
	 * landscape and 3 reverse landscape.
	 */
	private static int PHONE_ORIENTATION_REVERSE_PORTRAIT = 1;
	private static int PHONE_ORIENTATION_LANDSCAPE = 2;
	private static int PHONE_ORIENTATION_REVERSE_LANDSCAPE = 3;

	//GL view var
	mainGLSurfaceView mGlSurfaceView;
	// Counter for frame limiter
	long sleepTime;
	/**
	 * startTime holds the time of the previous frame in milliseconds. For example, frames at 1000
	 * and 1016 give sleepTime and frametime of 16.
	 */
	long startTime;
	int frametime;

	Display d;

	/**
	 * Static so the static helpers can reach the activity; each construction overwrites it, and
	 * those helpers need a renderer to have been built first.
	 */
	static main m_MainObject = null;

	/**
	 * Stick states from the previous polled frame, used to send one final centred event after a
	 * stick is released. They are allocated only when both controller build flags are on, the same
	 * condition under which onDrawFrame reads them.
	 */
	ElementState leftStickStateOld;
	ElementState rightStickStateOld;
	
	public static String m_sDownloadPath;

	//For some Pre-Init work
	public mainRenderer(main mainContext, mainGLSurfaceView glSurfaceView)
	{
		// Assigned first, because the input manager lookup and sendJsonPropertiesToNativeCode both
		// go through this activity.
		m_MainObject = mainContext;
		mGlSurfaceView = glSurfaceView;
		// Stored on the activity so the keyboard and input-box methods below can use it.
		m_MainObject.mApplicationInputManager = (InputMethodManager)m_MainObject.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Calls into native code during construction, so the native library must already be loaded
		// at this point or the JNI call fails.
		sendJsonPropertiesToNativeCode(mainContext);

		sleepTime = 0;
		startTime = 0;
		
		// Both flags are build-time constants, so the polling block in onDrawFrame is active only
		// when both are true.
		if (BuildConfig.m_bEnableController && BuildConfig.m_bPollingModeController) {
			leftStickStateOld = new ElementState();
	     	leftStickStateOld.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
	     	leftStickStateOld.isAxisElement = true;
	     	leftStickStateOld.axisX = 0.0f;
	     	leftStickStateOld.axisY = 0.0f;
	     	leftStickStateOld.timestamp = System.currentTimeMillis();
	     	leftStickStateOld.isValid = true;
	     	
	     	rightStickStateOld = new ElementState();
	     	rightStickStateOld.element = NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS;
	     	rightStickStateOld.isAxisElement = true;
	     	rightStickStateOld.axisX = 0.0f;
	     	rightStickStateOld.axisY = 0.0f;
	     	rightStickStateOld.timestamp = System.currentTimeMillis();
	     	rightStickStateOld.isValid = true;
		}
	}

	//Creation of sdl view
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.i("mainRenderer","onSurfaceCreated(GL)");

		// A second or later creation means the GL context was rebuilt, so native GL resources must
		// be refreshed on the next frame.
		if(firstTimeCreateSurface == true)
		{
			firstTimeCreateSurface = false;
		}
		else
		{
			bSurfaceWasCreated = true;
		}
		// Clears the old size so that a stale value is not used before onSurfaceChanged reports
		// the new one.
		width = -1;
		height = -1;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// Before native init, the size is only stored here; nativeInit receives it on the first
		// frame.
		if( m_bNativeRunning)
        	nativeInitRenderer(w,h);

		width = (int)w;
        height = (int)h;

		Log.i("mainRenderer","onSurfaceChanged(GL): " + w + " , " + h);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
        // Measures the delta from the previous frame, which the d-pad counters below accumulate.
        long curr_time = System.currentTimeMillis();
        sleepTime = curr_time - startTime;
        startTime = curr_time;

        frametime = (int) sleepTime;

    	// Checked before any GL call, so no native rendering happens after shutdown has begun.
    	if(appClosed)
        {
        	Log.i("mainRenderer","appClosed");
        	return;
        }

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	  	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // The native branch draws frames; the else branch runs once to start the engine on the GL
        // thread.
        if (m_bNativeRunning)
        {
            // After a surface recreation, exactly one frame is spent on nativeRefreshRenderer, and
            // normal rendering resumes on the frame after it.
            if (bSurfaceWasCreated)
            {
                bSurfaceWasCreated = false;

                nativeRefreshRenderer();

                // Requesting another render keeps the loop going even if the view only renders on
                // demand.
                mGlSurfaceView.requestRender();
            }
            else
            {
        		nativeRender();
        		
        		mGlSurfaceView.requestRender();

                // The immersive system UI flags used below exist only from API 19 onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
            	   int visibilityFlags = m_MainObject.getWindow().getDecorView().getSystemUiVisibility();
            	   
             	   // If any one of the six flags has been cleared, for example by the user swiping
             	   // the bars in, the activity's decor settings runnable is posted. Posting is
             	   // needed because view flags must be changed on the UI thread, not this GL
             	   // thread.
             	   if ( ( (visibilityFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 )
             			   || (visibilityFlags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0
             			   || (visibilityFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
             			   || ((visibilityFlags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) == 0
             			   || ((visibilityFlags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) == 0
             			   || ((visibilityFlags & View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) == 0
             			)
             	   {
             		    // The system bars are visible. Make any desired
             		    // adjustments to your UI, such as hiding the action bar or
             		    // other navigational controls.
                	   m_MainObject.mImmersiveHandler.post(m_MainObject.decor_view_settings);
             	   }

                }

        		// Thumbsticks are read once per frame here instead of arriving as events.
        		if (BuildConfig.m_bEnableController && BuildConfig.m_bPollingModeController) {
                    ElementState leftStickState = NwInputControllerLib.getStateOfController(NWIC_Type.NWIC_TYPE_HID, NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS);
                    ElementState rightStickState = NwInputControllerLib.getStateOfController(NWIC_Type.NWIC_TYPE_HID, NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS);
                    boolean allow = true;
                    
                    // Both sticks are suppressed for this frame only when each one is off centre.
                    if (NwControllerManager.IsAndroidTVController() && !mGlSurfaceView.PMInGame() && (leftStickState.axisX != 0.0f || leftStickState.axisY != 0.0f) && (rightStickState.axisX != 0.0f || rightStickState.axisY != 0.0f) ) // In a PM, you can only move with one stick at a time)
                    {
                    	allow = false;
                    }

                    // Example: if the old left stick was (0.5, 0) and the new one is (0, 0), the
                    // axisX test fires and one (0, 0) event is sent. On the next frame the old
                    // value is 0, so nothing more is sent until the stick moves again.
                    if (allow && (leftStickState.axisX != 0.0f || leftStickState.axisY != 0.0f || (leftStickState.axisX == 0.0f && leftStickStateOld.axisX != 0.0f) || (leftStickState.axisY == 0.0f && leftStickStateOld.axisY != 0.0f) ) ) { // Only send data if we have modification or if we need to kill the repeat
    		        	main.instance.mGLView.onJoystickEvent(NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS, leftStickState.axisX, leftStickState.axisY);
                    }
        			if (allow && (rightStickState.axisX != 0.0f || rightStickState.axisY != 0.0f || (rightStickState.axisX == 0.0f && rightStickStateOld.axisX != 0.0f) || (rightStickState.axisY == 0.0f && rightStickStateOld.axisY != 0.0f) ) ) { // Only send data if we have modification or if we need to kill the repeat
        		    	main.instance.mGLView.onJoystickEvent(NWIC_Element.NWIC_RIGHT_THUMBSTICK_AXIS, rightStickState.axisX, rightStickState.axisY);
        			}

    				// The old states are updated even on suppressed frames, so the release check
    				// compares against what was actually read.
    				leftStickStateOld = leftStickState;
    				rightStickStateOld = rightStickState;
    				
    				// Each held d-pad direction accumulates elapsed milliseconds. At 16 ms frames,
    				// for example, the counter reaches 400 after 25 frames and is reset to 0
    				// below.
    				if (mainGLSurfaceView.m_bUpDpadPressed == true)
    					mainGLSurfaceView.analog_wait_up += frametime;
    				if (mainGLSurfaceView.m_bDownDpadPressed == true)
    					mainGLSurfaceView.analog_wait_down += frametime;
    				if (mainGLSurfaceView.m_bLeftDpadPressed == true)
    					mainGLSurfaceView.analog_wait_left += frametime;
    				if (mainGLSurfaceView.m_bRightDpadPressed == true)
    					mainGLSurfaceView.analog_wait_right += frametime;
    				
    				// Whenever PMInGame() is true, the counters are zeroed every frame, so they
    				// never accumulate during play.
    				if (mainGLSurfaceView.analog_wait_up >= 400 || mGlSurfaceView.PMInGame())
    	            {
    					mainGLSurfaceView.analog_wait_up = 0;
    	            }

    				if (mainGLSurfaceView.analog_wait_down >= 400 || mGlSurfaceView.PMInGame())
    	            {
    					mainGLSurfaceView.analog_wait_down = 0;
    	            }

    				if (mainGLSurfaceView.analog_wait_left >= 400 || mGlSurfaceView.PMInGame())
    	            {
    					mainGLSurfaceView.analog_wait_left = 0;
    	            }

    				if (mainGLSurfaceView.analog_wait_right >= 400 || mGlSurfaceView.PMInGame())
    	            {
    					mainGLSurfaceView.analog_wait_right = 0;
    	            }
        		}
            }

        }
        else
        {
            // This branch is the one-time startup; it runs on the GL thread, so native init
            // happens with a current GL context.
            final PackageManager packageManager = m_MainObject.getPackageManager();
            try
            {
                // Failing to resolve this package is treated as fatal, and the RuntimeException
                // stops startup.
                appInfo = packageManager.getApplicationInfo(main.PACKAGE_NAME, 0);
                apkFilePath = appInfo.sourceDir;
            }
            catch (final PackageManager.NameNotFoundException e) 
            {
            	e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, aborting...");
            }

    		String sUserPrefCountryCode = Locale.getDefault().getCountry();
    		Log.i("MainRenderer", "onDrawFrame() sUserPrefCountryCode: "+sUserPrefCountryCode);

    		// Maps the device language to the engine's codes, with EN as the default. For example,
    		// es and ca both give ES, pt gives PT-BR only when the country is BR, and pt with PT
    		// stays EN.
    		String sUserPrefLanguageCode = "EN";
    		// Set language based on Locale info of device, if available
            if (Locale.getDefault().getLanguage().compareToIgnoreCase(Locale.FRENCH.getLanguage()) == 0)
            {
	            sUserPrefLanguageCode = "FR";
            }
            else if (Locale.getDefault().getLanguage().compareToIgnoreCase(Locale.ITALIAN.getLanguage()) == 0)
            {
            	sUserPrefLanguageCode = "IT";
            }
            else if (Locale.getDefault().getLanguage().compareToIgnoreCase(Locale.GERMAN.getLanguage()) == 0)
            {
            	sUserPrefLanguageCode = "DE";
            }
            else if (Locale.getDefault().getLanguage().compareToIgnoreCase(Locale.JAPANESE.getLanguage()) == 0)
            {
            	sUserPrefLanguageCode = "JP";
            }
            else if(Locale.getDefault().getLanguage().compareToIgnoreCase("es") == 0)
        	{
            	sUserPrefLanguageCode = "ES";
            }
            else if(Locale.getDefault().getLanguage().compareToIgnoreCase("ca") == 0)
            {
                sUserPrefLanguageCode = "ES";
            }
            else if(Locale.getDefault().getLanguage().compareToIgnoreCase("pt") == 0
                    && Locale.getDefault().getCountry().compareToIgnoreCase("BR") == 0)
            {
                sUserPrefLanguageCode = "PT-BR";
            }

    		Log.i("MainRenderer", "onDrawFrame() sUserPrefLanguageCode: "+sUserPrefLanguageCode + " .... device language: " + Locale.getDefault().getLanguage());

    		// Language and country are sent before nativeInit, so the engine has them during
    		// initialisation.
    		nativeSendLanguageCode(sUserPrefLanguageCode);
    		nativeSendCountryCode(sUserPrefCountryCode);

			Log.i("path: --- ","apkFilePath = "+apkFilePath);

			//Get width and height
			if(-1 == width || -1 == height)
            {
     			//use java only approx surface dimensions and set it
     			width = (int) d.getWidth();
     			height = (int) d.getHeight();
	     }

			// The width and height come from onSurfaceChanged, or from the display size when the
			// surface size is still -1.
			nativeInit(apkFilePath, width, height);

			Log.i("path: --- ","apkFilePath = "+apkFilePath);
			// Set only after nativeInit returns, so the next frame takes the render branch and
			// lifecycle calls start reaching native code.
			m_bNativeRunning = true;

			mGlSurfaceView.requestRender();

			Log.i("path: --- ","apkFilePath = "+apkFilePath);		
        }
	}

	//Used for pausing the game when focus is lost.(ex:phone call, etc...)
	public void onPause()
    {
        // Pausing before native init is a no-op apart from the log. The input box is hidden on
        // pause only for the one market type checked here.
        if( m_bNativeRunning)
        {
            nativePause();
            if(BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_BELMENEX )
                JHideInputBox();
        }

		Log.i("mainRenderer","onPause()");
    }
	
	public void onResume()
    {
		// Returns early so the non-native log line is written only when the engine has not
		// started.
		if( m_bNativeRunning)
        {
			Log.i("mainRenderer","onResume() native");
			nativeResume();
			return;
		}

		Log.i("mainRenderer","onResume()");
    }

    /**
     * bFromNative true means the native side is already closing, so the running flag is cleared
     * first and nativeDestroy is skipped. Otherwise native code is told to destroy, the activity
     * is finished if it is not already finishing, and System.exit(0) ends the process.
     */
    public void appDestroy(boolean bFromNative)
	{
		Log.i("mainRenderer","appDestroy() " + bFromNative);

		if( bFromNative)
			m_bNativeRunning = false;

		if ( m_bNativeRunning )
		{
			nativeDestroy();
		}
		else
		{
			// should be closed from native - one time flag
			Log.i("mainRenderer","closed from native (clean)");
		}

        if(!m_MainObject.isFinishing())
        {
        	m_MainObject.finish();
        	Log.i("mainRenderer","Activity finish request");
        }
        System.exit(0);
		
		Log.i("mainRenderer","appDestroy()");
		
		appClosed = true;
	}

    /**
     * These two wrappers give callers an instance method for the local notification pause and
     * resume hooks.
     */
    public void executeLocalNotifPause()
    {
    	nativeExecuteLocalNotifPause();
    }

    public void executeLocalNotifResume()
    {
    	nativeExecuteLocalNotifResume();
    }

    /**
     * These native methods are bound through JNI by package, class and method name, so renaming
     * any of them, this class or the package breaks linking at call time.
     */
    public native void nativeExecuteLocalNotifPause();
    public native boolean nativeValidateInputEntry(String s);
    public native void nativeHideInputEntry();
    public native void nativeTouchEvent(int touchMode, int fingerID, float xPos, float yPos);
    public native void nativeKeyPressed(int keyCode);
    public native void nativeKeyReleased(int keyCode);
    public native void nativeKeyEventsSend(int size, int[]keys, int[]states);
    
    public native void nativeTrackballEvent(boolean PushButtonDown, float xValue, float yValue);
    public native void nativeKeyboardText(int keyCode, int metaState, boolean bIsPress);
    public native void nativeSetGameShouldShutDown();

    public native void nativeSendJsonProperties(String jsonProperties);
    
    public native void nativeExecuteLocalNotifResume();
    public native void nativePause();
    public native void nativeResume();

    public native void nativeAccelerometerEvent(float ax, float ay, float az);

    public native void nativeOnSoundCompletion(String s);
    public native void nativeSendLanguageCode(String s);
 	public native void nativeSendCountryCode(String s);

    public native String nativeGetText(String s);

    public native void nativeResize(int w, int h);
    public native void nativeInitRenderer(int w, int h);
    public native void nativeRefreshRenderer();
    public native void nativeRender();

    public native void nativeInit(String apkFilePath , int width , int height);
     public native void nativeRateAppNever();

     public native void nativeRateAppLater();
     
     public native void nativeRateAppNow();

    public native void nativeDestroy();
    
    public native void nativeSetVelocity(float xSpeed, float ySpeed) ;
    public native void nativeSetPMTMsaSyncingFlag();

    public native int nativeGetTournamentTimeReminder();

    /**
     * The InputMethodSession callbacks below are required by the interface, and this renderer
     * deliberately ignores them.
     */
    @Override
    public void appPrivateCommand(String action, Bundle data) 
    {
    	//Do nothing
    }

    @Override
    public void dispatchGenericMotionEvent(int seq, MotionEvent event, EventCallback callback) 
    {
    	//Do nothing
    }

    @Override
    public void dispatchKeyEvent(int seq, KeyEvent event, EventCallback callback) 
    {
    	//Do nothing
    }

    @Override
    public void dispatchTrackballEvent(int seq, MotionEvent event, EventCallback callback) 
    {
    	//Do nothing
    }

    @Override
    public void displayCompletions(CompletionInfo[] completions) 
    {
    	//Do nothing
    }

    @Override
    public void finishInput() 
    {
    	//Do nothing
    }
	
    @Override
    public void updateCursor(Rect newCursor) 
    {
    	//Do nothing
    }

    @Override
    public void updateExtractedText(int token, ExtractedText text) 
    {
    	//Do nothing
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart,int newSelEnd, int candidatesStart, int candidatesEnd) 
    {
    	//Do nothing
    }

    @Override
    public void viewClicked(boolean focusChanged) 
    {
    	//Do nothing
    }

    @Override
    public void updateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) 
    {
    	//Do nothing
    }


    public void removeImeSurface()
    {
    }

    /**
     * Forwards only requests that carry show flags. For example, toggleSoftInput(0, 1) does
     * nothing, so this method can never be used just to hide the keyboard.
     */
    @Override
    public void toggleSoftInput(int showFlags, int hideFlags) 
    {
    	if (showFlags != 0)
    	{
    		m_MainObject.mApplicationInputManager.toggleSoftInput(showFlags, hideFlags);
    	}
    }

    TextWatcher textListener;
	
	 /**
	  * Acts only on a change of state. Showing brings the text view forward, asks the IME to show,
	  * and toggles with 2, the value of InputMethodManager.SHOW_FORCED. Hiding injects a BACK key
	  * through Instrumentation when the IME is active; sendKeyDownUpSync must not run on the UI
	  * thread. keyboardShown is set to false even when the IME is not active.
	  */
	 public void JShowHideKeyboard(boolean show)
    {
		Log.d("NamcoWorks", "ShowHideKeyboard #1");

		if ( show != keyboardShown )
		{
			if (show)
			{
				m_MainObject.rl.bringChildToFront(m_MainObject.mApplicationTextView);
				m_MainObject.mApplicationInputManager.showSoftInputFromInputMethod(m_MainObject.mApplicationEditText.getApplicationWindowToken(), 2);
				
				toggleSoftInput(2, 0);
				keyboardShown = true;
			}
			else
			{
				if (m_MainObject.mApplicationInputManager.isActive())
				{
					//Lets just close the keyboard here like this
					Instrumentation instrumentation = new Instrumentation();
					instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				}
				keyboardShown = false;
			}
		}
	}


    /**
     * The work is wrapped in a Runnable because views may only be changed on the UI thread. The
     * input box is the activity's m_editText0, which becomes the current m_editText and is
     * positioned in pixels at iX, iY with size iW by iH.
     */
    public void JShowInputBox(int iMaxLength, int iCaller, int iSetText, final int iX, final int iY, final int iW, final int iH, final String sStartText, final String sStartHintText)
    {
        final int len = iMaxLength;
        
		Runnable showInputBox = new Runnable()
		{
	         public void run()
	         {
	        	// Limits the field to len characters; for example, with iMaxLength 12 a thirteenth
	        	// character is refused.
	        	InputFilter.LengthFilter iFilter = new InputFilter.LengthFilter(len);
	             
	        	// only letters, digits, '-' and '_' are accepted
	        	InputFilter lFilter = new InputFilter() {

			        @Override
			        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
			        	
			        	// Returning "" drops the whole inserted chunk, and returning null accepts
			        	// it unchanged. For example, pasting "a-b_1" is kept, while pasting "ab c"
			        	// is rejected entirely because of the space.
			        	for (int i = start; i < end; i++) {
			            	if ((src.charAt(i) >= 'a' && src.charAt(i) <= 'z') ||
			            		(src.charAt(i) >= 'A' && src.charAt(i) <= 'Z') ||
			            		(src.charAt(i) >= '0' && src.charAt(i) <= '9') ||
			            		(src.charAt(i) == '-') || 
			            		(src.charAt(i) == '_'))
			            	{
			            		continue;
			            	}
			            	else return "";
			            }
			        	return null;
			        }};
			        
		        	   // set editText
		        	   m_MainObject.m_editText = m_MainObject.m_editText0;
		        	   
		               // Setting the filter array replaces any filters left from an earlier call;
		               // both the length and the character rules apply.
		               m_MainObject.m_editText0.setFilters(new InputFilter[] { iFilter , lFilter });
		               m_MainObject.m_editText0.setSingleLine();
		               // A start text takes priority, and the hint is used only when there is no
		               // start text; otherwise the field is cleared so text from an earlier call
		               // does not show.
		               if (sStartText != null && sStartText != "" && sStartText.length() > 0)
		               {
		            	   m_MainObject.m_editText0.setText(sStartText);
		               }
		               else if (sStartHintText != null && sStartHintText != "" && sStartHintText.length() > 0)
		               {
		            	   m_MainObject.m_editText0.setText("");
		            	   m_MainObject.m_editText0.setHint(sStartHintText);
		               }
		               else
		               {
		            	   m_MainObject.m_editText0.setText("");
		               }
		               ((RelativeLayout.LayoutParams) m_MainObject.m_editText0.getLayoutParams()).leftMargin = iX;
		               ((RelativeLayout.LayoutParams) m_MainObject.m_editText0.getLayoutParams()).topMargin = iY;
		               ((RelativeLayout.LayoutParams) m_MainObject.m_editText0.getLayoutParams()).width = iW;
		               ((RelativeLayout.LayoutParams) m_MainObject.m_editText0.getLayoutParams()).height = iH;
		               // Both the parent and the field are asked to lay out again so the new
		               // margins and size take effect.
		               m_MainObject.rl.requestLayout();
		               m_MainObject.m_editText0.requestLayout();
		               m_MainObject.m_editText0.setVisibility(View.VISIBLE);
		               m_MainObject.m_editText0.requestFocus();
		               
		               m_MainObject.mApplicationInputManager.toggleSoftInput(2, 0);
		               
 					   // Any editor action, such as Done or Enter, sends the current text to
 					   // native code. Returning false leaves the default IME handling in place.
 					   m_MainObject.m_editText0.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		               {
		                   public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
		                   {
		                	   nativeValidateInputEntry(m_MainObject.m_editText0.getText().toString());	   
		                	   return false;
		                   }
		                });

 					   // BACK goes through JHideInputBox, which also toggles the keyboard.
 					   // Controller B hides the field only while it is shown and does not touch
 					   // the keyboard. Returning false lets the key event continue to other
 					   // handlers.
 					   m_MainObject.m_editText0.setOnKeyListener(new View.OnKeyListener() {
		            	public boolean onKey(View v, int keyCode, KeyEvent event) {

		            		if (keyCode == KeyEvent.KEYCODE_BACK) { // hide on hw back key
		            			JHideInputBox();
		            		} else if (keyCode == KeyEvent.KEYCODE_BUTTON_B && m_MainObject.m_editText0.isShown()) { // hide if the controller B button is pressed
		                		m_MainObject.m_editText0.setVisibility(View.GONE);
			                    nativeHideInputEntry();
		            		}
		            		return false;
		            	}
		            	});
	         }
	     };
	   m_MainObject.runOnUiThread(showInputBox);
    }
    
    /**
     * The visibility check makes repeated calls harmless. Because the keyboard is toggled rather
     * than hidden, this relies on the keyboard currently being up.
     */
    public void JHideInputBox()
    {
		Runnable hideInputBox = new Runnable()
		{
	         public void run()
	         {
	        	
	        		 if(m_MainObject.m_editText0.isShown()){
	        		 	m_MainObject.m_editText0.setVisibility(View.GONE);
	        		 	m_MainObject.mApplicationInputManager.toggleSoftInput(2, 0);
	        		 	nativeHideInputEntry();
	        		 }
	         }
	     };
    	 // Any Throwable raised while posting to the UI thread is printed and swallowed, so the
    	 // caller never sees a failure.
    	 try {
    		 m_MainObject.runOnUiThread(hideInputBox);
    	    
    	 } catch (Throwable e) {
    		 e.printStackTrace();
    		 
    	 }
    }
    
	 /**
	  * Vibrates for vibDuration milliseconds; the VIBRATE permission is required for this call.
	  */
	 public void JSetVibrate(int vibDuration)
	   {
		   	Vibrator v = (Vibrator) m_MainObject.getSystemService(Context.VIBRATOR_SERVICE);
		   	v.vibrate((long) vibDuration);
	   }

    /**
     * Removes every occurrence of "assets/", not just a leading one. For example,
     * "assets/sfx/a.ogg" becomes "sfx/a.ogg". The pattern contains no regex metacharacters, so
     * replaceAll matches it literally.
     */
    public String GetPath(String s)
    {
		String sAddrs = (String) s;
		if(sAddrs.contains("assets/"))
            sAddrs = sAddrs.replaceAll ("assets/","");
        return sAddrs;
    }

	 //----------Audio: not handled on the Java side----------
    public boolean JLoadAudio(String sFileName)
    {
    	// Always reports success, and the play, stop and volume methods below are empty.
    	return true;
    }

    public void JPlayAudio(String sFileName, boolean bLooping)
    {

    }

    public void JStopAudio(String sFileName)
    {

    }

    public void JPauseAudio(String sFileName)
    {

    }

    public void JResumeAudio(String sFileName)
    {

    }

    public void JReleaseAudio(String sFileName)
    {

    }

    public void JSetNbOfSounds(int iNbOfSounds)
    {

    }

    public void JSetAudioPosition(String sFileName, long lPosition)
    {

    }

    public void JSetAndApplyVolume(String sFileName, int iVolume)
    {

    }

	 //----------Controller relations----------
    public boolean isControllerConnected(int deviceId)
    {
    	// The controller and network queries are direct pass-throughs to the static managers.
    	return(NwControllerManager.isControllerConnected(deviceId));
    }
    
    public boolean isAnyControllerConnected()
    {
    	return(NwControllerManager.isAnyControllerConnected());
    }
    
    public void forceSendControllerStateChanged()
    {
    	NwControllerManager.forceSendControllerStateChanged();
    }
    
    //---------------------------------------
    
    public boolean getNetworkCurrentStatus()
    {
    	return NetworkObserver.getNetworkCurrentStatus();
    }
    
	public boolean isAmazonJanus() 
    {
		// This is a build-time constant, with no runtime check of the device.
		return BuildConfig.m_bAddJanus;
	}
	
	public int getHourOfDay()
	{
		// Returns the hour from 0 to 23 in the default time zone, taken from a fresh Calendar on
		// each call.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinutes()
	{
		return Calendar.getInstance().get(Calendar.MINUTE);
	}


	public static void LaunchLink(final String browserURL) {

		// Posted to the main handler so the activity is started from that thread; NEW_TASK is
		// added to the intent.
		main.mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserURL));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_MainObject.startActivity(browserIntent);
			}
		});
	}
	
	public void PromptRateMe(final String caption, final String title, final String text1, final String btn1, final String btn3)
	{
			// Builds the dialog on the main handler's thread. text1 rates now and opens
			// BuildConfig.m_marketUrl followed by the package name, btn1 means later, and btn3
			// means never. Each choice is reported to native code before the dialog closes.
			main.mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_MainObject);
			        
			        alertDialogBuilder.setMessage(caption);

			        alertDialogBuilder.setPositiveButton(text1, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	nativeRateAppNow();
			             	m_MainObject.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.m_marketUrl + main.PACKAGE_NAME)));
			            }
			        });
			        
			        alertDialogBuilder.setNeutralButton(btn1, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	nativeRateAppLater();
			            	dialog.dismiss();
			            }
			        });

			        alertDialogBuilder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	nativeRateAppNever();
			            	dialog.dismiss();
			            }
			        });

			        AlertDialog alertDialog = alertDialogBuilder.create();
			        
			        alertDialog.show();
				}
			});
	}        	 

	 //------------------------------Utils for Android---------------------------------------------
	    public static void DoEmailLaunch(final String emailAddrs,final String emailSubject)
	    {
			// Wraps an ACTION_SEND text intent, addressed to one recipient with a subject, in a
			// chooser so the user picks the mail app.
			main.mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
			        String[] TO = {emailAddrs};
			        Intent emailIntent = new Intent(Intent.ACTION_SEND);
			    	emailIntent.setType("text/plain");
			    	emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
			    	emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailSubject);
                    m_MainObject.startActivity(Intent.createChooser(emailIntent, "Send mail ..."));
				}
			});


	    }

	    public static void DoPhoneCallLaunch(final String phoneNumber)
	    {
			main.mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("NamcoWorks", "DoPhoneCallLaunch: phoneNumber: "+phoneNumber );
					Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
					// A "+" is prefixed to the number, so callers pass it without one. ACTION_CALL
					// dials directly and needs CALL_PHONE, which CanDoPhoneCallJava checks.
					phoneCallIntent.setData(Uri.parse("tel:+"+phoneNumber));
					m_MainObject.startActivity(phoneCallIntent);
				}
			});
	    }
	    
	    public static boolean CanDoPhoneCallJava()
	    {
    		// Returns true only when both CALL_PHONE and READ_PHONE_STATE are granted and the
    		// device reports a phone type other than NONE. Each missing permission is logged and
    		// the method returns false.
    		boolean bReturn = false;
    		if (m_MainObject.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
    		{
    			Log.w("NamcoWorks", "CanDoPhoneCallJava: Application needs android.permission.CALL_PHONE to use the phone.");
    		}
    		else if (m_MainObject.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
    		{
    			Log.w("NamcoWorks", "CanDoPhoneCallJava: Application needs android.permission.READ_PHONE_STATE to use the phone.");
    		}
    		else
    		{
    	    	TelephonyManager telephonyManager = (TelephonyManager) m_MainObject.getSystemService(Context.TELEPHONY_SERVICE);
    	    	
    	    	bReturn = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    		}
    		
    		return bReturn;
	    }	
	    
	    public static String GetBuildVersion()
	    {
	    	final PackageManager packageManager = m_MainObject.getPackageManager();
	        try 
	        {
        		// Only versionName is returned. A missing package throws a RuntimeException
        		// instead of returning a default.
        		String strVersionName = packageManager.getPackageInfo(m_MainObject.getPackageName(), 0).versionName;
	        	int    iVersionCode   = packageManager.getPackageInfo(m_MainObject.getPackageName(), 0).versionCode;
	            return strVersionName;
	        }
	        catch (final PackageManager.NameNotFoundException e) 
	        {
	        	e.printStackTrace();
	            throw new RuntimeException("Unable to locate package version name, aborting...");
	        }
	    }
	    	    
	    public static String JGetDeviceName() 
	    {
	        String manufacturer = Build.MANUFACTURER;
	        String model = Build.MODEL;
	        // Avoids repeating the maker. For example, manufacturer "Foo" with model "Foo X1"
	        // gives "Foo X1", and model "X1" gives "Foo X1".
	        if (model.startsWith(manufacturer)) {
	            return model;
	        } else {
	            return manufacturer + " " + model;
	        }
	    }
	    
	    /**
	     * @return The UDID as a string
	     */	    
	    public static String GetUDID() 
	    {
		   // ANDROID_ID is returned as-is when m_bUseUniqueUDID is off, and otherwise is one input
		   // to the hash below.
		   String androidId = Settings.Secure.getString( m_MainObject.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); //using android_id

		   if(BuildConfig.m_bUseUniqueUDID)
		   {
			   String telephonyDeviceId = "";

			   // The telephony device id is included only with both phone permissions granted and
			   // the telephony feature present; otherwise it stays empty.
			   if (m_MainObject.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
					   && m_MainObject.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				   if (m_MainObject.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					   TelephonyManager telephonyManager = (TelephonyManager) m_MainObject.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					   telephonyDeviceId = telephonyManager.getDeviceId();
				   }
			   }

			   // Each Build field contributes the last digit of its length. For example, a BOARD
			   // of 12 characters gives "2". With the literal "35" prefix, the result is always 15
			   // digits long.
			   String BoardDevLenghtModulo = "" + (Build.BOARD.length() % 10);
			   String BrandDevLenghtModulo = "" + (Build.BRAND.length() % 10);
			   String CpuAbiDevLenghtModulo = "" + (Build.CPU_ABI.length() % 10);
			   String DeviceDevLenghtModulo = "" + (Build.DEVICE.length() % 10);
			   String DisplayDevLenghtModulo = "" + (Build.DISPLAY.length() % 10);
			   String HostDevLenghtModulo = "" + (Build.HOST.length() % 10);
			   String IdDevLenghtModulo = "" + (Build.ID.length() % 10);
			   String ManufacturerDevLenghtModulo = "" + (Build.MANUFACTURER.length() % 10);
			   String ModelDevLenghtModulo = "" + (Build.MODEL.length() % 10);
			   String ProductDevLenghtModulo = "" + (Build.PRODUCT.length() % 10);
			   String TagsDevLenghtModulo = "" + (Build.TAGS.length() % 10);
			   String TypeDevLenghtModulo = "" + (Build.TYPE.length() % 10);
			   String UserDevLenghtModulo = "" + (Build.USER.length() % 10);


			   String device13DigitsUniqueId = "35" +
					   BoardDevLenghtModulo +
					   BrandDevLenghtModulo +
					   CpuAbiDevLenghtModulo +
					   DeviceDevLenghtModulo +
					   DisplayDevLenghtModulo +
					   HostDevLenghtModulo +
					   IdDevLenghtModulo +
					   ManufacturerDevLenghtModulo +
					   ModelDevLenghtModulo +
					   ProductDevLenghtModulo +
					   TagsDevLenghtModulo +
					   TypeDevLenghtModulo +
					   UserDevLenghtModulo;

			   String wifiMac = "";

			   String btMac = "";

		   //We do a check every time to avoid errors
		   if (m_MainObject.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			   WifiManager manager = (WifiManager) m_MainObject.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			   WifiInfo info = manager.getConnectionInfo();
			   wifiMac = info.getMacAddress();
		   }

		   if (m_MainObject.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
			   if (m_MainObject.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
				   btMac = BluetoothAdapter.getDefaultAdapter().getAddress();
			   }
		   }

			   //Lets generateour own unique ID
			   androidId = telephonyDeviceId + device13DigitsUniqueId + androidId + wifiMac + btMac;

			   MessageDigest md;
			   md = null;
			   try {
				   md = MessageDigest.getInstance("MD5");
			   } catch (NoSuchAlgorithmException e) {
				   e.printStackTrace();
			   }


			   md.update(androidId.getBytes(), 0, androidId.length());
			   byte[] u = md.digest();

			   //Convert it to hex string
			   String UUID = new String();
			   // Each byte is masked to 0 to 255 and padded to two hex digits. For example, 0x0A
			   // becomes "0a", so the 16-byte MD5 gives 32 characters before upper-casing.
			   for (int i = 0; i < u.length; i++) {
				   int b = u[i] & 0xFF;
				   if (b <= 0xF) UUID += "0";
				   UUID += Integer.toHexString(b);

			   }

			   UUID = UUID.toUpperCase();
			   Log.i("mainRenderer", "GetUDID() - Unique generated -> " + UUID);
			   return UUID;
		   }
		   else
		   {
			   Log.i("mainRenderer","GetUDID() - Secure.ANDROID_ID -> " + androidId);

			   return androidId;
		   }
	    }
	    
	    public static String GetAppPackageName()
	    {
	    	return (m_MainObject.getPackageName());
	    }
	    
	    public static void JGoToMarketGamePage()
	    {
		    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		    marketIntent.setData(Uri.parse("market://details?id=" + GetAppPackageName()));
	        m_MainObject.startActivity(marketIntent);
	    }
	
	    public static String JGetInternalPath()
	    {
	    	return(main.sInternalDirectory);
	    }
	    
	    public static void JInitMsaLib(String msaHost, String msaGameCode, String msaApiKey)
	    {
	        // Forwards the host, game code and API key unchanged.
	        MSALibManager.Init(msaHost, msaGameCode, msaApiKey);
	    }
	    
	    /**
	     * Create a folder
	     * @param dirPath destination directiory
	     * @param dirName Name of the folder
	     * @return true if folder is created
	     */
	    public static boolean JCreateFolder(String dirPath, String dirName)
	    {
	       File dir = new File(dirPath + "/" + dirName);

	       // Returns false when the folder already exists; otherwise mkdirs creates any missing
	       // parent folders too and reports whether creation succeeded.
	       if(!dir.exists())
	          return dir.mkdirs();

	       return false;
	    }    

		@SuppressLint("NewApi")
		public static int JGetOrientation()
		{
			// Portrait is also the result when the configuration reports neither landscape nor
			// portrait.
			int iOrientation = PHONE_ORIENTATION_PORTRAIT;
			switch (m_MainObject.getResources().getConfiguration().orientation) 
			{
			case Configuration.ORIENTATION_LANDSCAPE:
			{
				// On API 8 and older, the rotation is not read, so only the plain landscape or
				// portrait code is returned.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) 
				{
					//"Landscape orientation is set on the phone.";
					iOrientation = PHONE_ORIENTATION_LANDSCAPE;
				}
				else
				{
					// In landscape, rotation 0 or 90 gives LANDSCAPE (2) and anything else gives
					// REVERSE_LANDSCAPE (3).
					int  rotation = m_MainObject.getWindowManager().getDefaultDisplay().getRotation();  
					
					//"Landscape orientation is set on the phone.";
					if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0)
						iOrientation = PHONE_ORIENTATION_LANDSCAPE;
					else
						iOrientation = PHONE_ORIENTATION_REVERSE_LANDSCAPE;	
				}
				
				break;
			}
			case  Configuration.ORIENTATION_PORTRAIT: 
			{
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) 
				{
					//"Portrait orientation is set on the phone."
					iOrientation = PHONE_ORIENTATION_PORTRAIT;
				}
				else
				{
					// In portrait, rotation 90 or 180 gives REVERSE_PORTRAIT (1) and anything else
					// gives PORTRAIT (0). For example, a portrait configuration at rotation 180
					// returns 1.
					int  rotation = m_MainObject.getWindowManager().getDefaultDisplay().getRotation();  
					
					//"Portrait orientation is set on the phone."
					if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
						iOrientation = PHONE_ORIENTATION_REVERSE_PORTRAIT;		
					else
						iOrientation = PHONE_ORIENTATION_PORTRAIT;
				}
			}
				break;
			}
			
			
			return iOrientation;
		}
		
		public static void LockScreenRotation(Activity act)
		{
			int screenOrientation = act.getResources().getConfiguration().orientation;
			act.getWindowManager().getDefaultDisplay().getOrientation(); 
		
			if(BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_AMAZON)
			{
				if ( Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT") )
				{
					//Amazon Kindle Fire
				}
			}
		
			if(main.m_bNaturalOrientationLandscape)
			{
			}
		}

		public static void JSetCanRotate(boolean bCanRotate)
		{
			Log.d("main", "!!!!!!!!!!!!!!!!!!!JSetCanRotate     "+bCanRotate);
			// Only a false argument calls LockScreenRotation with the stored activity; true does
			// nothing here.
			if(bCanRotate == false)
			{
				LockScreenRotation(m_MainObject);
			}
		}

		public static void ExitApplication()
		{
			// Only finishes the activity; unlike appDestroy, it neither destroys native state nor
			// exits the process.
			m_MainObject.finish();
		}

	private void sendJsonPropertiesToNativeCode(main mainObject) {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mainObject.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Obtener el DPI como densityDpi
			int densityDpi = displayMetrics.densityDpi;
			String timeZoneName = TimeZone.getDefault().getID();

			// Produces a string such as {"dpi":420,"tz":"UTC"}, built from the density bucket in
			// dpi and the default time zone ID.
			JSONObject properties = new JSONObject();
			properties.put("dpi", densityDpi);
			properties.put("tz", timeZoneName);
			
			String propsString = properties.toString();
			
			nativeSendJsonProperties(propsString);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isDeviceRooted() {
		// get from build info
		String buildTags = android.os.Build.TAGS;
		// Runs three checks in order and returns true on the first match: release tags, a fixed
		// list of file paths, then running which for su.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		// check if Superuser.apk or a su binary is present
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		// try locating su with which
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Any output line from which counts as found. Any Throwable, such as a missing which
			// binary, yields false, and the finally block always destroys the child process.
			return in.readLine() != null;
		} catch (Throwable e) {
			return false;
		} finally {
			if (process != null)
				process.destroy();
		}
	}

	public String isAppInstalledFromPlayStore()
	{
		// Returns the installer's package name, or the string "NULL" when there is no activity, no
		// package manager, or no recorded installer. Callers therefore compare against "NULL"
		// rather than checking for null.
		if(m_MainObject == null)
		{
			Log.e( "mainRenderer", "Null main activity! Cannot check the source of the download");
			return "NULL";
		}
		final PackageManager pm = m_MainObject.getPackageManager();
		if(pm == null)
		{
			Log.e( "mainRenderer", "Null package manager! Cannot check the source of the download");
			return "NULL";
		}

		String installer = pm.getInstallerPackageName(m_MainObject.getPackageName());

		return installer != null ? installer : "NULL";
	}

}
