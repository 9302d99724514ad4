/*
 * Single entry point that registers the SpHtmlInterstitial template with Leanplum using the given
 * context.
 */
package com.leanplum.customtemplates;

import android.content.Context;

/**
 * Registers this package's message templates with Leanplum.
 */
public class MessageTemplates {
    public static void register(Context context) {
        SpHtmlInterstitial.register(context);
    }
}
