/*
 * Checks the two small string helpers by their outputs. It also shows that each LevelPlay listener
 * interface needs only one overridden callback, while the callbacks not overridden add nothing to
 * heard.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The cache-busting URL, the quote escaper, and the LevelPlay listeners' bundled default callbacks. */
public class SmallHelpersTest {
    @Test
    public void cacheBustingUrlAndQuoteEscaperGiveTheirResults() {
        // The dev URL is used only when the flag is true: with the flag off the production URL
        // comes back unchanged, and a null dev URL also falls back to production.
        assertEquals("https://prod.test/a.js", new CacheBustingUrl("https://prod.test/a.js", "https://dev.test/a.js", false).getUrl());
        assertEquals("https://prod.test/a.js", new CacheBustingUrl("https://prod.test/a.js", null, true).getUrl());
        long before = System.currentTimeMillis();
        // With the flag on, the dev URL gets ? and a millisecond timestamp appended, checked to be
        // no earlier than the time read just before.
        String busted = new CacheBustingUrl("https://prod.test/a.js", "https://dev.test/a.js", true).getUrl();
        assertTrue(busted.startsWith("https://dev.test/a.js?"));
        assertTrue(Long.parseLong(busted.substring(busted.indexOf('?') + 1)) >= before);

        // Each bare single quote gains a backslash, while a quote that is already escaped is left
        // as it is.
        assertEquals("it\\'s Bob\\'s", QuoteEscaper.INSTANCE.escapeQuotes("it's Bob's"));
        assertEquals("it\\'s", QuoteEscaper.INSTANCE.escapeQuotes("it\\'s"));
    }

    @Test
    public void levelPlayListenersGetTheirEventsAndTheRestFallToTheDefaults() {
        List<String> heard = new ArrayList<>();
        LevelPlayAdInfo info = new LevelPlayAdInfo("unit-1");
        LevelPlayAdError error = new LevelPlayAdError("unit-1", 509, "no fill");
        LevelPlayRewardedAdListener rewarded = new LevelPlayRewardedAdListener() {
            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                heard.add("closed " + adInfo.getAdUnitId());
            }
        };
        // Only onAdClosed is overridden, so onAdShowed and onAdShowFailed run as the interface's
        // defaults and record nothing.
        rewarded.onAdShowed(info);
        rewarded.onAdShowFailed(error, info);
        rewarded.onAdClosed(info);
        LevelPlayBannerAdViewListener banner = new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                heard.add("loaded " + adInfo.getAdUnitId());
            }
        };
        // Likewise only onAdLoaded reaches heard; onAdLoadFailed and onAdClicked fall to the
        // defaults.
        banner.onAdLoaded(info);
        banner.onAdLoadFailed(info, error);
        banner.onAdClicked(info);
        assertEquals(List.of("closed unit-1", "loaded unit-1"), heard);
    }
}
