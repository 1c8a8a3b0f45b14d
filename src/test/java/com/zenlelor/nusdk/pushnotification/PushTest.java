/*
 * Robolectric tests for the C2DM push client. Each test starts a NuServer, sets the device
 * ANDROID_ID to dev1, brings up NuCore with the launcher icon, waits for its init and then
 * initialises the C2DM receiver. The c2dm helper plays C2DM: it broadcasts an intent to the app
 * and then runs, by hand, the PushNotificationReceiver service the broadcast started. The tests
 * cover registration and unregistration with their enable and disable calls to /push, opt-in and
 * opt-out, the three message types, the View button's /event report, message parsing and
 * localising, and the retry alarm.
 */
package com.zenlelor.nusdk.pushnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.zenlelor.namcoworks.R;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Prefix of the C2DM intent actions; REGISTER, UNREGISTER, REGISTRATION and RECEIVE are
	 * appended to it.
	 */
	static final String C2DM = "com.google.android.c2dm.intent.";
	NuServer server;
	Activity activity;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = new NuServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = activity.getApplication();
		// The session cookie checked in optInAndOutReachPushService is NuServer.sessionFor of this
		// id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		server.startCore(activity, "/sdr", R.drawable.ic_launcher, null);
		// Polls up to 200 times at 50 ms, about 10 seconds, for NuCore's init; if it never
		// succeeds, the loop just ends and setup goes on.
		for (int i = 0; i < 200 && !NuCore.isInitSuccessfull(); i++) Thread.sleep(50);
		AbstractC2DMPushNotificationReceiver.init(activity);
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	/** Stands in for C2DM: broadcasts its intent to the app, then runs the service the receiver starts. */
	void c2dm(Intent intent) {
		// setPackage limits the broadcast to this app, and idling the main looper delivers it, so
		// the receiver has started its service before getNextStartedService is read.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records started services, so the service is built from that intent and
		// handleIntent is called directly on this thread.
		Robolectric.buildIntentService(PushNotificationReceiver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	void receive(String json) {
		// Wraps the message JSON in a RECEIVE intent under the testdata extra.
		c2dm(new Intent(C2DM + "RECEIVE").putExtra("testdata", json));
	}

	/**
	 * Waits up to 100 times at 50 ms for a started service, taking the next one recorded; returns
	 * null if none was started by then.
	 */
	Intent startedService() throws Exception {
		Intent i = null;
		for (int n = 0; n < 100 && (i = shadowOf(app).getNextStartedService()) == null; n++) Thread.sleep(50);
		return i;
	}

	@Test
	public void registerStoresIdAndEnablesUnregisterClearsAndDisables() throws Exception {
		// register must send a REGISTER service intent to the package asserted below, carrying the
		// sender id. The REGISTRATION reply with reg-1 must store that id and send action=enable
		// with DevToken reg-1, which the server records as opted in.
		AbstractC2DMPushNotificationReceiver.changePushSenderID("sender@test");
		AbstractC2DMPushNotificationReceiver.register(activity);
		Intent reg = startedService();
		assertEquals(C2DM + "REGISTER", reg.getAction());
		assertEquals("com.google.android.gsf", reg.getPackage());
		assertEquals("sender@test", reg.getStringExtra("sender"));

		c2dm(new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", C2DMessaging.getRegistrationId(app));
		assertEquals("reg-1", server.await("/push", "action", "enable").params.get("DevToken"));
		assertEquals(Boolean.TRUE, server.pushOptIn.get("reg-1"));

		// Unregistering clears the stored id to the empty string, yet the disable call still
		// carries reg-1, and bEnablePush ends false.
		AbstractC2DMPushNotificationReceiver.unregister(activity);
		assertEquals(C2DM + "UNREGISTER", startedService().getAction());
		c2dm(new Intent(C2DM + "REGISTRATION").putExtra("unregistered", "true"));
		assertEquals("", C2DMessaging.getRegistrationId(app));
		assertEquals("reg-1", server.await("/push", "action", "disable").params.get("DevToken"));
		assertFalse(AbstractC2DMPushNotificationReceiver.bEnablePush);
	}

	@Test
	public void optInAndOutReachPushService() throws Exception {
		// With a stored token, enablePush(false) must reach /push as a signed GET carrying the
		// game key, the token and the dev1 session cookie, and the server records the token as
		// opted out; enablePush(true) turns it back to true.
		C2DMessaging.setRegistrationId(app, "tok");
		PushNotificationReceiver.enablePush(false);
		NuServer.Req req = server.await("/push", "action", "disable");
		assertEquals("GET", req.method);
		assertEquals(server.gameKey, req.key);
		assertTrue(req.sigOk);
		assertEquals("tok", req.params.get("DevToken"));
		assertEquals("UNITE_SESSID_42=" + NuServer.sessionFor("dev1"), req.cookie);
		assertEquals(Boolean.FALSE, server.pushOptIn.get("tok"));
		PushNotificationReceiver.enablePush(true);
		assertEquals(Boolean.TRUE, server.pushOptIn.get("tok"));
	}

	@Test
	public void messagesShowAsDialogToastAndStatusBar() throws Exception {
		// A type 0 message with an alert object starts NotificationActivityDialog with the
		// object's title and body and keeps campaign_id 7. The positive button reads View, not the
		// action-loc-key Go.
		receive("{\"aps\":{\"alert\":{\"title\":\"Sale\",\"body\":\"Half price\",\"action-loc-key\":\"Go\"},\"campaign_id\":\"7\",\"type\":\"0\"}}");
		Intent dlg = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationActivityDialog.class.getName(), dlg.getComponent().getClassName());
		assertEquals(7, AbstractC2DMPushNotificationReceiver.getCampaignId());
		Robolectric.buildActivity(NotificationActivityDialog.class, dlg).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sale", shadowOf(dialog).getTitle().toString());
		assertEquals("Half price", ((TextView) shadowOf(dialog).getView()).getText().toString());
		assertEquals("View", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Type 1 shows a toast of the title and alert joined by a newline; type 2 posts
		// notification id 1 with the ticker text New message.
		receive("{\"aps\":{\"alert\":\"Hi\",\"title\":\"News\",\"type\":\"1\"}}");
		assertEquals("News\nHi", ShadowToast.getTextOfLatestToast());

		receive("{\"aps\":{\"alert\":\"Come back\",\"title\":\"Bonus\",\"type\":\"2\"}}");
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New message", n.tickerText.toString());
	}

	@Test
	public void viewButtonReportsClickWithCampaign() throws Exception {
		// onResume is called before and after the click, and the /event report with campaign_id 9
		// and state in is awaited only after the second call. Pressing View finishes the dialog
		// activity.
		NuCore.onResume(activity, null);
		receive("{\"aps\":{\"alert\":\"Hi\",\"campaign_id\":\"9\",\"type\":\"0\"}}");
		Activity dlg = Robolectric.buildActivity(NotificationActivityDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dlg.isFinishing());
		NuCore.onResume(activity, null);
		assertEquals("in", server.await("/event", "campaign_id", "9").params.get("state"));
	}

	@Test
	public void messageParsingAndLocalising() throws Exception {
		// An empty object returns -1 and starts no activity.
		assertEquals(-1, PushLauncherUtils.parseJSONMessage(app, new JSONObject("{}")));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The campaign_id x is not a number, so the id set just before, 3, is kept. The keys are
		// localised: OK_BUTTON gives the title OK and ALERT_TEXT gives the body New message.
		AbstractC2DMPushNotificationReceiver.setCampaignId(3);
		assertEquals(0, PushLauncherUtils.parseJSONMessage(app, new JSONObject("{\"aps\":{\"alert\":\"ALERT_TEXT\",\"title\":\"OK_BUTTON\",\"campaign_id\":\"x\",\"type\":\"0\"}}")));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("OK", i.getStringExtra(PushLauncherUtils.INTENT_MESSAGE_TITLE));
		assertEquals("New message", i.getStringExtra(PushLauncherUtils.INTENT_MESSAGE_BODY));
		// A plain-string alert gets 1 button, while an alert object without action-loc-key gets 0;
		// a message without a type returns 2.
		assertEquals(1, i.getIntExtra(PushLauncherUtils.INTENT_MESSAGE_ACTION_NBUTTONS, -1));
		assertEquals(3, AbstractC2DMPushNotificationReceiver.getCampaignId());
		assertEquals(0, PushLauncherUtils.parseJSONMessage(app, new JSONObject("{\"aps\":{\"alert\":{\"title\":\"T\",\"body\":\"B\"},\"type\":\"0\"}}")));
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra(PushLauncherUtils.INTENT_MESSAGE_ACTION_NBUTTONS, -1));
		assertEquals(2, PushLauncherUtils.parseJSONMessage(app, new JSONObject("{\"aps\":{\"alert\":\"Untyped\"}}")));
	}

	@Test
	public void serviceNotAvailableRetriesWithDoublingBackoff() throws Exception {
		// The first SERVICE_NOT_AVAILABLE schedules one ELAPSED_REALTIME alarm 30000 ms from now
		// and stores a backoff of 60000, twice that delay. ACCOUNT_MISSING then adds no alarm and
		// leaves the backoff as it was. Sending the alarm's PendingIntent and running the service
		// must issue a new REGISTER.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = SystemClock.elapsedRealtime();
		c2dm(new Intent(C2DM + "REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(now + 30000, alarm.getTriggerAtMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(60000, C2DMessaging.getBackoff(app));
		c2dm(new Intent(C2DM + "REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(60000, C2DMessaging.getBackoff(app));

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(PushNotificationReceiver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		assertEquals(C2DM + "REGISTER", startedService().getAction());
	}
}
