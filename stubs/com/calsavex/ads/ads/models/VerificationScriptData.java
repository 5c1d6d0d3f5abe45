package com.calsavex.ads.ads.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the Display.io SDK's open measurement verification script of an ad (vendor, URL, parameters). */
public class VerificationScriptData {
    public final String vendorKey;
    public final String url;
    public final String params;

    private VerificationScriptData(JSONObject json) {
        vendorKey = json.optString("vendorKey");
        url = json.optString("url");
        params = json.optString("params");
    }

    /** The scripts of the array; entries that are no objects or have no URL are skipped, a missing array gives none. */
    public static ArrayList<VerificationScriptData> convertVerificationScripts(JSONArray scripts) {
        ArrayList<VerificationScriptData> result = new ArrayList<>();
        for (int i = 0; scripts != null && i < scripts.length(); i++) {
            JSONObject script = scripts.optJSONObject(i);
            if (script != null && !script.optString("url").isEmpty()) result.add(new VerificationScriptData(script));
        }
        return result;
    }
}
