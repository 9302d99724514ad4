/*
 * Schedules, posts, stacks and cancels local notifications, and posts remote ones on behalf of the
 * messaging service. Scheduling arms an exact-time broadcast alarm that comes back to onReceive,
 * which forwards local alarms to Unity as JSON, caches the message and calls createNotification.
 * createNotification builds either a single notification or, with two or more cached messages, an
 * inbox-style summary. Sound preference, scheduled alarm ids and channel setup share static state
 * and the "CyderoPrefs" preferences. setUnityReady should run once an activity exists, because it
 * loads preferences and creates the Android O channels.
 */
package com.cydero.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cydero.ActivityManagerFactory;
import com.cydero.unity.PendingEventManager;
import com.cydero.unity.StackingNotifications;
import com.cydero.unity.UnitySupport;
import com.cydero.utils.CyderoBitmapUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarm broadcasts armed by scheduleNotificationWithExtras and holds the static
 * helpers that build and post notifications.
 */
public class CyderoNotificationReceiver extends BroadcastReceiver {
    /**
     * Set on every alarm intent, both when scheduling and when cancelling, so the rebuilt cancel
     * intent matches the scheduled one.
     */
    private static final String INTENT_ACTION = CyderoNotificationReceiver.class.getCanonicalName();

    private static final String INTENT_TITLE_KEY = "Title";
    private static final String INTENT_MESSAGE_KEY = "Message";
    private static final String NOTIF_SOUNDS_KEY = "NotifSoundsEnabled";

    private static final String CYDERO_PREFS_NAME = "CyderoPrefs";

    /**
     * Default resource names, used until the icon or sound setter gives a different name.
     */
    private static final String NOTIFICATIONS_ICON_RESOURCE_NAME = "notifications_icon";
    private static final String NOTIFICATIONS_SOUND_RESOURCE_NAME = "cydero_notification";
    private static final String NOTIFICATIONS_RESOURCE_STRING = "notification_you_have_unread_messages";
    private static final String NOTIFICATIONS_RESOURCE_LOCAL_CHANNEL_NAME = "sp_notification_local_channel_name";
    private static final String NOTIFICATIONS_RESOURCE_REMOTE_CHANNEL_NAME = "sp_notification_remote_channel_name";
    /**
     * Must equal the event name in CyderoFirebaseMessagingService, since Unity gets local and
     * remote notifications under the same event.
     */
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeNotificationReceived";

    private static final String GROUP_LOCAL_NOTIF = "GroupLocalNotif";

    /**
     * Comma-joined request codes of every alarm scheduled since the last clearNotifications, e.g.
     * "123,456".
     */
    private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
    private static final String ID_SEPARATOR = ",";

    private static final String INTENT_LOCAL_NOTIF_KEY = "IsLocalNotif";

    /**
     * Prefix on app-supplied extra keys, so they can't clash with the Title, Message and
     * IsLocalNotif extras; onReceive strips it again.
     */
    private static final String INTENT_EXTRA_DATA_PREFIX = "APP_EXTRA:";

    public static final String LOCAL_NOTIFICATION_CHANNEL = "cydero_local";
    public static final String REMOTE_NOTIFICATION_CHANNEL = "cydero_remote";
    private static final String PAYLOAD_DEEP_LINK = "uriDeepLink";

    /**
     * Defaults to enabled until ensurePrefsLoaded reads the persisted value or the setter changes
     * it.
     */
    private static boolean s_notificationSoundsEnabled = true;
    private static String s_notificationsIconResourceName;
    private static String s_notificationsSoundResourceName;

    private static String TAG = "SP-NotificationReceiver";
    /**
     * Set once the sound flag has been read or written, so ensurePrefsLoaded reads preferences
     * only once per process.
     */
    private static boolean sPrefsLoaded;

    /**
     * Needs UnityPlayer.currentActivity to be set; it reads preferences, delivers events queued
     * before Unity was ready, and on Android O and later registers both channels.
     */
    public static void setUnityReady() {
        ensurePrefsLoaded(UnityPlayer.currentActivity);
        PendingEventManager.sendPendingEvents();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(UnityPlayer.currentActivity);
        }
    }

    /**
     * Registers both channels with default importance; if a channel id already exists, Android
     * keeps that channel as it is.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Resources resources = context.getResources();

        int resourceIdRemote = resources.getIdentifier(NOTIFICATIONS_RESOURCE_REMOTE_CHANNEL_NAME, "string", context.getPackageName());
        int resourceIdLocal = resources.getIdentifier(NOTIFICATIONS_RESOURCE_LOCAL_CHANNEL_NAME, "string", context.getPackageName());

        String remoteChannelName = resourceIdRemote != 0 ?
                resources.getString(resourceIdRemote) : "Remote notifications";
        String localChannelName = resourceIdLocal != 0 ?
                resources.getString(resourceIdLocal) : "Local notifications";

        NotificationChannel localNotificationChannel =
                new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL, localChannelName, NotificationManager.IMPORTANCE_DEFAULT);

        NotificationChannel remoteNotificationChannel =
                new NotificationChannel(REMOTE_NOTIFICATION_CHANNEL, remoteChannelName, NotificationManager.IMPORTANCE_DEFAULT);

        // The sound flag must be loaded before the channels are built, because on O and later a
        // channel's sound is fixed when the channel is first created.
        ensurePrefsLoaded(context);
        Uri defaultSound = getNotificationSoundUri(context);
        // With sounds disabled or no sound resource, the channels keep the system default sound.
        if (s_notificationSoundsEnabled && defaultSound != null) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            localNotificationChannel.setSound(defaultSound, attr);
            remoteNotificationChannel.setSound(defaultSound, attr);
        }
        List<NotificationChannel> notificationChannels =
                Arrays.asList(localNotificationChannel, remoteNotificationChannel);
        notificationManager.createNotificationChannels(notificationChannels);
    }

    /**
     * Requires UnityPlayer.currentActivity to be non-null. On O and later, this only affects
     * channels not yet created.
     */
    public static void setNotificationSoundEnabled(boolean enabled) {
        s_notificationSoundsEnabled = enabled;
        // Persist setting
        Activity activity = UnityPlayer.currentActivity;
        SharedPreferences prefs = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIF_SOUNDS_KEY, enabled);
        editor.apply();
        // Marked loaded so that ensurePrefsLoaded does not overwrite the new value with the stored
        // one while apply writes in the background.
        sPrefsLoaded = true;
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm delaySeconds from now, e.g. 60 gives the current time plus
     * 60000 ms, and records its id. Nothing is scheduled or recorded when no current activity is
     * found.
     */
    public static void scheduleNotificationWithExtras(String title, String message, int delaySeconds, boolean localNotificationFlag, String[] extraKeys, String[] extraValues)
    {
        Activity activity = null;
        if (UnitySupport.isUnity()) {
            activity = UnityPlayer.currentActivity;
        } else {
            activity = ActivityManagerFactory.getCurrentActivity();
        }
        if (activity != null) {
            Calendar notificationTime = Calendar.getInstance();
            notificationTime.setTimeInMillis(System.currentTimeMillis());
            notificationTime.add(Calendar.SECOND, delaySeconds);

            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

            // The millisecond clock cast to int serves as the PendingIntent request code, so
            // alarms scheduled in different milliseconds get separate PendingIntents instead of
            // replacing each other.
            int id = (int) System.currentTimeMillis();
            String idString = String.valueOf(id);
            Intent alarmIntent = new Intent(activity, CyderoNotificationReceiver.class);
            alarmIntent.putExtra(INTENT_TITLE_KEY, title);
            alarmIntent.putExtra(INTENT_MESSAGE_KEY, message);
            alarmIntent.putExtra(INTENT_LOCAL_NOTIF_KEY, localNotificationFlag);
            // Extras are copied only when both arrays are non-null and the same length; a pair
            // with a null key or null value is skipped.
            if (extraKeys != null && extraKeys.length > 0 && extraValues != null && extraValues.length == extraKeys.length) {
                for (int i = 0; i < extraKeys.length; i ++) {
                    if (extraKeys[i] != null && extraValues[i] != null) {
                        alarmIntent.putExtra(INTENT_EXTRA_DATA_PREFIX + extraKeys[i], extraValues[i]);
                    }
                }
            }
            // Intent extras are not part of PendingIntent matching, so action, component and
            // request code alone identify this alarm for a later cancel.
            alarmIntent.setAction(INTENT_ACTION);

            // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request
            // code already exists.
            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingAlarmIntent);

            // Save the id in our preferences
            SharedPreferences prefs = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
            // An empty string stands for no ids, so the first id is stored alone and later ones
            // are appended after a comma.
            String storedScheduledIds = prefs.getString(SCHEDULED_IDS_KEY, "");
            // For example, stored "123" plus new id 456 gives "123,456"; stored "" gives "456".
            String newScheduledIds = !"".equals(storedScheduledIds) ? storedScheduledIds + ID_SEPARATOR + idString : idString;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SCHEDULED_IDS_KEY, newScheduledIds);
            editor.apply();
        }
    }

    public static void scheduleNotification(String title, String message, int delaySeconds, boolean localNotificationFlag)
    {
        scheduleNotificationWithExtras(title, message, delaySeconds, localNotificationFlag, null, null);
    }

    /**
     * Removes all posted notifications of the app, cancels every alarm recorded under ScheduledIds
     * and then deletes that key. Does nothing without a current activity.
     */
    public static void clearNotifications()
    {
        Activity activity = null;
        if (UnitySupport.isUnity()) {
            activity = UnityPlayer.currentActivity;
        } else {
            activity = ActivityManagerFactory.getCurrentActivity();
        }
        if (activity != null) {
            NotificationManager nm = (NotificationManager) activity.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes posted notifications only; pending alarms are cancelled separately
            // below.
            nm.cancelAll();

            SharedPreferences prefs = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
            String storedScheduledIds = prefs.getString(SCHEDULED_IDS_KEY, "");
            if (storedScheduledIds.length() > 0) {
                // The limit -1 keeps trailing empty strings, so every comma-separated item is
                // parsed back to its request code.
                String[] scheduledIds = storedScheduledIds.split(ID_SEPARATOR, -1);
                AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // Rebuilt without extras; it still matches each scheduled intent because only
                // component, action and request code are compared.
                Intent alarmIntent = new Intent(activity, CyderoNotificationReceiver.class);
                alarmIntent.setAction(INTENT_ACTION);
                for (String id : scheduledIds) {
                    alarmManager.cancel(PendingIntent.getBroadcast(activity.getApplicationContext(), Integer.parseInt(id), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(SCHEDULED_IDS_KEY);
                editor.apply();
            }
        }
    }

    /**
     * Uses the name set through setNotificationsIconResourceName if there is one, otherwise
     * "notifications_icon".
     */
    public static int getNotificationIconResId(Context context) {
        String iconName = s_notificationsIconResourceName != null ? s_notificationsIconResourceName : NOTIFICATIONS_ICON_RESOURCE_NAME;
        // Returns 0 when the drawable does not exist; individualNotification then sets the
        // system's default app icon, as a notification can't be posted without a small icon.
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    /**
     * Returns null when the named raw resource does not exist, which leaves the default sound in
     * place.
     */
    public static Uri getNotificationSoundUri(Context context) {
        String soundName = s_notificationsSoundResourceName != null ? s_notificationsSoundResourceName : NOTIFICATIONS_SOUND_RESOURCE_NAME;
        int rawId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        if (rawId == 0) {
            return null;
        }
        // Builds an android.resource URI from the package name and numeric id, the form both
        // channels and notifications accept.
        String uriString = ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+context.getPackageName()+"/"+rawId;
        return Uri.parse(uriString);
    }

    /**
     * Every notification is posted with id 0, so each new one replaces the previous; the stacked
     * summary therefore lists all cached messages instead of adding a new entry.
     */
    public static void createNotification(Context context, String title, String message, String payload, boolean isLocalNotification, String imageUrl, boolean bigPicture) {
        // Local notifications are dropped while the app is in the foreground; remote ones are
        // always built here.
        if (isLocalNotification && ActivityManagerFactory.isInForeground() == true) {
            return;
        }
        JSONArray notifs = StackingNotifications.getCachedNotifications(context);
        int count = notifs != null ? notifs.length() : 0;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // Two or more cached messages produce a summary; with 0 or 1 cached, the given title and
        // message are shown directly.
        if(count >= 2) {
            builder = collateNotifications(context, title, payload, isLocalNotification, notifs, imageUrl, bigPicture);
        } else {
            builder = individualNotification(context, title, message,payload, isLocalNotification, imageUrl, bigPicture);
        }

        Notification notification = builder != null ? builder.build() : null;

        if (notification != null) {
            // Nothing is posted when building failed, for example when a JSON or launch error made
            // the builder null.
            nm.notify(0, notification);
        } else {
            Log.w(TAG, "Notification was not created");
        }
    }

    /**
     * Builds the single notification with a count text as its body, then on KitKat Watch and later
     * adds one inbox line per cached message. Returns null if a cached entry can't be read as
     * JSON.
     */
    private static NotificationCompat.Builder collateNotifications(Context context, String title, String payload, boolean isLocalNotification, JSONArray notifs, String imageUrl, boolean bigPicture) {
        try {
            Resources resources = context.getResources();
            int quantityId = resources.getIdentifier(NOTIFICATIONS_RESOURCE_STRING, "string", context.getPackageName());
            // Replaces "{quantity}" in the string resource with the cached count, e.g. three
            // cached messages turn "You have {quantity} messages" into "You have 3 messages".
            String alert = resources.getString(quantityId).replace("{quantity}", String.valueOf(notifs.length()));
            NotificationCompat.Builder builder = individualNotification(context, title, alert, payload, isLocalNotification, imageUrl, bigPicture);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && builder != null) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (int i=0; i<notifs.length(); i++) {
                    // Each cached entry must be an object with a "message" string, or the
                    // JSONException returns null for the whole summary.
                    JSONObject notif = notifs.getJSONObject(i);
                    inboxStyle.addLine(notif.getString("message"));
                }
                inboxStyle.setBigContentTitle(title);
                builder.setStyle(inboxStyle);
                // Marks this notification as the summary of the GroupLocalNotif group.
                builder.setGroup(GROUP_LOCAL_NOTIF);
                builder.setGroupSummary(true);
            }
            return builder;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the persisted sound flag the first time it is called, defaulting to true when nothing
     * was saved; later calls keep the in-memory value.
     */
    private static void ensurePrefsLoaded(Context context) {
        if (!sPrefsLoaded) {
            SharedPreferences prefs = context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
            s_notificationSoundsEnabled = prefs.getBoolean(NOTIF_SOUNDS_KEY, true);
            sPrefsLoaded = true;
        }
    }

    /**
     * Builds the notification that opens either a deep link or the app's launcher activity.
     * Returns null on any exception, such as a payload that is null or an app without a launch
     * intent.
     */
    private static NotificationCompat.Builder individualNotification(Context context, String title, String message, String payload, boolean isLocalNotification, String imageUrl, boolean bigPicture) {
        int icon = getNotificationIconResId(context);
        Uri alarmSound = getNotificationSoundUri(context);

        try {
            boolean launchDeepLink  = false;
            String deepLinkUrl = "";
            // The substring check skips JSON parsing for payloads that cannot hold the deep-link
            // key; an empty extracted link falls back to the launcher activity.
            if (payload.contains(PAYLOAD_DEEP_LINK))
            {
                deepLinkUrl = extractDeepLinkFromPayload(payload);
                launchDeepLink = !deepLinkUrl.isEmpty();
            }

            // Without a deep link, the launcher activity's class is loaded by name so the tap
            // opens the same activity the home screen would.
            Intent notificationIntent = launchDeepLink ? new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl))
                    : new Intent(context, Class.forName(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName()));

            notificationIntent.putExtra("NotificationLaunch", true);
            notificationIntent.putExtra("payload", payload);
            if(isLocalNotification) {
                notificationIntent.putExtra(INTENT_LOCAL_NOTIF_KEY, true);
            }
            // Request code 0 is shared by all content intents, so with FLAG_UPDATE_CURRENT a
            // matching earlier PendingIntent gets the newest payload extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(title + " " + message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true);

            if (!TextUtils.isEmpty(imageUrl) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                Bitmap bitmap = CyderoBitmapUtil.getLargeIconFromUrl(context, imageUrl);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                    if (bigPicture) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    }
                }
                else {
                    Log.w(TAG, String.format("Large icon download failed for URL: %s", imageUrl));
                }
            }

            // On O and later, sound comes from the channel, so only the channel id is set; before
            // O the sound is set per notification when enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(isLocalNotification ? LOCAL_NOTIFICATION_CHANNEL : REMOTE_NOTIFICATION_CHANNEL);
            } else {
                // Sound setup errors are caught here so they don't stop the notification from
                // being built.
                try {
                    ensurePrefsLoaded(context);
                    if (alarmSound != null && s_notificationSoundsEnabled == true) {
                        builder.setSound(alarmSound);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A notification can't be posted without a small icon, so the system's default app
            // icon is used when the drawable is missing.
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);

            return builder;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read on every later build; a null name brings back the default resource name.
     */
    public static void setNotificationsIconResourceName(String resourceName) {
        s_notificationsIconResourceName = resourceName;
    }

    public static void setNotificationsSoundResourceName(String resourceName) {
        s_notificationsSoundResourceName = resourceName;
    }

    /**
     * Returns the deep-link string, or "" when the payload is not valid JSON or the key is
     * missing.
     */
    private static String extractDeepLinkFromPayload(String payload)
    {
        String deepLink = "";
        try
        {
            JSONObject jsonObject = new JSONObject(payload);
            // In org.json, get throws JSONException for a missing key instead of returning null,
            // so that case reaches the catch and keeps "".
            if(jsonObject.get(PAYLOAD_DEEP_LINK) != null)
            {
                deepLink = jsonObject.getString(PAYLOAD_DEEP_LINK);
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Payload null or not valid json object");
        }
        return deepLink;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored, because title and message are read from the
        // extras.
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }

        // Intents carrying "lp_message" are left for the Leanplum handling.
        if (extras.getString("lp_message") != null) {
            // Ignore if leanplum push
            return;
        }
        // Only alarms scheduled with the local flag are sent to Unity, under the same event name
        // the remote messages use.
        boolean localNotification = extras.getBoolean(INTENT_LOCAL_NOTIF_KEY, false);
        if(localNotification) {
            // propagate native message for local notification to Unity
            JSONObject eventData = new JSONObject();
            for (String key : extras.keySet()) {
                try {
                    // Every extra is copied with the prefix removed, e.g. "APP_EXTRA:level"
                    // becomes "level"; Title, Message and IsLocalNotif are copied as they are.
                    eventData.put(key.replace(INTENT_EXTRA_DATA_PREFIX, ""), CyderoNotificationUtil.wrap(extras.get(key)));
                } catch (JSONException ex) {
                    Log.e(TAG, "Error packaging JSON from gcm message:" + ex.getMessage());
                }
            }
            try {
                eventData.put("notification_type", "local");
            } catch (JSONException ex) {
                Log.e(TAG, "Error adding notification_type to JSON payload:" + ex.getMessage());
            }
            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_NOTIFICATION_RECEIVED, eventData.toString());
        }
        String title = extras.getString(INTENT_TITLE_KEY);
        String message = extras.getString(INTENT_MESSAGE_KEY);
        String imageUrl = extras.getString("LargeIconUrl");

        boolean bigPicture = extras.getString("BigPicture") != null && extras.getString("BigPicture").equals("true");

        // The payload is shaped as
        // {"Message":{"Title":...,"Text":...},"SPLaunchedFromNotification":true}, matching the
        // Message, Title and Text keys the messaging service reads from remote data.
        JSONObject messageContentObject = new JSONObject();
        JSONObject messageObject = new JSONObject();
        try {
            messageObject.put("Title", title);
            messageObject.put("Text", message);
            messageContentObject.put(INTENT_MESSAGE_KEY, messageObject);
            messageContentObject.put("SPLaunchedFromNotification", true);
        } catch (JSONException e) {
            Log.e(TAG, "Failed creating local notification JSON payload:" + e.getMessage());
        }
        String payload = messageContentObject.toString();

        // The message is cached before createNotification so the stack count includes it; for
        // example, one earlier cached message plus this one gives two and a summary.
        if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
            Log.d(TAG, "Handling custom push intent. " + title + " | " + message);
            StackingNotifications.cacheNotification(context,title,message);
            createNotification(context, title, message,payload, localNotification, imageUrl, bigPicture);
        }
    }
}
