package com.calsavex.ads.tools;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.OnParseCompletionListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Display.io SDK's parser of a bid answer handed in by the app: a JSON object, or a parsing error. */
public class ORTBParser {
    public static void parse(String data, OnParseCompletionListener listener) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, e));
            return;
        }
        listener.onParseSuccess(json);
    }
}
