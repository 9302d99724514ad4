// Stand-in for the MoPub ads SDK (ad services are not rebuilt here): plain, a load reports loaded
// and a show reports shown; failures come only from a caller of the listeners.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
