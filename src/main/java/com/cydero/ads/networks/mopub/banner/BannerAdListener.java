/*
 * Receives MoPub banner callbacks and forwards each one to the Unity object BannerAdsManager
 * through UnitySupport.invokeSendMessage, giving a handler name and a string argument. It also
 * controls the visibility of the container that BannerMopubMediator passes in: the container is
 * shown when a banner loads, and emptied and hidden when a banner fails. Failures reach Unity as
 * AdFailureReason names from MopubMediator.getFailureReason.
 */
package com.cydero.ads.networks.mopub.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.DefaultBannerAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.unity.UnitySupport;

public class BannerAdListener extends DefaultBannerAdListener implements MoPubView.BannerCustomEventAdListener {
    private static final String managingMethodNameBannerReady = "HandleBannerReady";
    private static final String managingMethodNameBannerFailed = "HandleBannerFailed";
    private static final String managingMethodNameBannerClicked = "HandleBannerTapped";
    private static final String managingMethodNameBannerAttempted = "HandleBannerWillAttemptLoad";
    private static final String managingMethodNameBannerAttemptSucceeded = "HandleBannerAttemptSucceeded";
    private static final String managingMethodNameBannerAttemptFailed = "HandleBannerAttemptFailed";
    private static final String unityManagingGameObjectName = "BannerAdsManager";

    /**
     * This is the container built by BannerMopubMediator.setBannerLayout, and it must be the
     * layout the MoPubView was added to for the show and clear steps to act on the right view.
     */
    FrameLayout bannerLayout;

    public BannerAdListener(FrameLayout bannerLayout) {
        this.bannerLayout = bannerLayout;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerReady, "");
        // Unity is told first; then the container, which setBannerLayout leaves INVISIBLE, is made
        // visible and redrawn.
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.invalidate();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdFailureReason moFailureReason = MopubMediator.getFailureReason(errorCode);
        // On final failure the banner is destroyed and detached, so the container is left empty
        // and hidden. BannerMopubMediator still holds the destroyed view until the next loadBanner
        // replaces it.
        banner.destroy();
        bannerLayout.removeAllViews();
        bannerLayout.setVisibility(View.INVISIBLE);
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerFailed, moFailureReason.name());
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerClicked, "");
    }

    @Override
    public void onCustomEventBannerAttempted(MoPubView banner, String adapterName) {
        // Keeps only the text after the last dot, e.g. "com.example.SomeAdapter" becomes
        // "SomeAdapter". A name without a dot gives lastIndexOf -1, so the whole name is kept.
        String cleanAdapterName = adapterName.substring(adapterName.lastIndexOf(".") + 1);
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttempted, cleanAdapterName);
    }

    @Override
    public void onCustomEventBannerAttemptSucceeded(MoPubView banner, String adapterName) {
        // Unlike the attempted callback, this one sends the full adapter name without trimming it.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttemptSucceeded, adapterName);
    }

    @Override
    public void onCustomEventBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdFailureReason moFailureReason = MopubMediator.getFailureReason(errorCode);
        // One adapter's failure is only reported to Unity; the banner and container are left as
        // they are, unlike in onBannerFailed.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttemptFailed, moFailureReason.name());
    }
}
