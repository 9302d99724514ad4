/*
 * Prepares app-wide services before any activity runs. attachBaseContext installs MultiDex first.
 * onCreate then records the static instance and hooks the UnityActivityManager singleton into
 * activity lifecycle callbacks and into ActivityManagerFactory. Only when the leanplumEnabled
 * boolean resource exists and is true does it also set up Leanplum lifecycle tracking, message
 * templates and a push customizer. Two static methods throw unchecked exceptions whenever they are
 * called.
 */
package com.cydero.unity;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.customtemplates.MessageTemplates;
import com.cydero.ActivityManagerFactory;
import com.cydero.notifications.CyderoNotificationReceiver;

public class CyderoUnityApplication extends Application {
    private static final String TAG = "CyderoUnityApplication";
    private static CyderoUnityApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        try {
            // Loads AsyncTask's class here, on the main thread at startup, so its static
            // initialization runs on that thread; any Throwable is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        UnityActivityManager.getInstance().initialize(this);
        // The factory receives the same singleton that was just registered for lifecycle
        // callbacks, so code going through the factory sees the activity it tracks.
        ActivityManagerFactory.setActivityManager(UnityActivityManager.getInstance());

        // If resource can't be found, continue on
        int resId = getResources().getIdentifier("leanplumEnabled", "bool", getPackageName());
        // getIdentifier returns 0 when the resource is absent; this is logged, and the Leanplum
        // setup below is then skipped.
        if (resId == 0) {
            Log.e(TAG, "Resources from values.xml are missing - the SDK isn't configured properly - failed to find leanplumEnabled");
        }

        if (resId != 0 && getResources().getBoolean(resId)) {
            LeanplumActivityHelper.enableLifecycleCallbacks(this);
            MessageTemplates.register(this);
            // The customizer adjusts pushes built by Leanplum; both overloads apply the same icon
            // and sound lookups.
            LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {
                @Override
                public void customize(NotificationCompat.Builder notificationBuilder, Bundle bundle) {
                    int resId = CyderoNotificationReceiver.getNotificationIconResId(getApplicationContext());
                    Uri soundUri = CyderoNotificationReceiver.getNotificationSoundUri(getApplicationContext());

                    // A resource id of 0 means no icon was found, so the builder keeps its
                    // existing icon; likewise a null sound URI leaves the sound unchanged.
                    if (resId != 0) {
                        notificationBuilder.setSmallIcon(resId);
                    }

                    if (soundUri != null) {
                        notificationBuilder.setSound(soundUri);
                    }
                }

                @Override
                public void customize(Notification.Builder notificationBuilder, Bundle bundle, @Nullable Notification.Style style) {
                    int resId = CyderoNotificationReceiver.getNotificationIconResId(getApplicationContext());
                    Uri soundUri = CyderoNotificationReceiver.getNotificationSoundUri(getApplicationContext());

                    if (resId != 0) {
                        notificationBuilder.setSmallIcon(resId);
                    }

                    if (soundUri != null) {
                        notificationBuilder.setSound(soundUri);
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Runs before onCreate; NoClassDefFoundError means the MultiDex library is not on the
            // classpath, which is logged and ignored.
            MultiDex.install(this);
        } catch (NoClassDefFoundError ex) {
            Log.i(TAG, "MultiDex.install() failed, but this is normal for non-Multidex builds.");
        }
    }

    @Nullable
    public static CyderoUnityApplication getInstance() {
        return instance;
    }

    public static void causeAndroidRuntimeException() {
        Log.d(TAG, "CyderoUnityApplication causeAndroidRuntimeException");
        // Throws after a debug log; nothing here catches it, so it propagates to the caller, as
        // does the IndexOutOfBoundsException below.
        throw new RuntimeException();
    }

    public static void causeAndroidOutOfRangeException() {
        Log.d(TAG, "CyderoUnityApplication causeAndroidOutOfRangeException");
        throw new IndexOutOfBoundsException();
    }
}
