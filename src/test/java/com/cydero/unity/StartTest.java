/*
 * Checks what happens as the application and CyderoUnityActivity start: template registration and
 * activity tracking, launch intents whose URLs and notification payloads wait until Unity reports
 * ready, clearing of cached and shown notifications, and the PendingEventManager queue behind this
 * waiting. Each test begins from UnityTestSupport.reset, so Unity is not ready until a test calls
 * setUnityReady, and messages are read back from the log. Activities are built with create alone
 * where only onCreate matters and with setup where resume must run too.
 */
package com.cydero.unity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.cydero.ActivityManagerFactory;
import com.leanplum.Leanplum;
import com.leanplum.internal.VarCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        UnityTestSupport.reset();
    }

    @Test
    public void applicationStartTracksActivitiesAndRegistersTheLeanplumTemplate() throws Exception {
        // As in a new process: Leanplum registers its own templates on the first definition.
        for (Field registered : new Field[]{Leanplum.class.getDeclaredField("initializedMessageTemplates"),
                com.leanplum.messagetemplates.MessageTemplates.class.getDeclaredField("registered")}) {
            // The fields are private statics, so they are opened before being set back to false;
            // VarCache.reset clears the action definitions the check below reads.
            registered.setAccessible(true);
            registered.set(null, false);
        }
        VarCache.reset();
        ((CyderoUnityApplication) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate must register the custom interstitial under this exact name, the one
        // HtmlInterstitialTest delivers.
        assertTrue(VarCache.actionDefinitions().containsKey("CyderoHtmlInterstitial"));

        CyderoUnityActivity activity = Robolectric.buildActivity(CyderoUnityActivity.class).setup().get();
        // ActivityManagerFactory reports the built activity as current and in the foreground.
        assertSame(activity, ActivityManagerFactory.getCurrentActivity());
        assertTrue(ActivityManagerFactory.isInForeground());
    }

    @Test
    public void crashCallsThrow() {
        try {
            CyderoUnityApplication.causeAndroidRuntimeException();
            fail();
        } catch (RuntimeException expected) {
            // The exact class is compared, so a subclass of RuntimeException would fail here.
            assertEquals(RuntimeException.class, expected.getClass());
        }
        try {
            // Any IndexOutOfBoundsException, subclasses included, passes.
            CyderoUnityApplication.causeAndroidOutOfRangeException();
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void deepLinkReachesUnityOnlyOnceReady() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://offer/7"));
        // Only onCreate runs, and the URL is held until Unity is ready.
        Robolectric.buildActivity(CyderoUnityActivity.class, launch).create();
        assertEquals(Collections.emptyList(), unityMessages());

        CyderoUnityActivity.setUnityReady();
        assertEquals(Collections.singletonList("CyderoPlatform.HandleNativeOpenUrl: game://offer/7"), unityMessages());
    }

    @Test
    public void notificationLaunchSendsLocalOrRemoteData() {
        // IsLocalNotif picks the Local or Remote handler; both launches queue their payloads, and
        // only that each arrives once is asserted, not their order.
        Robolectric.buildActivity(CyderoUnityActivity.class, notificationLaunch("{\"a\":1}", true)).create();
        Robolectric.buildActivity(CyderoUnityActivity.class, notificationLaunch("{\"b\":2}", false)).create();
        CyderoUnityActivity.setUnityReady();

        assertTrue(unityMessages().contains("CyderoPlatform.HandleNativeLocalNotificationData: {\"a\":1}"));
        assertTrue(unityMessages().contains("CyderoPlatform.HandleNativeRemoteNotificationData: {\"b\":2}"));
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void startClearsCachedNotifications() {
        Context context = RuntimeEnvironment.getApplication();
        StackingNotifications.cacheNotification(context, "Title", "Text");
        // onCreate alone empties the stacking cache, leaving null.
        Robolectric.buildActivity(CyderoUnityActivity.class).create();
        assertNull(StackingNotifications.getCachedNotifications(context));
    }

    @Test
    public void resumeCancelsNotificationsAndSendsThePushToken() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, new NotificationCompat.Builder(context).setContentTitle("old").build());
        // Ready is set first so the token sent on resume goes straight to Unity instead of being
        // queued.
        CyderoUnityActivity.setUnityReady();

        Robolectric.buildActivity(CyderoUnityActivity.class).setup();

        // Resuming cancels every shown notification, and the single message is the push token, any
        // non-empty run without whitespace.
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, unityMessages().size());
        assertTrue(unityMessages().get(0).matches("CyderoPlatform\\.HandleNativePushTokenReceived: \\S+"));
    }

    @Test
    public void newIntentAndWindowFocus() {
        ActivityController<CyderoUnityActivity> controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        CyderoUnityActivity.setUnityReady();
        // Clearing after ready drops messages sent during setup, such as the push token on resume,
        // so only the new intent's URL is counted.
        ShadowLog.clear();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://tap")));
        assertEquals(Collections.singletonList("CyderoPlatform.HandleNativeOpenUrl: game://tap"), unityMessages());

        controller.windowFocusChanged(true);
        // Gaining focus sets the decor view's system UI visibility to exactly this value.
        assertEquals(3846, controller.get().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void queuedEventsAreDeduplicatedAndLaterOnesGoStraightThrough() {
        PendingEventManager.addEventsForUnity("HandleNativeOpenUrl", "game://a");
        // A second identical method and message before the flush is dropped, so only one is
        // delivered.
        PendingEventManager.addEventsForUnity("HandleNativeOpenUrl", "game://a");
        assertEquals(Collections.emptyList(), unityMessages());

        PendingEventManager.sendPendingEvents();
        assertEquals(Collections.singletonList("CyderoPlatform.HandleNativeOpenUrl: game://a"), unityMessages());

        // After sendPendingEvents, new events go through at once even though setUnityReady was
        // never called in this test.
        PendingEventManager.addEventsForUnity("HandleNativeOpenUrl", "game://b");
        assertEquals(Arrays.asList("CyderoPlatform.HandleNativeOpenUrl: game://a", "CyderoPlatform.HandleNativeOpenUrl: game://b"), unityMessages());
    }

    @Test
    public void activityManagerCountsResumesAndNeverGoesBelowZero() {
        UnityActivityManager manager = UnityActivityManager.getInstance();
        ActivityController<CyderoUnityActivity> controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        assertTrue(manager.isInForeground());
        assertSame(controller.get(), manager.getCurrentActivity());
        assertEquals(1, manager.numActiveActivities);

        // Pausing lowers the count to zero and leaves the foreground.
        controller.pause();
        assertFalse(manager.isInForeground());
        assertEquals(0, manager.numActiveActivities);
        // A further pause is clamped, so the count stays at zero.
        manager.onActivityPaused(controller.get());
        assertEquals(0, manager.numActiveActivities);
    }

    /**
     * Builds an explicit launch intent with the three extras the activity reads as a notification
     * launch.
     */
    private static Intent notificationLaunch(String payload, boolean local) {
        return new Intent(RuntimeEnvironment.getApplication(), CyderoUnityActivity.class)
                .putExtra("NotificationLaunch", true)
                .putExtra("payload", payload)
                .putExtra("IsLocalNotif", local);
    }
}
