/*
 * Builds the activity through create, start and resume with an ACTION_VIEW intent, marks Unity
 * ready so the held URL is flushed, then prints each entry logged under the Unity tag, one per
 * message Unity received.
 */
package com.cydero.unity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part once: Android starts the application and CyderoUnityActivity from a launch
 * Intent whose data is the URL given as -Durl=..., Unity reports ready, and each message Unity was
 * sent is printed. Not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=UnityHostExample -Durl=https://example.com/offer
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Falls back to a fixed default URL when no url system property is given.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "https://example.com/")));
        Robolectric.buildActivity(CyderoUnityActivity.class, launch).setup();
        CyderoUnityActivity.setUnityReady();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got " + item.msg);
        }
    }
}
