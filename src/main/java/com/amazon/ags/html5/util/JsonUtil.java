package com.amazon.ags.html5.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String logTag;

    static {
        logTag = "GC_" + JsonUtil.class.getSimpleName();
    }

    private JsonUtil() {
    }

    /**
     * Round-trips through JSONObject so the output has canonical formatting; unparsable input
     * yields "{}".
     */
    public static String normalizeJson(String json) {
        try {
            return new JSONObject(json).toString();
        } catch (JSONException e) {
            new StringBuilder("Bad json string \"").append(json).append("\"");
            return "{}";
        }
    }
}
