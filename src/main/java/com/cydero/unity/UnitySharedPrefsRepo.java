/*
 * The constructor resolves the SharedPreferences file from the running package name, e.g.
 * com.cydero.unity.v2.playerprefs, and stores it with the caller's log tag.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the Unity player's preferences (Unity keeps them under "[package].v2.playerprefs").
 */
public class UnitySharedPrefsRepo {
    private final SharedPreferences unityPrefs;
    private final String logTag;

    public UnitySharedPrefsRepo(Context context, String logTag) {
        this.unityPrefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        this.logTag = logTag;
    }
}
