/*
 * Loads HTML ads through the inline ad controller against a local ad server, on a 360x640 dp hdpi
 * screen. It checks the callbacks, the view's size in pixels, and which timeout is chosen. serve
 * is shared with AdaptersTest: it writes the given HTML to a temporary file, starts the server on
 * that file (or with no file when the ad is null), and publishes the server URL in the tappx.url
 * system property.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.zalnovik.heartsfree.AdExample;
import uk.co.zalnovik.heartsfree.ads.TappxExamples;

/** The HTML banner controller: an ad from the ad server in an inline view sized from dp to px, or the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class InlineAdControllerTest {
    private AdServer server;
    private View loaded;

    static AdServer serve(String ad) throws Exception {
        File file = null;
        if (ad != null) {
            file = File.createTempFile("tappx", ".html");
            // The file is removed when the JVM exits, not at the end of the test.
            file.deleteOnExit();
            Files.writeString(file.toPath(), ad);
        }
        AdServer server = AdServer.start(file);
        // System properties are global, so the most recently started server sets the URL for every
        // later load.
        System.setProperty("tappx.url", server.url());
        return server;
    }

    @After
    public void close() {
        server.close();
    }

    private void load(HtmlAdModel ad) throws Exception {
        AdController controller = new InlineAdController.InlineAdControllerFactory(new AdSession2()).create();
        controller.load(AdExample.host(), new AdController.Listener() {
            @Override public void onAdLoaded(View view) { loaded = view; AdExample.say("loaded"); }
            @Override public void onAdFailed(LoadError error) { AdExample.say("failed " + error); }
            @Override public void onAdClicked() { AdExample.say("clicked"); }
            @Override public void onAdOpened() { AdExample.say("opened"); }
            @Override public void onAdClosed() { AdExample.say("closed"); }
        }, ad);
        // Waits for the server's answer, so the callbacks are in place before the caller asserts.
        TappxExamples.answered();
    }

    @Test
    public void loadsTheAdIntoAnInlineViewSizedInPixels() throws Exception {
        server = serve("<p>ad</p>");
        // Width 320 and height 50 are in dp; the 0 is the ad's timeout, which falls back to the
        // default.
        load(new HtmlAdModel("unit-1", 320, 50, 0, null, null));
        assertEquals(java.util.List.of("loaded"), AdExample.callbacks);
        assertTrue(loaded instanceof InlineAdView);
        // hdpi is 1.5 px per dp: 320 dp gives 480 px and 50 dp gives 75 px.
        assertEquals("320x50 dp at hdpi", 480, loaded.getLayoutParams().width);
        assertEquals(75, loaded.getLayoutParams().height);
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("GET /ad?id=unit-1&format=inline"));
    }

    @Test
    public void noFillFails() throws Exception {
        server = serve(null);
        load(new HtmlAdModel("unit-1", 320, 50, 0, null, null));
        // With no answer file, the failure is reported as UNSPECIFIED.
        assertEquals(java.util.List.of("failed UNSPECIFIED"), AdExample.callbacks);
    }

    @Test
    public void theAdsOwnTimeoutWinsWhenPositive() throws Exception {
        server = serve(null);
        InlineAdController controller = new InlineAdController(new AdSession2());
        // A positive ad timeout of 5000 is used as it is.
        assertEquals(5000, controller.getTimeout(new HtmlAdModel("unit-1", 320, 50, 5000, null, null)));
        long fallback = controller.getTimeout(new HtmlAdModel("unit-1", 320, 50, 0, null, null));
        assertTrue(fallback > 0);
        // A negative timeout falls back to the same positive default as 0 does.
        assertEquals(fallback, controller.getTimeout(new HtmlAdModel("unit-1", 320, 50, -1, null, null)));
    }
}
