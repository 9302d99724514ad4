/*
 * Robolectric tests of local and remote notifications through CyderoNotificationReceiver. They
 * cover scheduling alarms and firing them as the system would, forwarding each to Unity, and
 * showing or dropping the notification by foreground state. Stacking, cancelling, channel sounds,
 * icons, pictures from a URL and tap intents are tested too. Setup resets the receiver's static
 * icon, sound and loaded-preferences state, starts a resumed CyderoUnityActivity and marks Unity
 * ready. Tests call controller.pause() when a local notification must be shown.
 */
package com.cydero.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.UnityTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ActivityController<CyderoUnityActivity> controller;
    private Context context;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        UnityTestSupport.reset();
        // Null names return the receiver to its default icon and sound.
        CyderoNotificationReceiver.setNotificationsIconResourceName(null);
        CyderoNotificationReceiver.setNotificationsSoundResourceName(null);
        // sPrefsLoaded is private and static, so reflection clears it; the receiver then starts
        // each test with its preferences not yet loaded.
        Field prefsLoaded = CyderoNotificationReceiver.class.getDeclaredField("sPrefsLoaded");
        prefsLoaded.setAccessible(true);
        prefsLoaded.set(null, false);

        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        context = controller.get().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        CyderoUnityActivity.setUnityReady();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // The server exists only in the URL test; stopping it with delay 0 frees its port at once.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void scheduledNotificationFiresToUnityAndShows() throws Exception {
        long now = System.currentTimeMillis();
        // A delay of 60 seconds, with extra keys and values paired by position, so reward maps to
        // gold.
        CyderoNotificationReceiver.scheduleNotificationWithExtras("Chest", "Your chest is ready", 60, true,
                new String[]{"reward"}, new String[]{"gold"});
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The alarm is set 60 000 ms after now, with 2 000 ms allowed for the time the call takes.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);
        // Scheduling records the alarm under ScheduledIds in CyderoPrefs.
        assertFalse(prefs().getString("ScheduledIds", "").isEmpty());

        // Pausing takes the app out of the foreground, so the notification is shown as well as
        // sent to Unity.
        controller.pause();
        fire(alarm);

        JSONObject event = new JSONObject(unityMessages().get(0).replace("CyderoPlatform.HandleNativeNotificationReceived: ", ""));
        assertEquals("gold", event.getString("reward"));
        // The paired extra arrives as a top-level key beside notification_type local.
        assertEquals("local", event.getString("notification_type"));
        // The notification is posted under id 0.
        Notification shown = shadowOf(notificationManager).getNotification(0);
        assertEquals("Chest", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CyderoNotificationReceiver.LOCAL_NOTIFICATION_CHANNEL, shown.getChannelId());
        assertEquals(CyderoNotificationReceiver.getNotificationIconResId(context), shown.getSmallIcon().getResId());
    }

    @Test
    public void localNotificationIsDroppedInTheForeground() throws Exception {
        // The activity is still resumed here, so the alarm reaches Unity but no notification is
        // posted.
        CyderoNotificationReceiver.scheduleNotification("Chest", "Ready", 1, true);
        fire(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals(1, unityMessages().size());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void clearNotificationsCancelsShownAndPendingOnes() throws Exception {
        CyderoNotificationReceiver.scheduleNotification("A", "first", 60, true);
        // Sleeping 2 ms puts the two scheduling calls at different millisecond times, and both
        // alarms must then stay scheduled.
        Thread.sleep(2);
        CyderoNotificationReceiver.scheduleNotification("B", "second", 120, true);
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        controller.pause();
        // A third notification is posted directly, so clearing must remove shown notifications as
        // well as pending alarms.
        CyderoNotificationReceiver.createNotification(context, "C", "shown", "{}", false, null, false);

        CyderoNotificationReceiver.clearNotifications();

        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notificationManager).size());
        // Clearing removes the ScheduledIds key entirely instead of leaving it empty.
        assertFalse(prefs().contains("ScheduledIds"));
    }

    @Test
    public void twoOrMoreNotificationsStackIntoOneSummary() throws Exception {
        controller.pause();
        CyderoNotificationReceiver.scheduleNotification("Chest", "Your chest is ready", 1, true);
        fire(shadowOf(alarmManager).getNextScheduledAlarm());
        CyderoNotificationReceiver.scheduleNotification("Energy", "Energy is full", 1, true);
        // Both fire while paused, and the second replaces the first under id 0 with a summary.
        fire(shadowOf(alarmManager).getNextScheduledAlarm());

        Notification summary = shadowOf(notificationManager).getNotification(0);
        // The summary takes the latest notification's title, its text counts the cached messages
        // (2 here), and its lines list the messages oldest first.
        assertEquals("Energy", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have 2 unread messages", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Your chest is ready", "Energy is full"),
                Arrays.asList(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    @Test
    public void channelsAreCreatedWithTheSoundUnlessItIsOff() {
        Uri defaultSound = Uri.parse("android.resource://com.cydero.unity/"
                + context.getResources().getIdentifier("cydero_notification", "raw", "com.cydero.unity"));
        assertEquals(defaultSound, CyderoNotificationReceiver.getNotificationSoundUri(context));
        // Marking Unity ready creates the channels, which then carry the default sound.
        CyderoNotificationReceiver.setUnityReady();
        assertEquals(defaultSound, channel(CyderoNotificationReceiver.REMOTE_NOTIFICATION_CHANNEL).getSound());
    }

    @Test
    public void soundOffIsPersistedAndTakenOffTheChannels() {
        // Sound off is saved as NotifSoundsEnabled false in CyderoPrefs before the channels exist,
        // so they are created without the app's own sound.
        CyderoNotificationReceiver.setNotificationSoundEnabled(false);
        assertFalse(prefs().getBoolean("NotifSoundsEnabled", true));
        CyderoNotificationReceiver.setUnityReady();
        Uri ownSound = CyderoNotificationReceiver.getNotificationSoundUri(context);
        assertNotEquals(ownSound, channel(CyderoNotificationReceiver.LOCAL_NOTIFICATION_CHANNEL).getSound());
        assertNotEquals(ownSound, channel(CyderoNotificationReceiver.REMOTE_NOTIFICATION_CHANNEL).getSound());
    }

    @Test
    public void iconAndSoundNamesChooseTheResources() {
        // Without a configured name, the icon is the drawable notifications_icon, whose id is
        // non-zero.
        assertEquals(context.getResources().getIdentifier("notifications_icon", "drawable", "com.cydero.unity"),
                CyderoNotificationReceiver.getNotificationIconResId(context));
        assertNotEquals(0, CyderoNotificationReceiver.getNotificationIconResId(context));

        CyderoNotificationReceiver.setNotificationsIconResourceName("no_such_icon");
        CyderoNotificationReceiver.setNotificationsSoundResourceName("no_such_sound");
        // Unknown names give icon id 0 and a null sound URI, yet a notification created afterwards
        // still gets a small icon.
        assertEquals(0, CyderoNotificationReceiver.getNotificationIconResId(context));
        assertNull(CyderoNotificationReceiver.getNotificationSoundUri(context));
        CyderoNotificationReceiver.createNotification(context, "T", "M", "{}", false, null, false);
        assertNotNull(shadowOf(notificationManager).getNotification(0).getSmallIcon());
    }

    @Test
    public void largeIconAndBigPictureComeFromTheUrl() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/notifications_icon.png"));
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /icon.png has a handler, and it answers 200 with the PNG bytes.
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        CyderoNotificationReceiver.createNotification(context, "T", "M", "{}", false, base + "/icon.png", true);
        Notification withPicture = shadowOf(notificationManager).getNotification(0);
        // With the picture flag set, the downloaded image becomes both the large icon and the big
        // picture.
        assertNotNull(withPicture.getLargeIcon());
        assertTrue(withPicture.extras.containsKey(Notification.EXTRA_PICTURE));

        // /missing.png matches no handler, so the server answers 404, and neither a large icon nor
        // a picture is set.
        CyderoNotificationReceiver.createNotification(context, "T", "M", "{}", false, base + "/missing.png", true);
        Notification without = shadowOf(notificationManager).getNotification(0);
        assertNull(without.getLargeIcon());
        assertFalse(without.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tapOpensTheDeepLinkOrTheLauncherActivity() {
        // A uriDeepLink in the data makes the tap an ACTION_VIEW intent for that URI; this
        // notification is shown even though the activity is resumed.
        CyderoNotificationReceiver.createNotification(context, "T", "M", "{\"uriDeepLink\":\"game://shop\"}", false, null, false);
        Intent deepLink = shadowOf(shadowOf(notificationManager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("game://shop", deepLink.getDataString());

        controller.pause();
        // Without a deep link, the tap opens CyderoUnityActivity.
        CyderoNotificationReceiver.createNotification(context, "T", "M", "{\"k\":1}", true, null, false);
        PendingIntent tap = shadowOf(notificationManager).getNotification(0).contentIntent;
        Intent launch = shadowOf(tap).getSavedIntent();
        assertEquals(CyderoUnityActivity.class.getName(), launch.getComponent().getClassName());

        // Creating the activity with that intent hands the data JSON to Unity unchanged.
        Robolectric.buildActivity(CyderoUnityActivity.class, launch).create();
        assertTrue(unityMessages().contains("CyderoPlatform.HandleNativeLocalNotificationData: {\"k\":1}"));
    }

    @Test
    public void harmlessMistakesAreTolerated() throws Exception {
        controller.pause();
        // An empty title, and two extra keys with only one value: the unequal arrays add no
        // APP_EXTRA:a extra.
        CyderoNotificationReceiver.scheduleNotificationWithExtras("", "text", 1, true, new String[]{"a", "b"}, new String[]{"1"});
        Intent alarm = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertFalse(alarm.hasExtra("APP_EXTRA:a"));
        // Delivered straight to onReceive, the event still reaches Unity, but the empty title
        // posts no notification.
        new CyderoNotificationReceiver().onReceive(context, alarm);
        assertEquals(1, unityMessages().size());
        assertEquals(0, shadowOf(notificationManager).size());

        // An intent carrying lp_message is neither forwarded to Unity nor shown.
        new CyderoNotificationReceiver().onReceive(context, new Intent().putExtra("lp_message", "hi").putExtra("Title", "T").putExtra("Message", "M"));
        assertEquals(1, unityMessages().size());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the alarm's PendingIntent and then idling the main looper delivers the broadcast
        // to the receiver, as the system would at trigger time.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    private NotificationChannel channel(String id) {
        return notificationManager.getNotificationChannel(id);
    }

    private SharedPreferences prefs() {
        // The same CyderoPrefs file that StackingNotifications and the receiver write.
        return context.getSharedPreferences("CyderoPrefs", Context.MODE_PRIVATE);
    }
}
