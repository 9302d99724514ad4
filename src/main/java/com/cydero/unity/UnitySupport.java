/*
 * Static bridge between Java and Unity. Messages go out through UnityPlayer.UnitySendMessage. The
 * Unity-ready flag is set from within this package and can be read by anyone. The Google
 * advertising info is fetched on a background thread into a shared field.
 */
package com.cydero.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

/**
 * The one way from Java to the Unity scripts, and the flag that tells whether Unity has reported
 * ready for events.
 */
public class UnitySupport {
    private static final String TAG = "UnitySupport";

    /**
     * volatile so that a write made on one thread is seen by reads on others; it stays false until
     * a class in com.cydero.unity sets it.
     */
    private static volatile boolean cyderoPlatformReady = false;
    /**
     * Null until the background lookup succeeds, and it stays null if the lookup fails.
     */
    private static volatile AdvertisingIdClient.Info googleAdInfo;

    public static void invokeSendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public static boolean getCyderoPlatformReady() {
        return cyderoPlatformReady;
    }

    static void setCyderoPlatformReady(boolean ready) {
        cyderoPlatformReady = ready;
    }

    /**
     * True while the Unity player's activity is there.
     */
    public static boolean isUnity() {
        return UnityPlayer.currentActivity != null;
    }

    /**
     * The advertising id lookup blocks, so it runs off the main thread; a failure is only logged.
     */
    public static void retrieveGlobalGoogleAdInfo(Activity activity) {
        // Only the application context goes to the thread, so the thread does not hold the
        // activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to retrieve the Google advertising id info", e);
                }
            }
        }).start();
    }
}
