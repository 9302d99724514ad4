// Stand-in for Leanplum's push service (leanplum-push is served only in AndroidX builds): holds the
// app's customizer for Leanplum's push notifications.
package com.leanplum;

public class LeanplumPushService {
    private static LeanplumPushNotificationCustomizer customizer;

    public static void setCustomizer(LeanplumPushNotificationCustomizer customizer) {
        LeanplumPushService.customizer = customizer;
    }

    static LeanplumPushNotificationCustomizer getCustomizer() {
        return customizer;
    }
}
