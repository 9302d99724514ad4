/*
 * Static holder through which any code reads the current activity and foreground state from
 * whichever ActivityManager was last set; setting null returns to the no-manager defaults.
 */
package com.cydero;

import android.app.Activity;

/**
 * Holds the application's ActivityManager; with none set there is no current activity and the app
 * is not in the foreground.
 */
public class ActivityManagerFactory {
    private static ActivityManager activityManager;

    public static void setActivityManager(ActivityManager manager) {
        activityManager = manager;
    }

    public static Activity getCurrentActivity() {
        return activityManager != null ? activityManager.getCurrentActivity() : null;
    }

    public static boolean isInForeground() {
        return activityManager != null && activityManager.isInForeground();
    }
}
