/*
 * Fills in default label text for ads in a response, based on the spec type. For interstitials,
 * video overlay labels and HTML extras labels get the "[MACROTIME]" placeholder. For rewarded ads,
 * video overlay labels get a rewards message that contains it. Labels that already have text are
 * left alone.
 */
package com.tappx.ads;

import java.util.List;

public class MacroTimeProcessor {

    private void processAds(AdSpec adSpec, AdResponse response) {
        // Type strings are compared exactly, so a difference in case selects neither branch.
        boolean isRewarded = "rewarded".equals(adSpec.getType());
        boolean isInterstitial = "interstitial".equals(adSpec.getType());
        // Any other combination is skipped; for example, an HtmlAdModel in a rewarded response
        // gets no text.
        for (AdModel ad : (List<AdModel>) response.getAds()) {
            if (isInterstitial && (ad instanceof VideoAdModel)) {
                applyMacroTimeToRewarded((VideoAdModel) ad);
            } else if (isInterstitial && (ad instanceof HtmlAdModel)) {
                applyMacroTimeToAd((HtmlAdModel) ad);
            } else if (isRewarded && (ad instanceof VideoAdModel)) {
                applyRewardsMessage((VideoAdModel) ad);
            }
        }
    }

    public void process(AdSpec adSpec, AdResponse response) {
        processAds(adSpec, response);
    }

    private void applyMacroTimeToAd(HtmlAdModel banner) {
        TextLabel postDownloadTrackingParam;
        HtmlAdExtras aClickParams = banner.getExtras();
        // Each link in the chain may be null; a null, or a label that already has text, leaves the
        // ad unchanged.
        if (aClickParams != null && (postDownloadTrackingParam = aClickParams.getLabel()) != null && postDownloadTrackingParam.getText() == null) {
            postDownloadTrackingParam.setText("[MACROTIME]");
        }
    }

    private void applyMacroTimeToRewarded(VideoAdModel adResponse) {
        replaceMacro(adResponse, "[MACROTIME]");
    }

    // Sets the given text on every overlay label that has no text yet
    private static void replaceMacro(VideoAdModel adResponse, String macroTime) {
        VideoOverlay keydom = adResponse.getOverlay();
        if (keydom != null) {
            for (OverlayEntry domEntry : (List<OverlayEntry>) keydom.getEntries()) {
                TextLabel postDownloadTrackingParam = domEntry.getLabel();
                if (postDownloadTrackingParam != null && postDownloadTrackingParam.getText() == null) {
                    postDownloadTrackingParam.setText(macroTime);
                }
            }
        }
    }

    private void applyRewardsMessage(VideoAdModel adResponse) {
        replaceMacro(adResponse, "Rewards in [MACROTIME] seconds");
    }
}
