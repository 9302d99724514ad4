/*
 * The kept state lives in PendingEventManager, UnitySupport, UnityPlayer and UnityActivityManager;
 * reset clears it before each test, and unityMessages reads each send back from the log, where it
 * is recorded under the Unity tag.
 */
package com.cydero.unity;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric keeps static fields from one test to the next; this puts the ones the tests share back
 * as a new process has them, and reads what Unity was sent.
 */
public final class UnityTestSupport {
    public static void reset() {
        // Flushed first, while the queue still holds the previous test's events, so they cannot
        // reach Unity during the next test; the log clear at the end discards whatever the flush
        // logged.
        PendingEventManager.sendPendingEvents();
        UnitySupport.setCyderoPlatformReady(false);
        UnityPlayer.currentActivity = null;
        UnityActivityManager.getInstance().currentActivity = null;
        UnityActivityManager.getInstance().numActiveActivities = 0;
        ShadowLog.clear();
    }

    /** Each message Unity was sent, as "gameObject.method: message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
