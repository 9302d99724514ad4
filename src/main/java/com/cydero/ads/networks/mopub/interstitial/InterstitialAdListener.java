/*
 * Receives MoPub interstitial callbacks, including the per-adapter custom-event ones, and forwards
 * each to the Unity object InterstitialAdsManager through UnitySupport.invokeSendMessage, with a
 * handler name and a string argument. Load failures and dismissals also destroy the interstitial
 * they report on. Failure codes reach Unity as AdFailureReason names via
 * MopubMediator.getFailureReason.
 */
package com.cydero.ads.networks.mopub.interstitial;

import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.InterstitialCustomEventAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.unity.UnitySupport;

public class InterstitialAdListener extends DefaultInterstitialAdListener implements InterstitialCustomEventAdListener {
    private static final String managingMethodNameInterstitialReady = "HandleInterstitialReady";
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
    private static final String managingMethodNameInterstitialShown = "HandleInterstitialDidAppear";
    private static final String managingMethodNameInterstitialFinished = "HandleInterstitialFinished";
    private static final String managingMethodNameInterstitialClicked = "HandleInterstitialTapped";
    private static final String managingMethodNameInterstitialAttempted = "HandleInterstitialWillAttemptLoad";
    private static final String managingMethodNameInterstitialAttemptSucceeded = "HandleInterstitialAttemptSucceeded";
    private static final String managingMethodNameInterstitialAttemptFailed = "HandleInterstitialAttemptFailed";
    private static final String unityManagingGameObjectName = "InterstitialAdsManager";

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialReady, "");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdFailureReason moFailureReason = MopubMediator.getFailureReason(errorCode);
        // A null interstitial is skipped. Otherwise it is destroyed before Unity is told, so the
        // failed object is already released when HandleInterstitialLoadFailed runs.
        if (interstitial != null) {
            interstitial.destroy();
        }
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, moFailureReason.name());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShown, "");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (interstitial != null) {
            // The listener is cleared before destroy so the finished ad sends this listener no
            // further callbacks; Unity hears HandleInterstitialFinished only after this cleanup.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialFinished, "");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialClicked, "");
    }

    @Override
    public void onCustomEventInterstitialAttempted(MoPubInterstitial interstitial, String adapterName) {
        // Trims a dotted class name to its last segment, e.g. "com.example.VideoAdapter" sends
        // "VideoAdapter". With no dot, lastIndexOf returns -1 and the full string is sent.
        String cleanAdapterName = adapterName.substring(adapterName.lastIndexOf(".") + 1);
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialAttempted, cleanAdapterName);
    }

    @Override
    public void onCustomEventInterstitialAttemptSucceeded(MoPubInterstitial interstitial, String adapterName) {
        // The succeeded callback sends the full, untrimmed adapter name, so Unity gets different
        // forms of the same adapter in the attempted and succeeded messages.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialAttemptSucceeded, adapterName);
    }

    @Override
    public void onCustomEventInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdFailureReason moFailureReason = MopubMediator.getFailureReason(errorCode);
        // One adapter's failure is only reported; unlike in onInterstitialFailed, the interstitial
        // is not destroyed here.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialAttemptFailed, moFailureReason.name());
    }
}
