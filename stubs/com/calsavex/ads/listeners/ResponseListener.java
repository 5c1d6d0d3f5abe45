package com.calsavex.ads.listeners;

import com.calsavex.ads.exceptions.DIOError;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's server answer callbacks. */
public interface ResponseListener {
    void onSuccessResponse(JSONObject response);
    void onError(DIOError error);
}
