// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loadedAdUnitIds = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setRewardedVideoCustomEventAdListener(RewardedVideoCustomEventAdListener listener) {
    }

    public static void loadRewardedVideo(String adUnitId) {
        loadedAdUnitIds.add(adUnitId);
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    /**
     * Only reports started: unlike MoPub, completed and closed never follow, so no reward is ever
     * given.
     */
    public static void showRewardedVideo(String adUnitId) {
        if (loadedAdUnitIds.remove(adUnitId) && rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoStarted(adUnitId);
        }
    }
}
