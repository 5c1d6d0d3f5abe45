package com.calsavex.ads.service;

import android.graphics.Bitmap;
import android.util.Base64;

import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.network.api.ScreenCaptureApi;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Display.io SDK's screen capture metric: posts the shown ad's picture (PNG, base64) and its geometry. */
public class ScreenCaptureService {
    private final String uri;

    public ScreenCaptureService(String uri) {
        this.uri = uri;
    }

    public void postScreenCapture(ScreenCapture screen) {
        if (screen == null) return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject body = new JSONObject();
        try {
            body.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            body.put("containerWidth", screen.containerWidth);
            body.put("containerHeight", screen.containerHeight);
            body.put("adWidth", screen.adWidth);
            body.put("adHeight", screen.adHeight);
            body.put("visibleRect", screen.visibleRect.flattenToString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new ScreenCaptureApi(uri).makeRequest(body);
    }
}
