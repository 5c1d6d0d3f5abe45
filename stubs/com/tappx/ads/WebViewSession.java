// Stand-in for the Tappx SDK's viewability session of an ad WebView (not in this build): active from its creation
// until destroyed, it holds the views that overlay the ad.
package com.tappx.ads;

import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewSession {

    private final Map<View, ObstructionPurpose> obstructions = new HashMap<>();
    private boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void destroy() {
        active = false;
        obstructions.clear();
    }

    public void addObstruction(View view, ObstructionPurpose purpose) {
        if (active) {
            obstructions.put(view, purpose);
        }
    }

    public static class Factory {

        public WebViewSession createSession(WebView webView) {
            return new WebViewSession();
        }
    }
}
