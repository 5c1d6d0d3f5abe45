package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.device.DeviceDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Display.io SDK's device section of a request: the device the SDK runs on. */
public class DeviceData {
    @NonNull
    public JSONObject body() {
        DeviceDescriptor device = Controller.getInstance().deviceDescriptor;
        JSONObject body = new JSONObject();
        try {
            body.put("ua", device.ua);
            body.put("os", "android");
            body.put("osv", device.osver);
            body.put("make", device.make);
            body.put("model", device.model);
            body.put("w", device.getPxWidth());
            body.put("h", device.getPxHeight());
            body.put("language", device.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
