// Stand-in for the Tapjoy offerwall SDK (ad services are not rebuilt here): plain, a connect and a
// content request succeed, a show reports shown, and the calls it only takes note of are logged
// under the tag "Tapjoy"; failures come only from a caller of the listeners.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds at once, unlike Tapjoy's network request, and no onContentDismiss ever follows a
     * show.
     */
    public void requestContent() {
        contentReady = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (contentReady) {
            contentReady = false;
            listener.onContentShow(this);
        }
    }
}
