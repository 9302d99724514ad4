/*
 * Relays MoPub rewarded video events to Unity: each callback sends one message to the game object
 * named in unityManagingGameObjectName, choosing the handler method by event. The payload is an
 * empty string, a failure reason name or a reward string. Error codes pass through
 * MopubMediator.getFailureReason, and the resulting enum constant is sent by its name rather than
 * as a MoPub code. No callback forwards the ad unit id, so Unity cannot tell units apart, and the
 * class keeps no state between calls.
 */
package com.cydero.ads.networks.mopub.rewardedvideo;

import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.RewardedVideoCustomEventAdListener;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.unity.UnitySupport;

import java.util.Set;

public class RewardedVideoAdListener implements MoPubRewardedVideoListener, RewardedVideoCustomEventAdListener {

    /**
     * Unity delivers each message by game object name, so this must match the object in the scene;
     * the handler names below must likewise match methods on that object.
     */
    private static final String unityManagingGameObjectName  = "RewardedAdsManager";

    private static final String managingMethodNameRewardedReady             = "HandleRewardedReady";
    private static final String managingMethodNameRewardedReward            = "HandleRewardedReward";
    private static final String managingMethodNameRewardedFinished          = "HandleRewardedFinished";
    private static final String managingMethodNameRewardedTapped            = "HandleRewardedTapped";
    private static final String managingMethodNameRewardedShown             = "HandleRewardedShown";
    private static final String managingMethodNameRewardedShowFailed        = "HandleRewardedShowFailed";
    private static final String managingMethodNameRewardedLoadFailed        = "HandleRewardedLoadFailed";

    /**
     * These three report individual custom event load attempts, separate from the overall ready or
     * failed state sent above.
     */
    private static final String managingMethodNameRewardedAttempted               = "HandleRewardedWillAttemptLoad";
    private static final String managingMethodNameRewardedAttemptSucceeded        = "HandleRewardedAttemptSucceeded";
    private static final String managingMethodNameRewardedAttemptFailed           = "HandleRewardedAttemptFailed";

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedReady, "");
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedLoadFailed, MopubMediator.getFailureReason(errorCode).name());
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedShown, "");
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // The MoPub error code is dropped here, so Unity receives an empty payload, unlike the
        // load failure path.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedShowFailed, "");
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId)
    {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedTapped, "");
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedFinished, "");
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // Key and value are joined with "&:&" and pairs with "&,&". For example, label "coins" and
        // amount 50 give "currencyType&:&coins&,&amount&:&50", so the Unity side must split on the
        // same separators.
        final String rewardMessage = "currencyType&:&" + reward.getLabel() + "&,&amount&:&" + reward.getAmount();
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedReward, rewardMessage);
    }

    @Override
    public void onCustomEventRewardedVideoAttempted(final String adUnitId, final String customEventClassName)
    {
        // Only the simple class name is sent: "a.b.FooAdapter" becomes "FooAdapter". With no dot,
        // lastIndexOf gives -1, so the substring starts at 0 and the whole name is kept.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedAttempted, customEventClassName.substring(customEventClassName.lastIndexOf(".") + 1));
    }

    @Override
    public void onCustomEventRewardedVideoAttemptSucceeded(final String adUnitId, final String customEventClassName)
    {
        // Unlike the attempt message, the fully qualified class name is sent here.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedAttemptSucceeded, customEventClassName);
    }

    @Override
    public void onCustomEventRewardedVideoFailed(final String adUnitId, final MoPubErrorCode errorCode)
    {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedAttemptFailed, MopubMediator.getFailureReason(errorCode).name());
    }
}
