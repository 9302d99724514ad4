/*
 * Holds the single MoPub interstitial that the Unity side works with. loadInterstitial builds and
 * loads it on the UI thread with an InterstitialAdListener, isInterstitialAvailable checks whether
 * it is ready, and showInterstitial displays it. loadInterstitial must run before
 * showInterstitial, which relies on the activity and interstitial that loadInterstitial stored.
 */
package com.cydero.ads.networks.mopub.interstitial;

import android.app.Activity;

import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.player.UnityPlayer;

public class InterstitialMopubMediator extends DefaultInterstitialAdListener {
    private static Activity unityActivity;
    private static MoPubInterstitial moPubInterstitial;

    /**
     * Each call replaces the held interstitial with a new one. A previous one that loaded and was
     * never shown is destroyed here; one being shown is left to finish.
     */
    public static void loadInterstitial(final String adUnitId) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A held interstitial that is still loading is not destroyed here, only replaced.
                // Dismissed or failed ones are destroyed by InterstitialAdListener.
                if (moPubInterstitial != null && moPubInterstitial.isReady()) {
                    moPubInterstitial.destroy();
                }
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener();

                moPubInterstitial = new MoPubInterstitial(UnityPlayer.currentActivity, adUnitId);
                moPubInterstitial.setInterstitialAdListener(interstitialAdListener);
                moPubInterstitial.setInterstitialCustomEventAdListener(interstitialAdListener);
                moPubInterstitial.load();
            }
        });
    }

    public static boolean isInterstitialAvailable() {
        // This reads the field on the calling thread, while loadInterstitial assigns it later on
        // the UI thread. Right after a load call, it can still see the previous interstitial or
        // null.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    public static void showInterstitial() {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moPubInterstitial.show();
            }
        });
    }

}
