/*
 * Delivers the interstitial through MessageBridgeTest.deliver with the arguments built in deliver,
 * after download has written its file into the Leanplum documents folder, then checks the dialog,
 * the WebView content and the TrackInterstitial messages sent to Unity. setUp resets statics,
 * starts the activity, marks Unity ready and calls receiveVariables before clearing the log, so
 * only messages from the test body are counted. Plain HTML is loaded as data, a zip is unpacked
 * under the cache folder and loaded from its index.html, and other file types end in a tracked
 * error.
 */
package com.leanplum.customtemplates;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydero.messages.MessageBridge;
import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.UnityTestSupport;
import com.leanplum.Leanplum;
import com.leanplum.views.CloseButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.cydero.messages.MessageBridgeTest.action;
import static com.cydero.messages.MessageBridgeTest.receiveVariables;
import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application registers the template at start; these tests play Leanplum's server delivering
 * an "CyderoHtmlInterstitial" message whose files are already downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlInterstitialTest {
    /**
     * Prefix of every tracking message; the JSON after it names the type, the action and optional
     * info.
     */
    private static final String TRACK = "CyderoPlatform.TrackInterstitial: ";
    private CyderoUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        UnityTestSupport.reset();
        activity = Robolectric.buildActivity(CyderoUnityActivity.class).setup().get();
        CyderoUnityActivity.setUnityReady();
        receiveVariables();
        ShadowLog.clear();
    }

    @Test
    public void htmlMessageShowsInADialogAndTracksTheClose() throws Exception {
        download("page.html", "<html><body>Sale!</body></html>".getBytes("UTF-8"));
        deliver("page.html", true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The template shows its own Dialog subclass holding the WebView.
        assertTrue(dialog instanceof SpHtmlInterstitial);
        assertTrue(dialog.isShowing());
        // An .html source is loaded as data, so the page text appears in the last loadData call.
        assertTrue(shadowOf(webView(dialog)).getLastLoadData().data.contains("Sale!"));

        find(dialog.getWindow().getDecorView(), CloseButton.class).performClick();
        // Advancing the main looper by a second lets the close finish before the message and the
        // dialog state are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dismiss is the first message because show is tracked only after onPageFinished, which
        // this test never calls.
        assertEquals(TRACK + "{\"interstitial_type\":\"CyderoHtmlInterstitial\",\"interstitial_action\":\"dismiss\",\"interstitial_info\":\"\"}",
                unityMessages().get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zipWithIndexHtmlIsUnpackedAndEntriesOutsideAreSkipped() throws Exception {
        download("bundle.zip", zip("index.html", "img/logo.html", "../escaped.html"));
        deliver("bundle.zip", true);

        // The zip is unpacked into a cache folder named after the file without its extension.
        File folder = new File(activity.getCacheDir(), "bundle");
        assertEquals("file://" + new File(folder, "index.html").getAbsolutePath(),
                shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        assertTrue(new File(folder, "img/logo.html").exists());
        // The ../ entry would land beside that folder, and it must not be written there.
        assertFalse(new File(activity.getCacheDir(), "escaped.html").exists());
    }

    @Test
    public void zipWithoutIndexOrAnotherFileTypeShowsNothingAndTracksAnError() throws Exception {
        download("other.zip", zip("main.html"));
        deliver("other.zip", true);
        download("notes.txt", "text".getBytes("UTF-8"));
        deliver("notes.txt", true);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, unityMessages().size());
        // Each failure sends one error message: a missing index.html for the zip, the unknown
        // extension for the text file.
        assertTrue(unityMessages().get(0).contains("\"interstitial_action\":\"error\""));
        assertTrue(unityMessages().get(0).contains("ZIP file is missing index.html"));
        assertTrue(unityMessages().get(1).contains("Attempted to open unknown file type: txt"));
    }

    @Test
    public void pageLinksRunTheirActionsAndEachStepIsTracked() throws Exception {
        // Binds each action name to a game object and method, so running the Accepted or Second
        // action sends to Shop.
        MessageBridge.registerMessage("Accepted", "[]", "Shop", "OnAccepted");
        MessageBridge.registerMessage("Second", "[]", "Shop", "OnSecond");
        download("page.html", "<html><body><a id='closeBtn'>x</a></body></html>".getBytes("UTF-8"));

        WebView page = deliverAndFindPage();
        // Finishing the page tracks show and injects a script that reveals closeBtn after the 1500
        // ms given as Close Btn Delay.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'closeBtn').style.display = 'inline';}, 1500)"));
        // A close link is consumed and tracked as cancel; its result query does not reach
        // interstitial_info.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://lp-webview-close?result=Later"));
        // Each link ends the dialog, so a new message is delivered for every step; these later
        // pages never finish, so show is tracked once.
        page = deliverAndFindPage();
        // Accept is tracked, then the Accept action runs and Unity gets the message name with the
        // m-html id.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://lp-webview-accept"));
        page = deliverAndFindPage();
        // The path after lp-webview-alt becomes the info, 2 here, and picks Alt action2, the
        // Second action.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://lp-webview-alt/2"));
        // Idling the main looper lets any action work posted there run before the list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(
                TRACK + "{\"interstitial_type\":\"CyderoHtmlInterstitial\",\"interstitial_action\":\"show\",\"interstitial_info\":\"\"}",
                TRACK + "{\"interstitial_type\":\"CyderoHtmlInterstitial\",\"interstitial_action\":\"cancel\",\"interstitial_info\":\"\"}",
                TRACK + "{\"interstitial_type\":\"CyderoHtmlInterstitial\",\"interstitial_action\":\"accept\",\"interstitial_info\":\"\"}",
                "Shop.OnAccepted: {\"_messageName\":\"Accepted\",\"_messageId\":\"m-html\"}",
                TRACK + "{\"interstitial_type\":\"CyderoHtmlInterstitial\",\"interstitial_action\":\"alt\",\"interstitial_info\":\"2\"}",
                "Shop.OnSecond: {\"_messageName\":\"Second\",\"_messageId\":\"m-html\"}"), unityMessages());
    }

    private WebView deliverAndFindPage() {
        deliver("page.html", false);
        return webView(ShadowDialog.getLatestDialog());
    }

    /**
     * Keys are the template's argument names; Has dismiss button is true in the test that clicks
     * the CloseButton.
     */
    private void deliver(String htmlSource, boolean dismissButton) {
        Map<String, Object> args = new HashMap<>();
        args.put("HTML Source", htmlSource);
        args.put("Has dismiss button", dismissButton);
        args.put("Close Btn Delay", "1500");
        Map<String, Object> layout = new HashMap<>();
        layout.put("Height", 80);
        layout.put("Width", 90);
        args.put("Layout", layout);
        args.put("Accept action", action("Accepted"));
        args.put("Alt action2", action("Second"));
        com.cydero.messages.MessageBridgeTest.deliver("CyderoHtmlInterstitial", args, "m-html");
    }

    private static void download(String name, byte[] content) throws Exception {
        // The template looks up HTML Source in this folder, so the file must be written before
        // deliver runs.
        File documents = Leanplum.getContext().getDir("Leanplum_Documents", Context.MODE_PRIVATE);
        Files.write(new File(documents, name).toPath(), content);
    }

    /**
     * Every entry gets the same small page; names may include folders or ../ to probe the
     * unpacking.
     */
    private static byte[] zip(String... names) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("<html>page</html>".getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static WebView webView(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Depth-first search of the view tree, returning the first view of the given type, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
