// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private BannerAdListener bannerAdListener;
    private String adUnitId;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }

    public interface BannerCustomEventAdListener {
        void onCustomEventBannerAttempted(MoPubView banner, String adapterName);

        void onCustomEventBannerAttemptSucceeded(MoPubView banner, String adapterName);

        void onCustomEventBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setBannerCustomEventAdListener(BannerCustomEventAdListener listener) {
    }

    /**
     * Reports loaded at once, with no ad view added and the ad unit id unused, unlike MoPub, which
     * fetches an ad for that unit.
     */
    public void loadAd() {
        if (bannerAdListener != null) {
            bannerAdListener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }
}
