/*
 * Checks that NotificationUtil.showOKDialog shows the given message in a dialog, and that pressing
 * its neutral button finishes the Activity when the last argument is true.
 */
package com.zenlelor.util.notification;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
	@Test
	public void okDialogShowsTextAndFinishesActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationUtil.showOKDialog(activity, -1, "Title", "Hello there", true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hello there", ((TextView) org.robolectric.Shadows.shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs the work posted by the click before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
