/*
 * Exercises the device helpers that run against CyderoUnityActivity: AndroidNativeInfo writing
 * session properties and judging root, and PermissionManager asking for, answering and skipping
 * runtime permissions. setUp resets shared statics and runs the activity through create, start and
 * resume; the static PermissionManager calls take no Activity, yet the intents they start are read
 * back from this activity. Answers to a permission request come through a fragment added to the
 * activity and reach Unity as one message per outcome.
 */
package com.cydero.unity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Not granted in a fresh Robolectric application, as the request test asserts, so requesting
     * it starts the system dialog.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private ActivityController<CyderoUnityActivity> controller;
    private CyderoUnityActivity activity;

    @Before
    public void setUp() {
        UnityTestSupport.reset();
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void sessionPropertiesAreWrittenToTheCache() throws Exception {
        File file = new File(activity.getCacheDir(), "NativeSessionProperties.json");
        // A longer old file is written first: if the new JSON only overwrote its start, trailing
        // bytes would remain and the parse below would fail.
        Files.write(file.toPath(), "an older, longer file that must be replaced".getBytes());

        AndroidNativeInfo.generateNativeSessionProperties(activity);

        JSONObject properties = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        for (String key : new String[]{"DeviceBrand", "DeviceModel", "DeviceManufacturer", "Locale", "OpenGLVersion", "IsRooted"}) {
            assertTrue(key, properties.has(key));
        }
        // AppBuildNumber is written as a string, and AndroidId is left out of the file.
        assertEquals("1", properties.getString("AppBuildNumber"));
        assertFalse(properties.has("AndroidId"));
    }

    @Test
    public void rootedWhenAndroidIdIsMissingOrBuiltWithTestKeys() {
        // Robolectric starts with no ANDROID_ID set, and a missing id alone counts as rooted.
        assertTrue(AndroidNativeInfo.isRooted(activity));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // With an id present, a tags string containing test-keys still makes the device count as
        // rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(AndroidNativeInfo.isRooted(activity));
    }

    @Test
    public void requestedPermissionAnswerReachesUnity() {
        assertFalse(PermissionManager.hasPermission(CAMERA));
        PermissionManager.requestPermission(CAMERA);
        // The request is posted to the main looper, so nothing is started until it is idled.
        ShadowLooper.idleMainLooper();

        Intent request = shadowOf((Activity) activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[]{CAMERA}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A full pause-to-resume cycle must not start the request a second time.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf((Activity) activity).getNextStartedActivityForResult());

        // The request runs through the one fragment added to the activity; its
        // onRequestPermissionsResult is called directly to play each answer.
        Fragment fragment = activity.getFragmentManager().getFragments().get(0);
        fragment.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Denied while a rationale should be shown gives ShowRationale; denied without one, or an
        // empty grant array, gives OnPermissionDenied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        fragment.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        fragment.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{});
        ShadowLooper.idleMainLooper();

        // Once the looper runs, the fragment has removed itself, and the three answers arrived in
        // call order.
        assertEquals(Collections.emptyList(), activity.getFragmentManager().getFragments());
        assertEquals(java.util.Arrays.asList(
                "CyderoPlatform.OnPermissionGranted: " + CAMERA,
                "CyderoPlatform.OnPermissionDeniedShowRationale: " + CAMERA,
                "CyderoPlatform.OnPermissionDenied: " + CAMERA), unityMessages());
    }

    @Test
    public void grantedPermissionAsksNothing() {
        // Once granted, requestPermission neither starts the system dialog nor adds a fragment.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionManager.hasPermission(CAMERA));
        PermissionManager.requestPermission(CAMERA);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf((Activity) activity).getNextStartedActivityForResult());
        assertEquals(Collections.emptyList(), activity.getFragmentManager().getFragments());
    }

    @Test
    public void appInfoOpensThisAppsSettings() {
        PermissionManager.showAppInfo();
        Intent intent = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.cydero.unity", intent.getDataString());
        // Only these three flags are masked in, so the intent may carry others as well.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, intent.getFlags() & flags);
    }
}
