/*
 * Delivers named events with string payloads to Unity: they are sent at once when the
 * platform-ready flag is set, and otherwise queued until sendPendingEvents flushes them and sets
 * the flag.
 */
package com.cydero.unity;

import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

public class PendingEventManager {
    /**
     * Being a HashSet, it sends an identical name and payload pair that is queued twice only once,
     * and it flushes queued events in no particular order.
     */
    private static final Set<Pair<String, String>> pendingEventsForUnity = new HashSet<>();

    public static void addEventsForUnity(String eventName, String payload) {
        if (UnitySupport.getCyderoPlatformReady()) {
            UnitySupport.invokeSendMessage("CyderoPlatform", eventName, payload);
        } else {
            synchronized (pendingEventsForUnity) {
                pendingEventsForUnity.add(new Pair<>(eventName, payload));
            }
        }
    }

    public static void sendPendingEvents() {
        synchronized (pendingEventsForUnity) {
            for (Pair<String, String> pair : pendingEventsForUnity) {
                UnitySupport.invokeSendMessage("CyderoPlatform", pair.first, pair.second);
            }
            pendingEventsForUnity.clear();
            // From here on, addEventsForUnity sends directly instead of queuing.
            UnitySupport.setCyderoPlatformReady(true);
        }
    }
}
