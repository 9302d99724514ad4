// Stand-in for Leanplum's FCM service (leanplum-fcm is served only in AndroidX builds): a Leanplum
// push (data with lp_message) becomes a notification with that text, titled with the app label,
// after the customizer given to LeanplumPushService has run on its builder. No server, no tracking.
package com.leanplum;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LeanplumPushFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "leanplum_push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("lp_message");
        if (message == null) {
            return;
        }
        Bundle payload = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            payload.putString(entry.getKey(), entry.getValue());
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // No content intent is set, so a tap only dismisses the notification, unlike Leanplum,
        // which opens the app and tracks the open.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        LeanplumPushNotificationCustomizer customizer = LeanplumPushService.getCustomizer();
        if (customizer != null) {
            customizer.customize(builder, payload);
        }
        manager.notify(message.hashCode(), builder.build());
    }
}
