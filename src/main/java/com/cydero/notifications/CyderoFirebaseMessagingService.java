package com.cydero.notifications;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;
import com.cydero.unity.PendingEventManager;
import com.cydero.unity.StackingNotifications;
import com.cydero.unity.UnityActivityManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase messaging service for handling push notifications sent through FCM.
 *
 * Handles:
 * - Leanplum push notifications,
 * - Helpshift messages,
 * - Game-specific notifications, whose payload is also forwarded to Unity
 */
public class CyderoFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {
    private static final String TAG = "FCM_Cydero_Push";
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeNotificationReceived";
    private static final String HANDLE_NATIVE_TOKEN_RECEIVED = "HandleNativePushTokenReceived";

    /**
     * Latest FCM token, null until onNewToken has run in this process.
     */
    private static String s_pushToken = null;

    private static boolean s_isNotificationEnabled = true;

    public static String getPushToken() {
        return s_pushToken;
    }

    public static void setUnityReady() {
        PendingEventManager.sendPendingEvents();
    }

    @Override
    public void onNewToken(String token) {
        // The parent call comes first so Leanplum also gets the new token.
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        s_pushToken = token;
        // Unity gets the token through the same PendingEventManager path as notification events;
        // getPushToken serves later direct reads.
        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_TOKEN_RECEIVED, token);
    }

    /**
     * Handle all incoming push messages, which can have been sent from other
     * supporting services (such as Helpshift or Leanplum) or
     * any custom push scheduled directly through FCM API
     * @param remoteMessage incoming push message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // A message with only a notification part and no data is just logged here.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Log what we received
        if (data != null && !data.isEmpty()) {
            JSONObject eventData = jsonFromMap(data);
            Log.d(TAG, "Message data payload: " + data);

            // Handle leanplum push itself
            if (data.containsKey("lp_version")) {
                // Looked up by name at runtime. 0 means the app defines no leanplumEnabled bool,
                // which counts as disabled and falls through to the generic handling below.
                int res = getResources().getIdentifier("leanplumEnabled", "bool", getPackageName());
                if (res != 0 && getResources().getBoolean(res)) {
                    Log.d(TAG, "Leanplum push received");
                    // Leanplum payloads reach Unity without the notification_type and
                    // SPLaunchedFromNotification tags added below, and the parent class builds the
                    // notification.
                    PendingEventManager.addEventsForUnity(HANDLE_NATIVE_NOTIFICATION_RECEIVED, eventData.toString());
                    super.onMessageReceived(remoteMessage);
                    return;
                }
                Log.d(TAG, "Arrived push from Leanplum but it is not supported in this version");
            }

            try {
                // If tagging fails, the payload is still sent, just without these keys.
                eventData.put("notification_type", "remote");
                eventData.put("SPLaunchedFromNotification", true);
            } catch (JSONException ex) {
                Log.e(TAG, "Error adding notification_type and SPLaunchedFromNotification to JSON payload:" + ex.getMessage());
            }
            String payload = eventData.toString();

            // Unity gets every non-Leanplum data message here, before the Helpshift and foreground
            // checks, so it also sees messages that never show a notification.
            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_NOTIFICATION_RECEIVED, payload);

            // Handle any Helpshift push messages
            if (data.containsKey("origin") && "helpshift".equals(data.get("origin"))) {
                Log.e(TAG, "Helshift push - not managed here");

                String appName = data.get("app_name");
                // Helpshift messages use app_name as title and a fixed text, skip the stacking
                // cache, and show even while the game is in the foreground.
                CyderoNotificationReceiver.createNotification(getApplication(), appName, "New message from Support", payload, false, data.get("LargeIconUrl"), false);
                return;
            }
            // Handle a push message intended for this game
            else if (s_isNotificationEnabled) {
                // Only handle the message if our Unity application is not visible to the user (in foreground)
                if (!UnityActivityManager.getInstance().isInForeground()) {
                    // Title and Text elements are expected to be within the "Message" value attached
                    // with the bundled push Intent. If this isn't found, fallback to receiving them directly
                    // from the bundled push intent
                    String json = null;
                    // "Message" wins over "message" when both are present.
                    if (data.containsKey("Message")) {
                        json = data.get("Message");
                    }
                    else if (data.containsKey("message")) {
                        json = data.get("message");
                    }

                    String title = null;
                    String alert = null;
                    Context context = getApplication();
                    if (json == null) {
                        // Flat payloads get no app-label fallback; a missing title or body means
                        // no notification.
                        title = data.get("title");
                        alert = data.get("body");
                    } else {
                        try {
                            JSONObject messageObject = new JSONObject(json);

                            // Parse the title and alert from the incoming intent data
                            if (messageObject.has("AndroidTitle") && !(messageObject.isNull("AndroidTitle") || "null".equals(messageObject.getString("AndroidTitle")) || messageObject.getString("AndroidTitle").isEmpty())) {
                                title = messageObject.getString("AndroidTitle");
                            } else if (messageObject.has("Title") && !(messageObject.isNull("Title") || "null".equals(messageObject.getString("Title")) || messageObject.getString("Title").isEmpty())) {
                                title = messageObject.getString("Title");
                            } else {
                                // The title falls back to the app label, but the text has no
                                // fallback, so a message without a usable AndroidText or Text
                                // shows nothing.
                                title = context.getString(context.getApplicationInfo().labelRes);
                            }

                            if (messageObject.has("AndroidText") && !(messageObject.isNull("AndroidText") || "null".equals(messageObject.getString("AndroidText")) || messageObject.getString("AndroidText").isEmpty())) {
                                alert = messageObject.getString("AndroidText");
                            } else if (messageObject.has("Text") && !(messageObject.isNull("Text") || "null".equals(messageObject.getString("Text")) || messageObject.getString("Text").isEmpty())) {
                                alert = messageObject.getString("Text");
                            }
                        } catch (JSONException e1) {
                            // Fields read before the failure keep their values; the check below
                            // still needs both.
                            Log.w(TAG, "Unable to parse Message element of received GCM message - ignoring");
                        }

                    }

                    // The literal string "null" counts as missing, matching the parsing above.
                    if (title != null && alert != null && !title.equals("null") && !alert.equals("null")) {
                        Log.d(TAG, "Creating notification from game-specific GCM message");

                        // Only the exact string "true" turns on the big picture style.
                        boolean bigPicture = data.get("BigPicture") != null && data.get("BigPicture").equals("true");

                        // Cached before createNotification so the stack count already includes
                        // this message.
                        StackingNotifications.cacheNotification(context, title, alert);

                        String imageUrl = data.get("LargeIconUrl");

                        // Create and send the push notification for display
                        CyderoNotificationReceiver.createNotification(context, title, alert, payload, false, imageUrl, bigPicture);
                    }
                }
            }
        }
    }

    private JSONObject jsonFromMap(Map<String, String> data) {
        JSONObject eventData = new JSONObject();
        for (String key : data.keySet()) {
            try {
                // A key that fails is skipped; the rest of the map is kept.
                eventData.put(key, CyderoNotificationUtil.wrap(data.get(key)));
            } catch (JSONException ex) {
                Log.e(TAG, "Error packaging JSON from gcm message:" + ex.getMessage());
            }
        }
        return eventData;
    }

}
