/*
 * Robolectric tests for the ad bridges. They drive each mediator and listener and check the
 * "Object.Method: payload" strings recorded for Unity. Each test starts from reset Unity support
 * and a resumed CyderoUnityActivity. Work that the mediators post to the main thread runs only
 * when the test idles the main looper, which is why loads and shows are followed by
 * ShadowLooper.idleMainLooper().
 */
package com.cydero.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.mopub.banner.BannerAdListener;
import com.cydero.ads.networks.mopub.banner.BannerMopubMediator;
import com.cydero.ads.networks.mopub.interstitial.InterstitialAdListener;
import com.cydero.ads.networks.mopub.interstitial.InterstitialMopubMediator;
import com.cydero.ads.networks.mopub.rewardedvideo.RewardedVideoAdListener;
import com.cydero.ads.networks.mopub.rewardedvideo.RewardedVideoMopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.cydero.ads.networks.tapjoy.offerwall.OfferwallAdListener;
import com.cydero.ads.networks.tapjoy.offerwall.OfferwallTapjoyMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.UnityTestSupport;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.tapjoy.TJError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void setUp() {
        UnityTestSupport.reset();
        // setup() drives the activity through create, start and resume, so it is the current,
        // foregrounded activity.
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        // The log is cleared after setup, so the Tapjoy log check sees only calls made by the test
        // body.
        ShadowLog.clear();
    }

    @Test
    public void mopubStartsAndMapsFailureReasons() {
        MopubMediator.init("unit");
        // Idled so that anything init posted has run before the mappings are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(AdFailureReason.NO_FILL, MopubMediator.getFailureReason(MoPubErrorCode.NO_FILL));
        // An invalid-state code and a timeout code both map to NETWORK_ERROR; a null code falls
        // back to UNSPECIFIED, like an explicit UNSPECIFIED.
        assertEquals(AdFailureReason.NETWORK_ERROR, MopubMediator.getFailureReason(MoPubErrorCode.NETWORK_INVALID_STATE));
        assertEquals(AdFailureReason.NETWORK_ERROR, MopubMediator.getFailureReason(MoPubErrorCode.NETWORK_TIMEOUT));
        assertEquals(AdFailureReason.UNSPECIFIED, MopubMediator.getFailureReason(MoPubErrorCode.UNSPECIFIED));
        assertEquals(AdFailureReason.UNSPECIFIED, MopubMediator.getFailureReason(null));
    }

    @Test
    public void bannerShowsInItsContainerAndHides() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        int before = content.getChildCount();
        // Called twice with the same values, yet the child count rises by only one, so the second
        // call reuses the container. The argument order is left, top, width, height: (0, 100, 320,
        // 50) gives width 320, height 50, left margin 0 and top margin 100.
        BannerMopubMediator.setBannerLayout(0, 100, 320, 50);
        BannerMopubMediator.setBannerLayout(0, 100, 320, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, content.getChildCount());
        FrameLayout container = (FrameLayout) content.getChildAt(before);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Arrays.asList(320, 50, 0, 100), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
        assertEquals(View.INVISIBLE, container.getVisibility());

        BannerMopubMediator.loadBanner("banner-unit");
        ShadowLooper.idleMainLooper();
        // An event without a payload is sent as an empty message, leaving the trailing ": ".
        assertEquals(Collections.singletonList("BannerAdsManager.HandleBannerReady: "), unityMessages());
        assertEquals(View.VISIBLE, container.getVisibility());

        BannerMopubMediator.hideBanner();
        ShadowLooper.idleMainLooper();
        // Hiding uses GONE, unlike the INVISIBLE of the not-yet-loaded state.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void bannerFailureEmptiesTheContainerAndAttemptNamesAreTrimmed() {
        FrameLayout container = new FrameLayout(controller.get());
        MoPubView banner = new MoPubView(controller.get());
        container.addView(banner);
        BannerAdListener listener = new BannerAdListener(container);
        // The attempted class is reported without its package, so com.example.FooBanner becomes
        // FooBanner.
        listener.onCustomEventBannerAttempted(banner, "com.example.FooBanner");
        listener.onBannerFailed(banner, MoPubErrorCode.NETWORK_TIMEOUT);

        assertEquals(Arrays.asList("BannerAdsManager.HandleBannerWillAttemptLoad: FooBanner",
                "BannerAdsManager.HandleBannerFailed: NETWORK_ERROR"), unityMessages());
        // After a failure the banner view is removed, and the container goes back to INVISIBLE
        // rather than GONE.
        assertEquals(0, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndFinishes() {
        InterstitialMopubMediator.loadInterstitial("interstitial-unit");
        ShadowLooper.idleMainLooper();
        assertTrue(InterstitialMopubMediator.isInterstitialAvailable());
        InterstitialMopubMediator.showInterstitial();
        ShadowLooper.idleMainLooper();
        // The interstitial is available once the load has run and no longer available after a
        // show, so one load serves one show.
        assertFalse(InterstitialMopubMediator.isInterstitialAvailable());

        // A fresh listener reports to the same Unity object as the mediator's own, so its events
        // join the same list; a failure with a null interstitial is still reported, with NO_FILL
        // by name.
        InterstitialAdListener listener = new InterstitialAdListener();
        listener.onInterstitialDismissed(new MoPubInterstitial(controller.get(), "interstitial-unit"));
        listener.onInterstitialFailed(null, MoPubErrorCode.NO_FILL);
        assertEquals(Arrays.asList("InterstitialAdsManager.HandleInterstitialReady: ",
                "InterstitialAdsManager.HandleInterstitialDidAppear: ",
                "InterstitialAdsManager.HandleInterstitialFinished: ",
                "InterstitialAdsManager.HandleInterstitialLoadFailed: NO_FILL"), unityMessages());
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        RewardedVideoMopubMediator.loadRewardedVideo("rewarded-unit");
        ShadowLooper.idleMainLooper();
        assertTrue(RewardedVideoMopubMediator.isRewardedVideoAvailable("rewarded-unit"));
        RewardedVideoMopubMediator.showRewardedVideo("rewarded-unit");
        ShadowLooper.idleMainLooper();

        RewardedVideoAdListener listener = new RewardedVideoAdListener();
        // The reward is sent as key&:&value pairs joined by &,&, so currency gold and amount 50
        // give currencyType&:&gold&,&amount&:&50.
        listener.onRewardedVideoCompleted(Collections.singleton("rewarded-unit"), MoPubReward.success("gold", 50));
        listener.onRewardedVideoClosed("rewarded-unit");
        assertEquals(Arrays.asList("RewardedAdsManager.HandleRewardedReady: ",
                "RewardedAdsManager.HandleRewardedShown: ",
                "RewardedAdsManager.HandleRewardedReward: currencyType&:&gold&,&amount&:&50",
                "RewardedAdsManager.HandleRewardedFinished: "), unityMessages());
    }

    @Test
    public void tapjoyStartsFollowsActivitiesAndShowsTheOfferwall() {
        TapjoyMediator.init("key", "user-1", "");
        // Stopping and then restarting the activity makes the lifecycle tracking forward stop and
        // start to Tapjoy, each with the activity's simple class name.
        controller.pause().stop();
        controller.start();
        assertEquals(Arrays.asList("setUserID user-1", "onActivityStop CyderoUnityActivity", "onActivityStart CyderoUnityActivity"), tapjoyLog());

        OfferwallTapjoyMediator.loadOfferWall();
        // The offerwall counts as available straight after loadOfferWall, with no looper idle.
        assertTrue(OfferwallTapjoyMediator.isOfferwallAvailable());
        OfferwallTapjoyMediator.showOfferWall();
        // A TJError, here with code 500, is reported to Unity as UNSPECIFIED.
        new OfferwallAdListener().onRequestFailure(null, new TJError(500, "server error"));
        assertEquals(Arrays.asList("OfferwallAdsManager.HandleOfferWallInitSuccess: ",
                "OfferwallAdsManager.HandleOfferWallReady: ",
                "OfferwallAdsManager.HandleOfferWallShown: ",
                "OfferwallAdsManager.HandleOfferWallLoadFailed: UNSPECIFIED"), unityMessages());
    }

    /**
     * Collects the message text of every entry logged under the "Tapjoy" tag, in logging order.
     */
    private static List<String> tapjoyLog() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapjoy")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
