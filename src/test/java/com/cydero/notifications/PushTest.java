/*
 * Drives CyderoFirebaseMessagingService with hand-built RemoteMessages under Robolectric and
 * checks two results: the messages Unity receives, read back from the log through
 * UnityTestSupport, and the notifications held by the shadow NotificationManager. Each test gets a
 * fresh service after shared statics are reset, and the service is marked ready before any message
 * arrives. The payloads cover Leanplum pushes, JSON game messages under either key case, flat
 * title and body pairs and helpshift-origin messages, plus the stacking cache that collects game
 * notifications.
 */
package com.cydero.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.StackingNotifications;
import com.cydero.unity.UnityTestSupport;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private CyderoFirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        UnityTestSupport.reset();
        // buildService().create() runs onCreate, so the service has a Context for getSystemService
        // and for the notification cache.
        service = Robolectric.buildService(CyderoFirebaseMessagingService.class).create().get();
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set before any message is received, because the assertions read Unity's messages
        // straight after each call with no flush step.
        CyderoFirebaseMessagingService.setUnityReady();
    }

    @Test
    public void newTokenReachesUnity() {
        service.onNewToken("token-1");
        // The token is both forwarded to Unity and kept in a static that getPushToken reads back.
        assertEquals(Collections.singletonList("CyderoPlatform.HandleNativePushTokenReceived: token-1"), unityMessages());
        assertEquals("token-1", CyderoFirebaseMessagingService.getPushToken());
    }

    @Test
    public void leanplumPushReachesUnityAndShowsWithTheCustomizer() throws Exception {
        // The lp_version key marks a Leanplum push: the event keeps lp_message but gets no
        // notification_type tag, and the notification uses the default title and the receiver's
        // icon.
        service.onMessageReceived(message("lp_version", "1.0.1", "lp_message", "Come back"));

        JSONObject event = event(0);
        assertEquals("Come back", event.getString("lp_message"));
        assertFalse(event.has("notification_type"));
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Cydero", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CyderoNotificationReceiver.getNotificationIconResId(service), shown.get(0).getSmallIcon().getResId());
    }

    @Test
    public void gameMessageInTheBackgroundIsTaggedCachedAndShown() throws Exception {
        // Android-specific fields win over the generic ones, so Raid and Boss is up are shown
        // rather than x and y; no activity has been built, so the app is in the background.
        service.onMessageReceived(message("Message", "{\"AndroidTitle\":\"Raid\",\"Title\":\"x\",\"AndroidText\":\"Boss is up\",\"Text\":\"y\"}", "id", "7"));

        JSONObject event = event(0);
        assertEquals("remote", event.getString("notification_type"));
        assertTrue(event.getBoolean("SPLaunchedFromNotification"));
        assertEquals("7", event.getString("id"));
        Notification shown = shadowOf(notificationManager).getNotification(0);
        assertEquals("Raid", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss is up", shown.extras.getString(Notification.EXTRA_TEXT));
        // Game messages go to the remote channel and are also added to the stacking cache, one
        // entry here.
        assertEquals(CyderoNotificationReceiver.REMOTE_NOTIFICATION_CHANNEL, shown.getChannelId());
        assertEquals(1, StackingNotifications.getCachedNotifications(service).length());
    }

    @Test
    public void titleAndTextFallBackInOrder() throws Exception {
        // The literal string null in AndroidTitle and an empty AndroidText both count as missing,
        // so Title and Text are used instead.
        service.onMessageReceived(message("Message", "{\"AndroidTitle\":\"null\",\"Title\":\"Title\",\"AndroidText\":\"\",\"Text\":\"Text\"}"));
        assertEquals("Title", lastTitle());
        // The lowercase message key is read too; with no title anywhere the default title is
        // shown.
        service.onMessageReceived(message("message", "{\"Text\":\"lower case key\"}"));
        assertEquals("Cydero", lastTitle());
        // Without a Message JSON, the flat title and body keys are used.
        service.onMessageReceived(message("title", "Flat", "body", "flat body"));
        assertEquals("Flat", lastTitle());

        // The cache keeps all three texts in arrival order, and since each notification replaces
        // id 0, that id ends as a summary counting the three cached entries.
        JSONArray cached = StackingNotifications.getCachedNotifications(service);
        assertEquals("Text", cached.getJSONObject(0).getString("message"));
        assertEquals("lower case key", cached.getJSONObject(1).getString("message"));
        assertEquals("flat body", cached.getJSONObject(2).getString("message"));
        assertEquals("You have 3 unread messages", shadowOf(notificationManager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void helpshiftShowsEvenInTheForegroundAndGameMessagesDoNot() throws Exception {
        // Building the activity puts the app in the foreground; the log is then cleared so counts
        // start from the messages sent below.
        Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        ShadowLog.clear();
        service.onMessageReceived(message("Message", "{\"Title\":\"Raid\",\"Text\":\"Boss is up\"}"));
        assertEquals(1, unityMessages().size());
        // In the foreground a game message still reaches Unity but no notification is posted.
        assertEquals(0, shadowOf(notificationManager).size());

        // A helpshift-origin message is posted regardless, titled with app_name and with a fixed
        // text.
        service.onMessageReceived(message("origin", "helpshift", "app_name", "Cydero"));
        assertEquals(2, unityMessages().size());
        Notification shown = shadowOf(notificationManager).getNotification(0);
        assertEquals("Cydero", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message from Support", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void harmlessMistakesShowNothing() {
        // Invalid JSON, a text of null and a title with no body each still reach Unity, three
        // messages in all, yet none is shown or cached.
        service.onMessageReceived(message("Message", "not json"));
        service.onMessageReceived(message("Message", "{\"Title\":\"Raid\",\"Text\":\"null\"}"));
        service.onMessageReceived(message("title", "Flat"));
        assertEquals(3, unityMessages().size());

        // A message carrying only the gcm.notification.body key is not forwarded to Unity at all.
        service.onMessageReceived(message("gcm.notification.body", "only a notification"));
        assertEquals(3, unityMessages().size());
        assertEquals(0, shadowOf(notificationManager).size());
        // Nothing was cached, so getCachedNotifications gives null rather than an empty array.
        assertNull(StackingNotifications.getCachedNotifications(service));
    }

    private String lastTitle() {
        return shadowOf(notificationManager).getNotification(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private JSONObject event(int index) throws Exception {
        // Strips the method prefix that unityMessages includes so the rest parses as the event
        // JSON.
        return new JSONObject(unityMessages().get(index).replace("CyderoPlatform.HandleNativeNotificationReceived: ", ""));
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException when
     * the missing value at i + 1 is read.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }
}
