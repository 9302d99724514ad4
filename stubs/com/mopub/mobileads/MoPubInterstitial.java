// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setInterstitialCustomEventAdListener(InterstitialCustomEventAdListener listener) {
    }

    /**
     * Loads at once and never fails, unlike MoPub's network load.
     */
    public void load() {
        ready = true;
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports shown without showing anything, and onInterstitialDismissed never follows, unlike
     * MoPub.
     */
    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialShown(this);
        }
        return true;
    }

    public void destroy() {
        ready = false;
        interstitialAdListener = null;
    }
}
