/*
 * Passes Tapjoy offerwall placement events to the same "OfferwallAdsManager" Unity object that
 * TapjoyMediator notifies on connect, one handler method per event. Request failures carry the
 * reason name from TapjoyMediator.getFailureReason, which is UNSPECIFIED for every error. All
 * other messages carry an empty payload.
 */
package com.cydero.ads.networks.tapjoy.offerwall;

import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.cydero.unity.UnitySupport;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

public class OfferwallAdListener implements TJPlacementListener {

    private final static String unityManagingGameObjectName = "OfferwallAdsManager";

    private static final String managingMethodNameOfferwallReady = "HandleOfferWallReady";
    private static final String managingMethodNameOfferwallLoadFailed = "HandleOfferWallLoadFailed";
    private static final String managingMethodNameOfferwallShown = "HandleOfferWallShown";
    private static final String managingMethodNameOfferwallFinished = "HandleOfferWallFinished";

    /**
     * A successful request is not reported; Unity is told the offerwall is ready only when
     * onContentReady fires.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) { }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        UnitySupport.invokeSendMessage(OfferwallAdListener.unityManagingGameObjectName, OfferwallAdListener.managingMethodNameOfferwallLoadFailed, TapjoyMediator.getFailureReason(tjError).name());
    }

    /**
     * Ready here means the content has loaded, the same condition isOfferwallAvailable checks
     * through isContentReady.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        UnitySupport.invokeSendMessage(OfferwallAdListener.unityManagingGameObjectName, OfferwallAdListener.managingMethodNameOfferwallReady, "");
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        UnitySupport.invokeSendMessage(OfferwallAdListener.unityManagingGameObjectName, OfferwallAdListener.managingMethodNameOfferwallShown, "");
    }

    /**
     * Dismissing the wall is reported as finished, with no reward data attached.
     */
    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        UnitySupport.invokeSendMessage(OfferwallAdListener.unityManagingGameObjectName, OfferwallAdListener.managingMethodNameOfferwallFinished, "");
    }

    /**
     * Purchase and reward requests are ignored, so Unity gets no message for either.
     */
    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) { }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) { }
}
