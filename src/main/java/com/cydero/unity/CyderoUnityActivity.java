/*
 * Extends Unity's player activity to forward launch URIs, notification payloads and the Firebase
 * push token to the Unity side. Each item goes through PendingEventManager, which holds it until
 * setUnityReady is called and sends it straight away afterwards, so events raised in onCreate
 * still reach Unity once it signals readiness. onCreate and every onResume clear the
 * cached-notification preference. onResume also dismisses the app's shown notifications and asks
 * Firebase for the current token. The most recently created instance is published in the static
 * activity field.
 */
package com.cydero.unity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.unity3d.player.UnityPlayerActivity;

public class CyderoUnityActivity extends UnityPlayerActivity {
    /**
     * Method names invoked on the Unity side; each is paired with a payload string when sent or
     * queued.
     */
    private static final String HANDLE_NATIVE_OPEN_URL = "HandleNativeOpenUrl";
    private static final String HANDLE_NATIVE_REMOTE_NOTIFICATION_DATA = "HandleNativeRemoteNotificationData";
    private static final String HANDLE_NATIVE_LOCAL_NOTIFICATION_DATA = "HandleNativeLocalNotificationData";
    private static final String HANDLE_NATIVE_TOKEN_RECEIVED = "HandleNativePushTokenReceived";

    private static final String logTag = "CyderoUnityActivity";
    private static boolean hasTrackedLaunch = false;
    private static UnitySharedPrefsRepo prefsRepo;
    private static String gcmSenderId;
    private static String gcmRegId;
    private static String userId;

    public static CyderoUnityActivity activity;

    /**
     * Reads the installed versionCode; a missing package is rethrown as an unchecked
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void setUserId(String userId) {
    }
    /**
     * Delivers every event queued so far and sets the ready flag, after which new events skip the
     * queue.
     */
    public static void setUnityReady() {
        PendingEventManager.sendPendingEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefsRepo = new UnitySharedPrefsRepo(this, CyderoUnityActivity.logTag);

        // The launch intent is handled first, so a deep link or notification tap that opened the
        // app is queued for Unity.
        handleIntent(getIntent());

        //Clear out any cached notifications
        SharedPreferences prefs = getSharedPreferences("CyderoPrefs", MODE_PRIVATE);
        // Removes the "CachedNotifs" entry; onResume repeats this on every return to the
        // foreground.
        prefs.edit().remove("CachedNotifs").apply();
        // Assigned only after super.onCreate and intent handling, so readers before this point see
        // null or the previous instance.
        activity = this;

        UnitySupport.retrieveGlobalGoogleAdInfo(this);
        try{
            // initializeApp returns null when no default Firebase options are found; that case and
            // any thrown exception are logged, and startup continues.
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(this);
            if (firebaseApp == null) {
                Log.w(logTag, "FirebaseApp after initialization is null no default project setup");
            }
        } catch (Exception ex) {
            Log.w(logTag, "Failed to initialize the FirebaseApp", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("CyderoPrefs", MODE_PRIVATE);
        prefs.edit().remove("CachedNotifs").apply();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Removes every notification this app is showing; a SecurityException here is logged
            // and ignored.
            manager.cancelAll();
        }catch(SecurityException ex){
            Log.w(CyderoUnityActivity.logTag, "Encountered exception dismissing notifications", ex);
        }
        try {
            // The token request is asynchronous, and the listener routes the token through
            // PendingEventManager, so a token that arrives before Unity is ready is queued.
            // Because this runs on every resume, a ready Unity side receives the token each time,
            // while identical queued token events collapse into one.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            try {
                                // if SUCCESSFUL we have an FCM token for push notifications
                                if (task.isSuccessful() && task.getResult() != null) {
                                    // pass the token on to Unity
                                    PendingEventManager.addEventsForUnity(HANDLE_NATIVE_TOKEN_RECEIVED, task.getResult().getToken());
                                } else {
                                    // An unsuccessful task or a null result means no token reaches
                                    // Unity for this resume.
                                    Log.e(logTag, "Failed to register FCM. This is serious bug the user won't receive any Push", task.getException());
                                }
                            } catch (Exception ex) {
                                Log.w(logTag, "Failed to get result from FirebaseMessagingService", ex);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.w(logTag, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive fullscreen each time the window regains focus, for example after a
        // dialog or a return from another app, since the system can clear these flags while focus
        // is away.
        if (hasFocus) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to the running activity are forwarded the same way as the launch
        // intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        try{
            // A data URI, when present, is forwarded as an open-URL event.
            Uri url = intent.getData();
            if(url != null)
                PendingEventManager.addEventsForUnity(HANDLE_NATIVE_OPEN_URL, url.toString());

            boolean notificationLaunched = intent.getBooleanExtra("NotificationLaunch", false);
            // The notification extras are checked independently of the URI, so one intent can
            // yield both events; IsLocalNotif picks the local handler and otherwise defaults to
            // remote.
            if (notificationLaunched) {
                String payload = intent.getStringExtra("payload");
                boolean isLocalNotification = intent.getBooleanExtra("IsLocalNotif", false);
                if (isLocalNotification) {
                    PendingEventManager.addEventsForUnity(HANDLE_NATIVE_LOCAL_NOTIFICATION_DATA, payload);
                } else {
                    PendingEventManager.addEventsForUnity(HANDLE_NATIVE_REMOTE_NOTIFICATION_DATA, payload);
                }
            }
        } catch (Exception ex) {
            // A null intent or any other failure is logged so that activity creation and
            // new-intent delivery continue.
            Log.w(logTag, "Failed to send intent url to Unity", ex);
        }
    }
}
