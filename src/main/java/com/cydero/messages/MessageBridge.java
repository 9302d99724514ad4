package com.cydero.messages;

import android.util.Log;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.cydero.unity.UnitySupport;

import java.util.EmptyStackException;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the bridge between Unity and the Leanplum SDK. It allows to track, execute and un-track messages sent using Leanplum.
 *
 * To use, call registerMessage with the title of the message and behaviours to identify the message from Unity space. The setup arguments will call the specified method in the respective arguments.
 *
 * e.g.: MessageBridge.registerMessage("Custom Message Test", "[{name: 'dismiss', type: 'action', value: 'OnMessageDismiss'}...]", "Canvas", "OnMessageSetup");
 *
 * The arguments when executed will be sent through useful JSON messages to the gameobject and function supplied.
 */
@SuppressWarnings("unused")
public class MessageBridge {
    private static String TAG = "SP-MessageBridge";

    /**
     * Every registered message shares this stack. A context is pushed on each delivery and popped
     * by executeMessageAction, so with overlapping messages the most recent one is acted on first.
     */
    private static Stack<ActionContext> _contexts = new Stack<>();

    /**
     * Transform an ActionContext from Leanplum into a JSON String with all the necessary content.
     * @param context the ActionContext to be transformed
     * @param argList an argument list containing the types and value labels of the requested arguments.
     * @return an empty string on error or a JSON string with the arguments keyed by name, plus "_messageName" and "_messageId".
     */
    private static String contextToJSON(ActionContext context, JSONArray argList) {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // Arguments of type "action" and unknown types are skipped, so they never appear in
            // the JSON.
            for (int i=0;i<argList.length();i++) {
                JSONObject arg = argList.getJSONObject(i);
                String argType = arg.getString("type");
                String argName = arg.getString("name");
                switch (argType) {
                    case "number":
                        obj.put(argName, context.numberNamed(argName));
                        break;
                    case "string":
                        obj.put(argName, context.stringNamed(argName));
                        break;
                    case "bool":
                        obj.put(argName, context.booleanNamed(argName));
                        break;
                    case "file":
                        // File arguments are turned into a local path through FileManagerCustom.
                        // Null bundling means the asset check runs first.
                        obj.put(argName,
                                FileManagerCustom.fileValue(context.stringNamed(argName), "", null));
                        break;
                }
            }

            // These are written after the loop, so they overwrite any argument with the same name.
            obj.put("_messageName", context.actionName());
            obj.put("_messageId", context.getMessageId());
            return obj.toString();
        } catch (JSONException e) {
            // One malformed entry discards the whole object, and Unity then receives an empty
            // string.
            Log.w(TAG, "contextToJSON cannot parse JSON: " + e.getMessage());
        }
        return "";
    }

    /**
     * Register a named message from Leanplum UI Dashboard.
     * @param actionName the action name from Leanplum UI Dashboard.
     * @param argsJSON a JSON string with an array of argument types, values and names.
     * @param objectName the game object that should receive the message.
     * @param method the method within the game object to be executed once the message arrives.
     * @return returns true if message is properly specified, false if the JSON content is not properly formatted.
     */
    public static boolean registerMessage(String actionName, String argsJSON, final String objectName, final String method) throws JSONException {
        final JSONArray argList;
        ActionArgs arg;
        try {
            // The parsed list is captured by the callback below and reused to serialise every
            // later delivery of this message.
            argList = new JSONArray(argsJSON);
            arg = new ActionArgs();
            for (int i=0;i<argList.length();i++) {
                JSONObject jsonArg = argList.getJSONObject(i);
                String argType = jsonArg.getString("type");
                String argName = jsonArg.getString("name");
                // Unknown types are ignored. A "value" that does not fit its type makes getDouble
                // or getBoolean throw, and registration then returns false with no action defined.
                switch (argType) {
                    case "action":
                        arg.withAction(argName, jsonArg.getString("value"));
                        break;
                    case "number":
                        arg.with(argName, jsonArg.getDouble("value"));
                        break;
                    case "string":
                        arg.with(argName, jsonArg.getString("value"));
                        break;
                    case "bool":
                        arg.with(argName, jsonArg.getBoolean("value"));
                        break;
                    case "file":
                        arg.withAsset(argName, jsonArg.getString("value"));
                        break;
                }

            }
        }  catch (JSONException e) {
            Log.w(TAG, "registerMessage cannot parse JSON: " + e.getMessage());
            return false;
        }
        Leanplum.defineAction(actionName, Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION, arg, new ActionCallback() {
            @Override
            public boolean onResponse(final ActionContext context) {
                // Delivery is deferred until variables have changed and no downloads are pending,
                // so file arguments are resolved after downloads finish. The handler runs once per
                // response.
                Leanplum.addOnceVariablesChangedAndNoDownloadsPendingHandler(new VariablesChangedCallback() {
                    @Override
                    public void variablesChanged() {
                        // The context is pushed before sending so it is already on the stack when
                        // Unity acts on the message.
                        _contexts.push(context);
                        String json = contextToJSON(context, argList);
                        UnitySupport.invokeSendMessage(objectName, method, json);

                    }
                });
                return true;
            }
        });
        return true;
    }

    /**
     * Execute a named action from the most recent message and remove that message's context.
     * The action "close" only removes the context without running anything.
     * Note: once called, and if called multiple times on the same message, it will warn via log.
     * @param lpAction the label of the named action.
     */
    public static void executeMessageAction(String lpAction) {
        ActionContext context;
        try {
            // The pop happens before the name is checked, so "close" also consumes the context.
            context = _contexts.pop();
        } catch (EmptyStackException e) {
            Log.w(TAG, "executeLPAction called without context (maybe called twice on the same message?)");
            return;
        }
        // The comparison ignores case, so "Close" also only discards the context.
        if (!lpAction.equalsIgnoreCase("close")) {
            context.runTrackedActionNamed(lpAction);
        }
    }

    /**
     * Get the current message name referenced at the top of the stack without removing it.
     * @return null if empty stack, or the message name.
     */
    public static String getCurrentMessageName() {
        try {
            // peek leaves the context in place. A null result means either an empty stack or a
            // null action name.
            return _contexts.peek().actionName();
        } catch (EmptyStackException e) {
            Log.w(TAG, "Empty ActionContext Stack");
        }
        return null;
    }

    /**
     * Get the current message ID without removing it.
     * @return null if empty stack, or the message id
     */
    public static String getCurrentMessageId() {
        try {
            return _contexts.peek().getMessageId();
        } catch (EmptyStackException e) {
            Log.w(TAG, "Empty ActionContext Stack");
        }
        return null;
    }
}
