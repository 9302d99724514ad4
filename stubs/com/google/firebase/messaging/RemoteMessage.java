// Stand-in for Firebase's push message (Firebase's push server can't be had), built from the
// Bundle a push arrives in: keys under "gcm.notification." make the notification part, the other
// string values the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only gcm.notification. keys are left out here, while Firebase also leaves out its
            // other google. and gcm. keys and from, message_type and collapse_key.
            if (!key.startsWith(NOTIFICATION_PREFIX) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey(NOTIFICATION_PREFIX + "body") ? new Notification(bundle.getString(NOTIFICATION_PREFIX + "body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
