package com.zenlelor.iap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Empty placeholder activity.
 */
public class EmptyActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Left blank intentionally
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    // Left blank intentionally
    return false;
    }

}
