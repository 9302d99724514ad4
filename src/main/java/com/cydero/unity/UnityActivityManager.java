package com.cydero.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cydero.ActivityManager;

/**
 * Tracks the current activity through application lifecycle callbacks. Each initialize call
 * registers the callbacks again, so calling it twice would count every resume twice.
 */
public class UnityActivityManager implements ActivityManager {
    private static UnityActivityManager instance;
    private String mainPackageName;

    protected Activity currentActivity;
    protected int numActiveActivities;
    protected long lastActiveMillis;

    protected UnityActivityManager() {
    }

    /**
     * Fetches the current application context, typically the current activity.
     * <p>
     * See the note in {@link #getCurrentActivity()} for behavior during transitions.
     *
     * @return The current Context.
     */
    public static Context getCurrentContext() {
        // Returns null before getInstance has been called, and between an activity pausing and the
        // next one starting.
        if (instance != null && instance.currentActivity != null) {
            return instance.currentActivity;
        }
        return null;
    }

    /**
     * Lazy and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized UnityActivityManager getInstance() {
        if (instance == null) {
            instance = new UnityActivityManager();
        }
        return instance;
    }

    /**
     * Registers this class's activity lifecycle callbacks with the given application.
     *
     * @param applicationContext The current Application
     */
    public void initialize(Application applicationContext) {
        applicationContext.registerActivityLifecycleCallbacks(this);

        mainPackageName = applicationContext.getPackageName();
    }

    /**
     * Use this method if the current activity was started prior to initialization.
     */
    public void initialize(Application applicationContext, Activity activity) {
        applicationContext.registerActivityLifecycleCallbacks(this);
        mainPackageName = applicationContext.getPackageName();
        // Counts only as started, not resumed. numActiveActivities stays 0 until the next resume,
        // and a pause before that is clamped back to 0.
        onActivityStarted(activity);
    }

    /**
     * Checks whether the game is currently in the foreground.
     *
     * @return true if we are definitely in the foreground, false if unsure
     */
    public boolean isInForeground() {
        return currentActivity != null;
    }

    /**
     * Fetches the current activity.
     * <p>
     * Note, during Activity transitions, the old Activity's onPaused() is called before
     * the new Activity's onStarted() is called.
     *
     * @return The current Activity.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        numActiveActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only clears the field when the paused activity is still the current one. This keeps a
        // newer activity that was already recorded from being dropped.
        if (activity == currentActivity) {
            currentActivity = null;
        }
        // Wall-clock time of the most recent pause of any activity.
        lastActiveMillis = System.currentTimeMillis();

        // Decrement the number of active activities, never going below zero
        numActiveActivities--;
        // For example, a pause with no matching counted resume takes the count from 0 to -1, and
        // it is reset to 0.
        if (numActiveActivities < 0) {
            numActiveActivities = 0;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public String getMainPackageName() {
        return mainPackageName;
    }
}
