// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the JSON of a view's rectangle, and comparison of two walks.
package com.iab.omid.library.yoc.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONObject createRect(int x, int y, int width, int height) {
        JSONObject rect = new JSONObject();
        try {
            rect.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            Logger.logError("Error with creating viewStateObject", e);
        }
        return rect;
    }

    public static boolean isSame(JSONObject a, JSONObject b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }
}
