/*
 * Holds one static Tapjoy placement for the "offerwall" placement name: loadOfferWall creates and
 * requests it, isOfferwallAvailable checks it, and showOfferWall displays it.
 */
package com.cydero.ads.networks.tapjoy.offerwall;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.unity3d.player.UnityPlayer;

public class OfferwallTapjoyMediator {

    static TJPlacement offerWallPlacement;

    /**
     * Each call replaces the placement with a fresh one and a new listener.
     */
    public static void loadOfferWall() {
        TJPlacementListener offerWallListener = new OfferwallAdListener();
        offerWallPlacement = new TJPlacement(UnityPlayer.currentActivity, "offerwall", offerWallListener);
        offerWallPlacement.requestContent();
    }

    public static boolean isOfferwallAvailable() {
        return offerWallPlacement != null && offerWallPlacement.isContentReady();
    }

    public static void showOfferWall() {
        // Requires loadOfferWall first; before that the field is null and this throws
        // NullPointerException.
        offerWallPlacement.showContent();
    }
}
