package com.calsavex.ads.listeners;

import com.calsavex.ads.exceptions.DIOError;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's parse callbacks. */
public interface OnParseCompletionListener {
    void onParseFailed(DIOError error);
    void onParseSuccess(JSONObject json);
}
