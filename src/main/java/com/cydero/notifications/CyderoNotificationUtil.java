/*
 * Converts arbitrary Java values into forms org.json accepts, recursing through collections,
 * arrays and maps so that nested structures become nested JSONArrays and JSONObjects.
 */
package com.cydero.notifications;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyderoNotificationUtil {

    /**
     * Turns a value into one that JSONObject.put takes: null becomes JSONObject.NULL, collections
     * and arrays JSONArrays, maps JSONObjects; JSON values, strings, numbers and booleans stay as
     * they are, and anything else becomes its toString().
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        // Checked before the container cases, so a JSONArray or JSONObject is returned as is
        // rather than rebuilt; JSONObject.NULL is matched by equals.
        if (o instanceof JSONArray || o instanceof JSONObject || o.equals(JSONObject.NULL)
                || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
            return o;
        }
        if (o instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) o) {
                array.put(wrap(item));
            }
            return array;
        }
        if (o.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // Reflection covers primitive arrays too: an int[]{1, 2} yields the boxed values 1 and
            // 2 in the JSONArray [1,2].
            for (int i = 0; i < Array.getLength(o); i++) {
                array.put(wrap(Array.get(o, i)));
            }
            return array;
        }
        if (o instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                try {
                    // Keys go through String.valueOf, so a null key becomes "null", and keys 1 and
                    // "1" collide, with the later-iterated entry replacing the earlier one.
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException ignored) {
                    // A key that can't be written is left out.
                }
            }
            return object;
        }
        return o.toString();
    }
}
