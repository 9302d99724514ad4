// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.mobileads;

public class DefaultBannerAdListener implements MoPubView.BannerAdListener {
    @Override
    public void onBannerLoaded(MoPubView banner) {
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }
}
