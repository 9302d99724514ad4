/*
 * Registers an HTML interstitial as a Leanplum message action and shows it when triggered. When
 * the action fires, the callback waits until variables are synced and no downloads are pending. It
 * then reads options from the action context and prepares the source, which for a ZIP means
 * unpacking it. Finally it shows the dialog over the current activity.
 */
package com.leanplum.customtemplates;

import android.app.Activity;
import android.content.Context;

import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

public class SpHtmlInterstitial extends SpHtmlMessageDialog {

    private static final String NAME = "CyderoHtmlInterstitial";


    /******** register() ********/

    /**
     * Registers the CyderoHtmlInterstitial action
     */
    public static void register(Context context) {
        // The kind combines the message and action flags, and the argument names and defaults come
        // from SpHtmlInterstitialOptions.toArgs.
        Leanplum.defineAction(NAME, Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION, SpHtmlInterstitialOptions.toArgs(context),
                new ActionCallback() {
                    @Override
                    public boolean onResponse(final ActionContext context) {
                        // Waiting until no downloads are pending means the file arguments read by
                        // the options constructor are in place; the handler runs once.
                        Leanplum.addOnceVariablesChangedAndNoDownloadsPendingHandler(new VariablesChangedCallback() {
                            @Override
                            public void variablesChanged() {
                                Activity activity = LeanplumActivityHelper.getCurrentActivity();
                                SpHtmlInterstitialOptions newOptions = new SpHtmlInterstitialOptions(context);
                                // Unpack if necessary, then show
                                if (activity != null && newOptions.preprocess(activity)) {
                                    new SpHtmlInterstitial(activity, newOptions).show();
                                }
                            }
                        });
                        // Returns true at once, before the deferred handler has run.
                        return true;
                    }
                }
        );
    }


    /*******************  Class lifecycle  *******************/

    public SpHtmlInterstitial(Activity activity, SpHtmlInterstitialOptions options) {
        super(activity, false, options);
        this.interstitialOptions = options;
    }

}
