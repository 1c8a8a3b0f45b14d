package com.zenlelor.nusdk.pushnotification;

import android.app.Activity;
import android.os.Bundle;

import com.zenlelor.nusdk.core.NuCore;

/** Shows a push message as a dialog over a see-through activity; the dialog's buttons finish it. */
public class NotificationActivityDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// MAIN_ICON is used only once the core config has been loaded; before that, -1 is passed
		// as the icon.
		int icon = NuCore.getConfigInfo() != null ? NuCore.getConfigInfo().MAIN_ICON : -1;
		NotificationMessage.showDialog(this, icon, b.getString(PushLauncherUtils.INTENT_MESSAGE_TITLE),
				b.getString(PushLauncherUtils.INTENT_MESSAGE_BODY), b.getInt(PushLauncherUtils.INTENT_MESSAGE_ACTION_NBUTTONS));
	}
}
