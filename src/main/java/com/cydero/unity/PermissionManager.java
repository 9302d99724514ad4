/*
 * Checks and requests runtime permissions for the current Unity activity and reports each outcome
 * back to Unity. A request adds a view-less fragment that asks the system for the one permission
 * in onStart. The fragment turns the answer into a granted, denied-with-rationale or denied
 * message and then removes itself. Below API 23 every permission counts as granted and no fragment
 * is shown.
 */
package com.cydero.unity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Manages android permissions: Checking and requesting permission
 */

public class PermissionManager {
    /**
     * Bundle key under which the fragment carries the permission to request.
     */
    private static final String PERMISSION_NAME_ARG = "permissionName";
    private static final String CYDERO_PLATFORM = "CyderoPlatform";
    private static final String ON_PERMISSION_DENIED = "OnPermissionDenied";
    private static final String ON_PERMISSION_DENIED_SHOW_RATIONALE = "OnPermissionDeniedShowRationale";

    private static final String ON_PERMISSION_GRANTED = "OnPermissionGranted";
    private static final String TAG = PermissionManager.class.getCanonicalName();

    /**
     * Requests the given permission if it has not been granted yet.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(String permissionName) {
        // An already granted permission adds no fragment and so sends no message back to Unity.
        if (!hasPermission(permissionName)) {
            showPermissionFragment(permissionName, getUnityActivity());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void showPermissionFragment(final String permissionName, Activity unityActivity) {
        FragmentManager fm = unityActivity.getFragmentManager();
        Fragment fragment =
                PermimissionManagerFragment.newInstance(permissionName);
        // Container id 0 adds the fragment without a view; it exists only to receive the
        // permission callback.
        fm.beginTransaction().add(0, fragment).commit();
    }

    /**
     * Opens the application details settings for the current app.
     */
    public static void showAppInfo() {
        Activity unityActivity = getUnityActivity();

        // Without a current Unity activity there is nothing to start the settings screen from.
        if (unityActivity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: scheme followed by this app's package name selects this app's own details
        // page.
        intent.setData(Uri.parse("package:" +  unityActivity.getPackageName()));

        //FLAG_ACTIVITY_NEW_TASK,  FLAG_ACTIVITY_NO_HISTORY, FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together these flags open settings in a new task that is kept out of the back stack and
        // the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        unityActivity.startActivity(intent);
    }

    public static boolean hasPermission(String permission) {
        // Runtime permissions start at API 23; older systems grant at install time, so true is
        // returned without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "Api version lower than 23 permission granted at install time.");
            return true;
        }

        // checkCallingOrSelfPermission on the application context reports this app's own grant
        // state.
        return getUnityActivity().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static class PermimissionManagerFragment extends Fragment {
        /**
         * The permission name travels in the arguments bundle, which the framework keeps when it
         * re-creates the fragment.
         */
        public static PermimissionManagerFragment newInstance(String permissionName) {
            PermimissionManagerFragment f = new PermimissionManagerFragment();
            Bundle args = new Bundle();
            args.putString(PERMISSION_NAME_ARG, permissionName);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onStart() {
            super.onStart();

            // A missing or empty name makes onStart do nothing, so no request is made. The name is
            // dropped once requested, so a later onStart (back from the background) asks no more.
            String permissionName = getArguments().getString(PERMISSION_NAME_ARG, "");

            if (permissionName == null || permissionName.isEmpty()) {
                return;
            }

            // Request code 0 matches the check in onRequestPermissionsResult; results with any
            // other code send nothing and only remove the fragment.
            requestPermissions(new String[]{permissionName}, 0);
            getArguments().remove(PERMISSION_NAME_ARG);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 0) {
                // An empty grantResults array, as when the request is interrupted, falls through
                // to the denied branches.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Messages are posted to the UI thread of whichever activity is current when
                    // the result arrives.
                    getUnityActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnitySupport.invokeSendMessage(CYDERO_PLATFORM, ON_PERMISSION_GRANTED, permissions[0]);
                        }
                    });

                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    // Denied, but the system reports that an explanation should be shown, so Unity
                    // is told it may present a rationale before asking again.
                    getUnityActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnitySupport.invokeSendMessage(CYDERO_PLATFORM, ON_PERMISSION_DENIED_SHOW_RATIONALE, permissions[0]);
                        }
                    });

                } else {
                    // Denied with no rationale expected, which on Android typically follows a
                    // "don't ask again" choice or a policy block.
                    getUnityActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnitySupport.invokeSendMessage(CYDERO_PLATFORM, ON_PERMISSION_DENIED, permissions[0]);
                        }
                    });
                }
            }
            // The answer is in: the fragment has done its work and leaves the activity.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
