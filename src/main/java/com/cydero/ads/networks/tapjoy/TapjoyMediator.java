/*
 * Starts Tapjoy for the Unity game and keeps it informed of the activity lifecycle. init registers
 * one shared instance as an application lifecycle callback, then connects and reports the outcome
 * to the "OfferwallAdsManager" Unity object. getFailureReason converts Tapjoy errors for the
 * offerwall listener.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;

import com.cydero.ads.networks.AdFailureReason;
import com.cydero.unity.UnitySupport;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class TapjoyMediator extends EmptyActivityLifecycleCallbacks {

    private static final String unityManagingGameObjectName = "OfferwallAdsManager";

    private static final String managingMethodNameOfferWallInitSuccess = "HandleOfferWallInitSuccess";
    private static final String managingMethodNameOfferWallInitFailure = "HandleOfferWallInitFailure";

    /**
     * Set on the first init call and never cleared, so later init calls reconnect without
     * registering a second callback.
     */
    private static TapjoyMediator lifecycleCallbacks;

    /**
     * Needs UnityPlayer.currentActivity to be set; the extra argument is not used.
     */
    public static void init(String sdkKey, String userId, String extra){
        // Registered once, so Tapjoy hears of every activity start and stop.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new TapjoyMediator();
            UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // Left empty, so Tapjoy connects with no extra options.
        Hashtable<String, Object> connectFlags = new Hashtable<>();

        Tapjoy.connect(UnityPlayer.currentActivity, sdkKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // The user id is applied only after a successful connect.
                Tapjoy.setUserID(userId);
                UnitySupport.invokeSendMessage(TapjoyMediator.unityManagingGameObjectName, TapjoyMediator.managingMethodNameOfferWallInitSuccess, "");
            }

            @Override
            public void onConnectFailure() {
                UnitySupport.invokeSendMessage(TapjoyMediator.unityManagingGameObjectName, TapjoyMediator.managingMethodNameOfferWallInitFailure, "");
            }
        });
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Tapjoy.onActivityStart(activity);
     }

    public static AdFailureReason getFailureReason(TJError error) {
        // Only a default branch exists, so every error code maps to UNSPECIFIED.
        switch (error.code) {
            default: return AdFailureReason.UNSPECIFIED;
        }
    }
}
