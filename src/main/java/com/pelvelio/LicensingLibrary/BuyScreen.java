/*
 * Shows the buyscreen layout and runs a delayed one-shot task while the screen is in front. Each
 * onResume cancels any pending timer and schedules a fresh GoogleBuyRetryTask for five seconds
 * later, and onPause or onStop cancels it. Pausing also finishes the activity, so the screen
 * closes as soon as it leaves the foreground.
 */
package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenlelor.drm.R;

import java.util.Timer;
import java.util.TimerTask;

public class BuyScreen extends Activity
{
    private TimerTask pendingTask;
    private Timer delayTimer;

    public static boolean isBuyScreenActive = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyscreen);

        pendingTask = new GoogleBuyTask(this);
        delayTimer = new Timer();
        try
        {
            // Timer.schedule throws if the timer or task was already cancelled or scheduled; the
            // exception is swallowed, so the screen stays up with no task pending.
            delayTimer.schedule(pendingTask, 5000);
        }
        catch( Exception e )
        {
            //Do Nothing
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume also follows onCreate, so this cancels the task scheduled there. A new Timer is
        // built next because a cancelled Timer refuses further schedules.
        if(delayTimer != null)
            delayTimer.cancel();

        pendingTask = new GoogleBuyRetryTask(this);
        delayTimer = new Timer();
        try
        {
            delayTimer.schedule(pendingTask, 5000);
        }
        catch( Exception e )
        {
            //Do Nothing
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(delayTimer != null)
            delayTimer.cancel();

        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Every key reports as handled, so keys other than back are not passed on to the system.
        return true;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancelling an already cancelled Timer has no effect, so stopping after a pause is
        // harmless.
        if(delayTimer != null)
            delayTimer.cancel();
    }
}
