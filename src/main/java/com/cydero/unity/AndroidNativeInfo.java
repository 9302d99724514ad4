/*
 * Collects device, build and app details into one JSON object and writes it to
 * NativeSessionProperties.json in the app's cache directory, replacing any earlier copy. One of
 * those fields comes from the public root check, which can also be called on its own and ORs four
 * independent heuristics. One heuristic is simply running on an emulator. Failures are logged
 * under the "PIE" tag or become null values, so callers see no exception from the JSON build or
 * the file write.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class AndroidNativeInfo {
    /**
     * Known install locations of su binaries and Superuser.apk; if any one of them exists,
     * rootApkInstalled reports true.
     */
    private static final String[] ROOT_FILE_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * Runs synchronously on the calling thread. Values that could not be read stay null, and
     * org.json's put removes a key whose value is null, so such fields are absent from the written
     * file.
     */
    public static void generateNativeSessionProperties(Activity activity) {
        JSONObject nativeSessionProperties = new JSONObject();
        // Falls back to "0" when the package lookup fails; a versionCode of 57 would be written as
        // "57".
        String appBuildVersion = "0";

        try {
            appBuildVersion = Integer.toString(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.w("PIE", "Unable to get package info to build native session properties");
        }

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceCarrier = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;

        String deviceId;
        try {
            // getDeviceId can throw a SecurityException when the phone-state permission is
            // missing; that case yields null instead of aborting the whole build.
            deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
        } catch (Exception e) {
            deviceId = null;
        }

        String macAddress = null;
        // The Wi-Fi service is taken from the application context, not the activity.
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            WifiInfo info = manager.getConnectionInfo();
            macAddress = info.getMacAddress();
        }

        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        String openGlVersion = ci.getGlEsVersion();
        try {
            nativeSessionProperties.put("DeviceCarrier", deviceCarrier);
            nativeSessionProperties.put("DeviceBrand", Build.BRAND);
            nativeSessionProperties.put("DeviceModel", Build.MODEL);
            nativeSessionProperties.put("DeviceManufacturer", Build.MANUFACTURER);
            nativeSessionProperties.put("Locale", Locale.getDefault().toString());
            nativeSessionProperties.put("AppBuildNumber", appBuildVersion);
            nativeSessionProperties.put("AndroidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            nativeSessionProperties.put("MacAddress", macAddress);
            nativeSessionProperties.put("DeviceId", deviceId);
            nativeSessionProperties.put("SerialNumber", Build.SERIAL);
            nativeSessionProperties.put("OpenGLVersion", openGlVersion);
            nativeSessionProperties.put("IsRooted", isRooted(activity));
        } catch (Exception e) {
            // Any failing put returns here before the write step, so no file is produced for this
            // call.
            Log.w("PIE", "Failed to build NativeSessionProperties.json");
            return;
        }

        try {
            // FileWriter opens without append, so each call truncates and rewrites the same cache
            // file.
            File file = new File(activity.getCacheDir(), "NativeSessionProperties.json");
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(nativeSessionProperties.toString());
            } finally {
                // Closing the BufferedWriter also closes the FileWriter beneath it, even when
                // write throws.
                bw.close();
            }
        } catch (Exception e) {
            // Open and write errors both end here and are only logged.
            Log.w("PIE", "Failed to write NativeSessionProperties.json");
        }
    }

    public static boolean isRooted(Context context) {
        // Short-circuits left to right, so the process-spawning su check runs only when the three
        // cheaper checks all return false; an emulator alone makes the result true.
        return isEmulator(context) || wasBuiltWithTestKeys() || rootApkInstalled(context) || canExecuteSu();
    }

    private static boolean isEmulator(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID, or a product of "sdk" or "google_sdk", counts as an emulator.
        return androidId == null || "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT);
    }

    private static boolean wasBuiltWithTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private static boolean rootApkInstalled(Context context) {
        // Returns on the first path that exists; the context argument is not consulted.
        for (String path : ROOT_FILE_PATHS) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean canExecuteSu() {
        try {
            // exec throws IOException when no su executable can be started, giving false; when one
            // starts, the process is destroyed at once and true is returned without reading any
            // output.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
