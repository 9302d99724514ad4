// Stand-in for the Tapjoy offerwall SDK (ad services are not rebuilt here): plain, a connect and a
// content request succeed, a show reports shown, and the calls it only takes note of are logged
// under the tag "Tapjoy"; failures come only from a caller of the listeners.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy";

    /**
     * Succeeds at once whatever the key, unlike Tapjoy, which connects over the network and may
     * fail.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        listener.onConnectSuccess();
        return true;
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart " + activity.getClass().getSimpleName());
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop " + activity.getClass().getSimpleName());
    }
}
