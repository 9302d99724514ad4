// Stand-in for Leanplum's push customizer (leanplum-push is served only in AndroidX builds): lets
// the app change a push notification before it is posted.
package com.leanplum;

import android.app.Notification;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle notificationPayload);

    void customize(Notification.Builder builder, Bundle notificationPayload, @Nullable Notification.Style notificationStyle);
}
