// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, SdkInitializationListener listener) {
        // Reports finished at once, unlike MoPub, which finishes asynchronously.
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }
}
