/*
 * Tests the bridge from Leanplum messages to Unity. It registers a message definition from a JSON
 * argument list and delivers a message to the named game object and method. It also runs or closes
 * the message's actions and finds file arguments on disk. Each test begins with no current
 * message, Unity marked ready and the variables marked as received.
 */
package com.cydero.messages;

import android.content.Context;

import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.UnityTestSupport;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.internal.LeanplumInternal;
import com.leanplum.internal.VarCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.cydero.unity.UnityTestSupport.unityMessages;
import static org.junit.Assert.*;

/**
 * Leanplum's server can't be had: these tests play it, marking the variables as received and
 * handing messages to what Leanplum.defineAction registered, as the SDK does on a delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBridgeTest {
    /**
     * Argument definitions in relaxed JSON that org.json accepts, with single quotes and unquoted
     * keys: one argument for each type (action, string, number, bool and file), each with its
     * default value.
     */
    static final String ARGS = "[{name:'dismiss',type:'action',value:'OnMessageDismiss'},{name:'Title',type:'string',value:'Hi'},"
            + "{name:'Count',type:'number',value:3},{name:'Show',type:'bool',value:true},{name:'Image',type:'file',value:'img.png'}]";

    @Before
    public void setUp() {
        UnityTestSupport.reset();
        // Close is repeated so that any message left current by an earlier test is dropped;
        // calling it with no message current only logs.
        for (int i = 0; i < 5; i++) {
            MessageBridge.executeMessageAction("close");
        }
        Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        CyderoUnityActivity.setUnityReady();
        receiveVariables();
        ShadowLog.clear();
    }

    @Test
    public void deliveredMessageReachesTheGivenObjectAndItsActionRuns() throws Exception {
        // registerMessage returns true once the definition has parsed and been registered under
        // the message name.
        assertTrue(MessageBridge.registerMessage("Custom Message", ARGS, "Canvas", "OnMessageSetup"));
        assertTrue(MessageBridge.registerMessage("Dismissed", "[]", "Canvas", "OnDismissed"));
        Map<String, Object> args = new HashMap<>();
        args.put("Title", "Hello");
        args.put("Count", 5);
        args.put("Show", false);
        args.put("Image", "img.png");
        // The dismiss argument names the Dismissed message, so running that action delivers
        // Dismissed.
        args.put("dismiss", action("Dismissed"));

        deliver("Custom Message", args, "m1");

        String sent = unityMessages().get(0);
        assertTrue(sent.startsWith("Canvas.OnMessageSetup: "));
        JSONObject json = new JSONObject(sent.substring("Canvas.OnMessageSetup: ".length()));
        assertEquals("Hello", json.getString("Title"));
        assertEquals(5, json.getInt("Count"));
        assertFalse(json.getBoolean("Show"));
        // Delivered values replace the defaults: Title Hi becomes Hello, Count 3 becomes 5 and
        // Show true becomes false. The Image file exists in neither Leanplum folder, so it comes
        // through as an empty string.
        assertEquals("", json.getString("Image"));
        // The message name and id are added under underscore-prefixed keys and are also kept as
        // the current message.
        assertEquals("Custom Message", json.getString("_messageName"));
        assertEquals("m1", json.getString("_messageId"));
        assertEquals("Custom Message", MessageBridge.getCurrentMessageName());
        assertEquals("m1", MessageBridge.getCurrentMessageId());

        MessageBridge.executeMessageAction("dismiss");
        // The action's delivery is posted to the main looper, so it runs only after the idle.
        ShadowLooper.idleMainLooper();
        assertEquals(2, unityMessages().size());
        assertTrue(unityMessages().get(1).startsWith("Canvas.OnDismissed: "));
    }

    @Test
    public void closeOnlyDropsTheMessageAndASecondCallOnlyLogs() throws Exception {
        assertTrue(MessageBridge.registerMessage("Plain", "[]", "Canvas", "OnPlain"));
        deliver("Plain", new HashMap<String, Object>(), "m2");
        // Capitalised Close works like close: the current message id becomes null, and a later
        // dismiss sends nothing, leaving only the Plain delivery.
        MessageBridge.executeMessageAction("Close");
        assertNull(MessageBridge.getCurrentMessageId());
        MessageBridge.executeMessageAction("dismiss");
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void badArgumentsRegisterNothing() throws Exception {
        // Unterminated JSON and a number argument that holds text both return false and leave no
        // action definition behind.
        assertFalse(MessageBridge.registerMessage("Broken", "[{name:'Title'", "Canvas", "OnSetup"));
        assertFalse(MessageBridge.registerMessage("Mistyped", "[{name:'Count',type:'number',value:'three'}]", "Canvas", "OnSetup"));
        assertFalse(VarCache.actionDefinitions().containsKey("Broken"));
        assertFalse(VarCache.actionDefinitions().containsKey("Mistyped"));
    }

    @Test
    public void fileValueLooksInTheBundleThenTheDocumentsThenGivesTheDefault() throws Exception {
        Context context = Leanplum.getContext();
        // getDir creates both folders; at first the file exists only in the documents folder.
        File inDocuments = new File(context.getDir("Leanplum_Documents", Context.MODE_PRIVATE), "doc.png");
        File inBundle = new File(context.getDir("Leanplum_Bundle", Context.MODE_PRIVATE), "doc.png");
        assertTrue(inDocuments.createNewFile());
        assertEquals(inDocuments.getAbsolutePath(), FileManagerCustom.fileValue("doc.png", "", null));
        assertTrue(inBundle.createNewFile());
        // Once the same name also exists in the bundle folder, the bundle path wins over the
        // documents path.
        assertEquals(inBundle.getAbsolutePath(), FileManagerCustom.fileValue("doc.png", "", null));
        // A name found in neither folder yields the given default, including an empty default.
        assertEquals("fallback.png", FileManagerCustom.fileValue("none.png", "fallback.png", null));
        assertEquals("", FileManagerCustom.fileValue("none.png", "", null));
    }

    public static void receiveVariables() {
        // Applying empty variable diffs marks the variables as received without changing any of
        // them.
        VarCache.applyVariableDiffs(new HashMap<String, Object>(), new HashMap<String, Object>(),
                new ArrayList<Map<String, Object>>(), new ArrayList<Map<String, Object>>(),
                new HashMap<String, Object>(), new ArrayList<Map<String, Object>>(), new HashMap<String, Object>());
    }

    public static void deliver(String name, Map<String, Object> args, String messageId) {
        // Triggers the action as a server delivery would, then idles the main looper so that work
        // posted by the handlers has run before the test asserts.
        LeanplumInternal.triggerAction(new ActionContext(name, args, messageId));
        ShadowLooper.idleMainLooper();
    }

    public static Map<String, Object> action(String name) {
        // A map naming another message under __name__, which is the form an action argument takes;
        // it is copied into a HashMap because singletonMap is immutable.
        return new HashMap<String, Object>(Collections.singletonMap("__name__", name));
    }
}
