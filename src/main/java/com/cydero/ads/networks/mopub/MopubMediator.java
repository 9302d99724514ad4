/*
 * Bridges MoPub into a Unity game. init starts the MoPub SDK on the UI thread of the Unity
 * activity. getFailureReason turns MoPub error codes into the shared AdFailureReason values that
 * the banner and interstitial listeners send back to Unity by name.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.networks.AdFailureReason;
import com.unity3d.player.UnityPlayer;

public class MopubMediator {

    public static void init(final String adUnitId) {
        Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
                // The completion callback is empty, so nothing tells the caller when
                // initialization has finished.
                MoPub.initializeSdk(unityActivity, sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                    }
                });
            }
        });
    }


    public static AdFailureReason getFailureReason(MoPubErrorCode moPubErrorCode) {
        // Null is mapped before the switch, because switching on a null enum throws a
        // NullPointerException.
        if (moPubErrorCode == null) {
            return AdFailureReason.UNSPECIFIED;
        }

        switch (moPubErrorCode) {
            case NO_FILL:
                return AdFailureReason.NO_FILL;
            // Both network states become NETWORK_ERROR, and every other code falls through to
            // UNSPECIFIED.
            case NETWORK_INVALID_STATE:
            case NETWORK_TIMEOUT:
                return AdFailureReason.NETWORK_ERROR;
            default:
                return AdFailureReason.UNSPECIFIED;
        }
    }
}
