package com.calsavex.ads.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsavex.ads.Controller;

/** Stand-in for the Display.io SDK's consent reader: the IAB keys a consent tool stores in the default preferences. */
public class CMPUtil {
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Controller.getInstance().getContext());
    }

    /** The stored string, or null when the consent tool stored none. */
    public static String getStringByKey(String key) {
        Object value = preferences().getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** IABTCF_gdprApplies (0 or 1), or null when it is not stored. */
    public static Integer getGdprValue() {
        Object value = preferences().getAll().get("IABTCF_gdprApplies");
        if (value instanceof Integer) return (Integer) value;
        try {
            return value == null ? null : Integer.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
