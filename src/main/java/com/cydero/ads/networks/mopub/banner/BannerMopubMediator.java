/*
 * Places and loads a MoPub banner over the Unity activity. setBannerLayout must run first: it
 * inflates the banner_ad_layout resource as a hidden FrameLayout at the given position and size
 * and adds it to the content view. loadBanner then puts a fresh MoPubView into that container,
 * with a BannerAdListener that reveals it on load. hideBanner destroys the view and collapses the
 * container. Every call posts its work to the UI thread, and the static fields hold the single
 * container and banner that these calls share.
 */
package com.cydero.ads.networks.mopub.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

public class BannerMopubMediator {
    private static Activity unityActivity;
    private static MoPubView moPubView;
    private static FrameLayout.LayoutParams bannerLayoutParams;
    private static FrameLayout bannerLayout;


    public static void setBannerLayout(final int x, final int y, final int width, final int height) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Removes the previous container so repeated calls
                                            // never stack banners, and destroys its banner view.
                                            if (bannerLayout != null) {
                                                ViewGroup rootView = unityActivity.findViewById(android.R.id.content);
                                                rootView.removeView(bannerLayout);
                                                if (moPubView != null) {
                                                    moPubView.destroy();
                                                }
                                            }

                                            // The layout is looked up by name at run time; if no
                                            // banner_ad_layout resource exists the identifier is 0
                                            // and the inflate fails.
                                            bannerLayout = (FrameLayout) unityActivity.getLayoutInflater().inflate(unityActivity.getResources().getIdentifier("banner_ad_layout", "layout", unityActivity.getPackageName()), null);
                                            bannerLayoutParams = new FrameLayout.LayoutParams(width, height);
                                            // Gravity TOP with leftMargin x and topMargin y puts
                                            // the box's top-left corner at (x, y) in the content
                                            // view. For example, (0, 100, 320, 50) gives a 320 by
                                            // 50 box starting 100 units down at the left edge.
                                            bannerLayoutParams.gravity = Gravity.TOP;
                                            bannerLayoutParams.leftMargin = x;
                                            bannerLayoutParams.topMargin = y;
                                            bannerLayoutParams.rightMargin = bannerLayoutParams.bottomMargin = 0;
                                            unityActivity.addContentView(bannerLayout, bannerLayoutParams);
                                            // The container starts hidden;
                                            // BannerAdListener.onBannerLoaded makes it visible
                                            // only once an ad has loaded.
                                            bannerLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
        );
    }

    /**
     * Each call destroys and removes the previous MoPubView and creates a new one in the current
     * container. Listeners are set before loadAd so no early callback is missed.
     */
    public static void loadBanner(final String adUnitId) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setBannerLayout must have run first, because bannerLayout is dereferenced here
                // to add and remove views.
                if (moPubView != null) {
                    moPubView.destroy();
                    bannerLayout.removeView(moPubView);
                }
                moPubView = new MoPubView(unityActivity);
                // Autorefresh lets the MoPub view fetch further ads on its own after this first
                // load.
                moPubView.setAutorefreshEnabled(true);

                // One listener object serves both the normal and the custom-event callbacks, and
                // it is tied to the container that is current at this moment.
                BannerAdListener bannerAdListener = new BannerAdListener(bannerLayout);

                bannerLayout.addView(moPubView);
                moPubView.setAdUnitId(adUnitId);

                moPubView.setBannerAdListener(bannerAdListener);
                moPubView.setBannerCustomEventAdListener(bannerAdListener);
                moPubView.loadAd();
            }
        });
    }

    public static void hideBanner() {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is destroyed but stays both in the container and in moPubView, and the
                // container becomes GONE. A later loadBanner destroys and removes that view before
                // adding a new one.
                moPubView.destroy();
                bannerLayout.setVisibility(View.GONE);
            }
        });
    }
}
