package com.calsavex.ads.ads.companion;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Stand-in for the Display.io SDK's end card given as HTML ("HTMLResource"). */
public class HtmlEndCard extends EndCard {
    private final String html;

    protected HtmlEndCard(@NonNull JSONObject jsonEndCard) {
        super(jsonEndCard);
        html = jsonEndCard.optString("HTMLResource");
        clickTrackingUrl = jsonEndCard.optString("clickTracking", null);
        createView();
    }

    @Override
    protected String createMarkup() {
        return html;
    }
}
