/*
 * Runs MacroTimeProcessor over one response holding two HTML models and two video models for a
 * given ad type, then checks which labels received text. Every label starts empty except given,
 * which is preset to "Skip" and never changes in any test.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The macro processor: it fills the empty labels of interstitial and rewarded ads, and only those. */
public class MacroTimeProcessorTest {
    private final TextLabel html = new TextLabel(null);
    private final TextLabel video = new TextLabel(null);
    private final TextLabel given = new TextLabel("Skip");

    private void process(String type) {
        // Models without extras or an overlay, and an overlay entry without a label, must be
        // passed over without failing.
        new MacroTimeProcessor().process(new AdSpec(type), new AdResponse(Arrays.asList(
                new HtmlAdModel("unit-1", 320, 480, 0, null, new HtmlAdExtras(html)),
                new HtmlAdModel("unit-1", 320, 480, 0, null, null),
                new VideoAdModel(null),
                new VideoAdModel(new VideoOverlay(Arrays.asList(
                        new OverlayEntry(video), new OverlayEntry(null), new OverlayEntry(given)))))));
    }

    @Test
    public void interstitialLabelsGetTheMacro() {
        process("interstitial");
        // For interstitials, both empty labels receive the bare macro.
        assertEquals("[MACROTIME]", html.getText());
        assertEquals("[MACROTIME]", video.getText());
        assertEquals("Skip", given.getText());
    }

    @Test
    public void rewardedVideoGetsTheRewardsMessageAndHtmlNothing() {
        process("rewarded");
        // For rewarded ads, the video label receives the rewards message and the HTML label stays
        // null.
        assertEquals("Rewards in [MACROTIME] seconds", video.getText());
        assertNull(html.getText());
        assertEquals("Skip", given.getText());
    }

    @Test
    public void otherTypesStayAsTheyAre() {
        process("banner");
        // A null type is accepted and, like banner, leaves every label null.
        process(null);
        assertNull(html.getText());
        assertNull(video.getText());
    }
}
