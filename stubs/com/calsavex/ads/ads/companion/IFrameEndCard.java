package com.calsavex.ads.ads.companion;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's end card given as the URL of a page to frame ("IFrameResource"). */
public class IFrameEndCard extends EndCard {
    private final String src;

    protected IFrameEndCard(@NonNull JSONObject jsonEndCard) {
        super(jsonEndCard);
        src = jsonEndCard.optString("IFrameResource");
        clickTrackingUrl = jsonEndCard.optString("clickTracking", null);
        createView();
    }

    @Override
    protected String createMarkup() {
        return "<!DOCTYPE html><html><body style=\"margin:0;background:black\"><iframe src=\"" + TextUtils.htmlEncode(src)
                + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>";
    }
}
