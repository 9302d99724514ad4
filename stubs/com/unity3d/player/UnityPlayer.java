// Stand-in for Unity's player (the host engine, which is not rebuilt here): it holds the current
// activity and logs each message sent to the game's scripts under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs, unlike Unity, which calls the script.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
