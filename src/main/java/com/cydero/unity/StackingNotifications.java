/*
 * Persists a JSON array of title and message objects in the "CyderoPrefs" preferences. Each new
 * notification is read back, appended, and the whole array is rewritten.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the texts of the notifications shown since the activity last opened, so that several can
 * be stacked into one summary. CyderoUnityActivity clears them.
 */
public class StackingNotifications {
    private static final String TAG = "StackingNotifications";
    private static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    private static final String CACHED_NOTIFS_KEY = "CachedNotifs";

    public static void cacheNotification(Context context, String title, String message) {
        JSONArray notifs = getCachedNotifications(context);
        // A missing value and an unparseable one both give null, so a corrupt cache is replaced by
        // a fresh array holding just this notification.
        if (notifs == null) {
            notifs = new JSONArray();
        }
        try {
            JSONObject notif = new JSONObject();
            notif.put("title", title);
            notif.put("message", message);
            notifs.put(notif);
        } catch (JSONException e) {
            Log.w(TAG, "Failed to cache notification: " + e.getMessage());
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getCachedNotifications sees the new entry.
        prefs(context).edit().putString(CACHED_NOTIFS_KEY, notifs.toString()).apply();
    }

    /**
     * @return the cached notifications, or null when there are none.
     */
    public static JSONArray getCachedNotifications(Context context) {
        // The null default tells a missing key apart from a stored "[]", which parses to an empty
        // JSONArray rather than null.
        String cached = prefs(context).getString(CACHED_NOTIFS_KEY, null);
        if (cached == null) {
            return null;
        }
        try {
            return new JSONArray(cached);
        } catch (JSONException e) {
            Log.w(TAG, "Cached notifications are not valid JSON: " + e.getMessage());
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
