// Stand-in for the Tapjoy offerwall SDK (ad services are not rebuilt here): plain, a connect and a
// content request succeed, a show reports shown, and the calls it only takes note of are logged
// under the tag "Tapjoy"; failures come only from a caller of the listeners.
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
}
