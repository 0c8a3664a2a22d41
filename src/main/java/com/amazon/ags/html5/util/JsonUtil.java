/*
 * Static helper that reparses JSON text and returns the object's compact string form; the private
 * constructor blocks instantiation.
 */
package com.amazon.ags.html5.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String LOG_TAG = "GC_" + JsonUtil.class.getSimpleName();

    private JsonUtil() {
    }

    public static String normalizeJson(String json) {
        try {
            return new JSONObject(json).toString();
        } catch (JSONException e) {
            // Malformed text, or text that is not a JSON object, yields an empty object instead of
            // an exception.
            return "{}";
        }
    }
}
