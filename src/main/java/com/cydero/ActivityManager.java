/*
 * Lifecycle-callback object that also reports the current activity and whether the app is
 * foregrounded.
 */
package com.cydero;

import android.app.Activity;
import android.app.Application;

/**
 * Tracks the activities of the application through its lifecycle callbacks.
 */
public interface ActivityManager extends Application.ActivityLifecycleCallbacks {
    Activity getCurrentActivity();

    boolean isInForeground();
}
