// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.mobileads;

public interface RewardedVideoCustomEventAdListener {
    void onCustomEventRewardedVideoAttempted(String adUnitId, String customEventClassName);

    void onCustomEventRewardedVideoAttemptSucceeded(String adUnitId, String customEventClassName);

    void onCustomEventRewardedVideoFailed(String adUnitId, MoPubErrorCode errorCode);
}
