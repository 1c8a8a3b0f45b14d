/*
 * Robolectric tests that drive the NwUtilityLib singleton against a local BackendServer,
 * Robolectric's shadow Android services and a recording shadow of the native delegate. Each test
 * calls public library methods and then checks up to three sinks: the requests the backend
 * received, the alarms and notifications held by the shadow managers, and the callbacks collected
 * in the engine list. Before each test, setup starts the social host activity and points the
 * library at a new backend's URL, and teardown closes that backend. Work that runs on other
 * threads is awaited by polling with until(), which also drains the main looper.
 */
package com.norvitra.nwutilitylib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.plus.model.people.Person;
import com.norvitra.Utils.BackendServer;
import com.norvitra.Utils.NotificationsHandler;
import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.Utils.NwUtilityLibConstants;
import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_STORE;
import com.norvitra.nwutility.ShadowNwUtilityLibDelegateNative;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMListenerService;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMRegistrationIntentService;
import com.vellafen.SocialHost;
import com.vellafen.nwloginlib.NwLoginLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NwUtilityLibTest {
    /**
     * Static list in the shadow delegate, shared with this field; each entry is one callback meant
     * for native code, stored as an Object[] whose first element is the method name, e.g.
     * {"onCheckGiftAvailableCallback", true, 3, 0, null}.
     */
    private final List<Object[]> engine = ShadowNwUtilityLibDelegateNative.calls;
    private Application app;
    private Activity host;
    private NwUtilityLib lib;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The host activity is started before the singleton is fetched and initialised, and it is
        // kept for the sign-in test, which finishes an activity it launched.
        host = SocialHost.start();
        app = RuntimeEnvironment.getApplication();
        lib = NwUtilityLib.sharedInstance();
        backend = new BackendServer();
        // App id, language and backend URL are stored here; the daily gift test later finds the
        // first two as "appid" and "lang" in the request body.
        lib.initEnvironmentParams("com.zenlelor.namcoworks", "en", backend.url());
    }

    @After
    public void tearDown() {
        // Each test gets a new BackendServer, so its request list starts empty and tests can read
        // requests.get(0) as their own first request.
        backend.close();
    }

    /**
     * Shadow view of the alarm manager; it lists pending alarms and can fire one on demand.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** A reboot drops every alarm. */
    private void reboot() {
        // Each alarm is cancelled through the real AlarmManager using its own PendingIntent, which
        // empties the shadow list and leaves the stored notification file alone, as the reboot
        // tests need.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
    }

    /**
     * Notifications still shown by the shadow NotificationManager; cancelled ones no longer
     * appear.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * JSON for one local notification. The tests use type 1 with seconds as a delay (60 gives a
     * trigger 60,000 ms ahead) and type 0 with seconds as an absolute epoch time, and id becomes
     * the alarm's PendingIntent request code; "launched" starts as "false".
     */
    private static String notif(int id, int type, long seconds) {
        return "{\"id\":" + id + ",\"type\":" + type + ",\"seconds\":" + seconds + ",\"categ\":\"lives\",\"title\":\"Title " + id
                + "\",\"body\":\"Body " + id + "\",\"small_icon\":\"ic_launcher\",\"launched\":\"false\"}";
    }

    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s in all; the final assert turns a timeout into a
        // test failure instead of a hang.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Callbacks that background threads post to the main looper run only when the test
            // idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the stored notification list back from file and renders it as "id=launched" pairs,
     * e.g. "1=true 2=false" after only the first alarm has fired.
     */
    private String launched() throws Exception {
        StringBuilder s = new StringBuilder();
        for (String n : NotificationsManager.JReadNotificationsFromFile()) {
            JSONObject o = new JSONObject(n);
            s.append(o.getInt("id")).append('=').append(o.getString("launched")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void initPreparesCloudClientAndResumeClearsNotifications() throws Exception {
        // Init is expected to have added the Drive API to the shared Google client.
        assertTrue(NwLoginLib.getGoogleApiClient().apis.contains(Drive.API));
        lib.ScheduleLocalNotif(new String[] {notif(1, 1, 60)});
        // Firing the earliest alarm posts notification 1; onResume must then remove every posted
        // notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        until(() -> posted().size() == 1);
        NwUtilityLib.onResume();
        assertEquals(0, posted().size());
    }

    @Test
    public void dailyGiftAnswerReachesEngine() throws Exception {
        backend.gifts.put("p1", new JSONObject("{\"gift\":1,\"prevgifts\":3,\"secleft\":0}"));
        assertTrue(lib.CheckDailyGiftAvailable("p1"));
        // The callback carries the gift flag, the "prevgifts" value 3 and the "secleft" value 0
        // from the backend answer, with null last.
        assertArrayEquals(new Object[] {"onCheckGiftAvailableCallback", true, 3, 0, null}, SocialHost.call(engine, "onCheckGiftAvailableCallback"));
        assertEquals("/Api/getAvailableGift", backend.requests.get(0)[0]);
        JSONObject sent = new JSONObject(backend.requests.get(0)[1]);
        // The four body fields are joined so one assertion checks the op code, player id, app id
        // and language together.
        assertEquals("8 p1 com.zenlelor.namcoworks en", sent.get("op") + " " + sent.get("pid") + " " + sent.get("appid") + " " + sent.get("lang"));
    }

    @Test
    public void getRequestGoesToItsPath() throws Exception {
        // The GET is sent directly through NwHttpConnection; only the path that reaches the
        // backend is checked, and the test polls because the request completes off the test
        // thread.
        new NwHttpConnection(backend.url(), NwUtilityLib.getDelegate()).sendRequest("/open/7", "", 0, 13, NwUtilityLibConstants.NW_UTILITY_HTTP_GET);
        until(() -> !backend.requests.isEmpty());
        assertEquals("/open/7", backend.requests.get(0)[0]);
    }

    @Test
    public void forceUpdateOnlyForOlderVersion() throws Exception {
        // Store version 2.0 is newer than the app's 1.0 (see getVersionName below), so the
        // callback must report true with the version, link and text from the backend.
        backend.storeVersion = "2.0";
        backend.link = "market://details?id=x";
        backend.text = "New levels";
        assertTrue(lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY));
        assertArrayEquals(new Object[] {"onCheckForceUpdateCallback", true, "2.0", "market://details?id=x", "New levels", null},
                SocialHost.call(engine, "onCheckForceUpdateCallback"));
        // Exactly one callback per check, so a single request must not report twice.
        assertEquals(1, engine.size());
        assertEquals("GOOGLE_PLAY", new JSONObject(backend.requests.get(0)[1]).get("platform"));

        // Cleared so the second check is judged only by its own callback; with store version 1.0
        // equal to the app's, the flag must be false.
        engine.clear();
        backend.storeVersion = "1.0";
        lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
        assertEquals(false, SocialHost.call(engine, "onCheckForceUpdateCallback")[1]);
        assertEquals(1, engine.size());
    }

    @Test
    public void localNotificationsAreScheduledPostedMarkedAndCancelled() throws Exception {
        lib.ScheduleLocalNotif(new String[] {notif(1, 1, 60), notif(2, 1, 120)});
        assertEquals(2, alarms().getScheduledAlarms().size());
        // triggerAtTime is on the elapsed-realtime clock, so a delay of 60 seconds must land
        // 60,000 ms ahead.
        assertEquals(60_000, alarms().getScheduledAlarms().get(0).triggerAtTime - android.os.SystemClock.elapsedRealtime());

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        until(() -> posted().size() == 1);
        assertEquals("Title 1", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Posting marks notification 1 as launched in the file, while 2 stays false.
        assertEquals("1=true 2=false", launched());

        // The no-argument cancel must clear both the pending alarm and the already posted
        // notification.
        lib.CancelLocalNotif();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, posted().size());
    }

    @Test
    public void bootReschedulesPendingNotifications() throws Exception {
        lib.ScheduleLocalNotif(new String[] {notif(1, 1, 60), notif(2, 1, 120)});
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        until(() -> posted().size() == 1);
        // After the reboot there are no alarms, but the file still records 1 as launched and 2 as
        // pending.
        reboot();

        // The boot broadcast is limited to this package; its receiver must start
        // NotificationsHandler with Caller "RebootReceiverForNotif", and the test runs that
        // service itself because Robolectric only records started services.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent handler = shadowOf(app).getNextStartedService();
        assertEquals("RebootReceiverForNotif", handler.getStringExtra("Caller"));
        Robolectric.buildIntentService(NotificationsHandler.class, handler).create().handleIntent();
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Only id 2 comes back, because 1 was already launched; the alarm's request code equals
        // the notification id.
        assertEquals(2, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void legacyNotificationIsScheduledAndCancelledById() {
        // The icon is set before the legacy scheduling call that builds the Notification.
        lib.setNotificationIcon(android.R.drawable.ic_dialog_info);
        // The legacy form takes a key, delay, title and body; the built Notification travels in
        // the alarm's intent as the "notification" extra.
        lib.ScheduleLocalNotif("lives1", 30, "Lives", "Full again");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals("Lives", ((Notification) shadowOf(alarm.operation).getSavedIntent().getParcelableExtra("notification"))
                .extras.getString(Notification.EXTRA_TITLE));

        lib.CancelLocalNotif("lives1");
        // The cancel finishes only after the main looper is idled, so the count is read
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void legacyNotificationAfterResumeKeepsEarlierAlarmsAndCancelsTwiceFromTheEngineThread() throws Exception {
        lib.setNotificationIcon(android.R.drawable.ic_dialog_info);
        lib.ScheduleLocalNotif("a", 30, "A", "a");
        lib.ScheduleLocalNotif("b", 60, "B", "b");
        NwUtilityLib.onResume();
        // Scheduling after onResume must keep the two earlier alarms, giving three in all.
        lib.ScheduleLocalNotif("c", 90, "C", "c");
        assertEquals(3, alarms().getScheduledAlarms().size());

        // Two cancels of the same key from a non-main thread; the repeat must not remove another
        // alarm, so exactly two remain after the looper is idled.
        Thread engineThread = new Thread(() -> { lib.CancelLocalNotif("a"); lib.CancelLocalNotif("a"); });
        engineThread.start();
        engineThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void cloudSaveSignsInWritesAndReads() throws Exception {
        // Sign-in launches an activity; the account is set before that activity is finished with
        // RESULT_OK, and the callback's second element must be null.
        lib.signInToGoogle();
        GoogleApiClient.setAccount(new Person("g1", "Ann", null));
        SocialHost.finish(SocialHost.started(host, 9001), Activity.RESULT_OK, null);
        assertArrayEquals(new Object[] {"onSignInToGoogleCallback", null}, SocialHost.call(engine, "onSignInToGoogleCallback"));

        byte[] save = {1, 2, 3, 4};
        // The write call returns true at once, while the snapshot is stored later, hence the poll
        // for slot1.
        assertTrue(lib.WriteFileToCloud("slot1", save, save.length));
        until(() -> Snapshots.Service.saved("slot1") != null);
        assertArrayEquals(save, Snapshots.Service.saved("slot1"));

        assertTrue(lib.ReadDataFromCloud("slot1"));
        Object[] read = SocialHost.call(engine, "onReadDataFromCloudCallback");
        assertArrayEquals(save, (byte[]) read[1]);
        // The read callback carries the saved bytes and null as its third element.
        assertNull(read[2]);
    }

    @Test
    public void pushTokenRegistersMessagePostsAndOpenIsReported() throws Exception {
        // Fixes the token the InstanceID class will issue, so the registration body can be
        // checked.
        InstanceID.issueToken("tok1");
        lib.initPushNotificationData(backend.url(), "g7", "sender1");
        // Initialising push data starts the registration service; the test builds and runs that
        // service by hand.
        Robolectric.buildIntentService(NwGCMRegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        lib.startPushNotificationRegistration(42, "level=3");
        // Registration counts as done once notifications_settings.dat exists in the files
        // directory.
        until(() -> new File(app.getFilesDir(), "notifications_settings.dat").exists());
        assertEquals("/register/g7", backend.requests.get(0)[0]);
        JSONObject sent = new JSONObject(backend.requests.get(0)[1]);
        assertEquals("tok1 42 level=3", sent.get("token") + " " + sent.get("user_id") + " " + sent.get("game_data"));

        // An incoming push is simulated by calling onStartCommand with the message, message id,
        // title and icon extras.
        Robolectric.buildService(NwGCMListenerService.class).create().get().onStartCommand(new Intent()
                .putExtra("message", "Come back").putExtra("mid", "77").putExtra("title", "Hey").putExtra("icon_small", "ic_launcher"), 0, 1);
        until(() -> posted().size() == 1);
        assertEquals("Come back", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the notification's contentIntent is the one the app receives when
        // the user taps it.
        Intent opened = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        // Handing that intent back must report the open to /open/<group> with "mid" 77 sent as a
        // number.
        lib.GetExtraFromIntent(opened);
        until(() -> backend.requests.size() == 2);
        assertEquals("/open/g7", backend.requests.get(1)[0]);
        assertEquals(77, new JSONObject(backend.requests.get(1)[1]).getInt("mid"));
    }

    @Test
    public void helpersReportThisDevice() {
        // RateMe must start an activity on the market details URL for the given package.
        lib.RateMe("com.zenlelor.namcoworks");
        assertEquals("market://details?id=com.zenlelor.namcoworks", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("1.0", lib.getVersionName());
        assertEquals(Build.VERSION.RELEASE, lib.getOsVersion());
        assertTrue(lib.hasInternetConnection());
        // With Build.TAGS set to "test-keys", isDeviceRooted must return true.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertTrue(lib.isDeviceRooted());
        // No installer is recorded at first, so this is false; after the installer is set to
        // "com.android.vending" both checks follow it.
        assertFalse(lib.isAppInstalledFromPlayStore());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(lib.isAppInstalledFromPlayStore());
        assertEquals("com.android.vending", lib.getApplicationSource());
        // The tests require four dotted parts, each 0 to 255: 256 fails the range and "10.0.1"
        // fails the count.
        assertTrue(lib.IsIpAddressValid("10.0.0.255"));
        assertFalse(lib.IsIpAddressValid("10.0.0.256"));
        assertFalse(lib.IsIpAddressValid("10.0.1"));
    }

    // Rules the jobs rest on

    @Test
    public void rebootSkipsFixedDateNotificationsWhoseTimeHasPassed() throws Exception {
        // Current wall time in seconds from Robolectric's clock.
        long now = ShadowSystem.currentTimeMillis() / 1000;
        // Notification 1 has a fixed time one minute in the past, 2 a fixed time one hour ahead,
        // and 3 a delay of 30 seconds.
        lib.ScheduleLocalNotif(new String[] {notif(1, 0, now - 60), notif(2, 0, now + 3600), notif(3, 1, 30)});
        reboot();

        // Called directly instead of through the boot broadcast.
        NotificationsManager.RescheduleNotificationsAfterReboot();
        List<ShadowAlarmManager.ScheduledAlarm> rescheduled = alarms().getScheduledAlarms();
        assertEquals(2, rescheduled.size());
        // Id 1 is dropped because its time has passed; 3 (30 s) comes before 2 (one hour).
        assertEquals(3, shadowOf(rescheduled.get(0).operation).getRequestCode());
        assertEquals(2, shadowOf(rescheduled.get(1).operation).getRequestCode());
        // Converts the elapsed-clock trigger back to wall time (now in ms minus elapsed plus
        // trigger); it must equal now + 3600 s, so a fixed date keeps its absolute time after a
        // reboot.
        assertEquals(now + 3600, (ShadowSystem.currentTimeMillis() - android.os.SystemClock.elapsedRealtime() + rescheduled.get(1).triggerAtTime) / 1000);
    }
}
