/*
 * Static bridge that runs MoPub rewarded-video calls on the Unity activity's UI thread. Loading
 * records the current Unity activity, which showing later reuses, and hooks a fresh listener as
 * both the rewarded-video and the custom-event listener before each load. Availability is asked of
 * MoPub directly, per ad unit id, with no thread hop.
 */
package com.cydero.ads.networks.mopub.rewardedvideo;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideos;
import com.unity3d.player.UnityPlayer;

public class RewardedVideoMopubMediator {
    /**
     * Captured at load time and reused by show, so a show posts to the activity that was current
     * when the last load ran.
     */
    private static Activity unityActivity;

    /**
     * Registers a new RewardedVideoAdListener for the rewarded-video events, then loads.
     */
    public static void loadRewardedVideo(final String adUnitId) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener();

                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoAdListener);
                MoPubRewardedVideos.setRewardedVideoCustomEventAdListener(rewardedVideoAdListener);
                MoPubRewardedVideos.loadRewardedVideo(adUnitId);
            }
        });
    }

    public static boolean isRewardedVideoAvailable(String adUnitId) {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    /**
     * Requires a prior loadRewardedVideo; check isRewardedVideoAvailable first.
     */
    public static void showRewardedVideo(final String adUnitId) {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }
        });
    }
}
