/*
 * Checks the view adapters for the banner, native and inline formats, and the Google interstitial
 * adapter, against a local ad server. create builds an adapter for a format, wires a listener that
 * records each callback through AdExample.say and keeps the loaded view, creates the view, waits
 * for the answer, then mutes and destroys the adapter. interstitial loads a Google interstitial
 * adapter from a response with no models for a given impression. Each test starts its server
 * through InlineAdControllerTest.serve, and the @After hook resets the inline flag.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tappx.internal.sdk.android.mediation.google.GoogleInterstitialLoader;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.zalnovik.heartsfree.AdExample;
import uk.co.zalnovik.heartsfree.ads.TappxExamples;

/** The banner, native and Google interstitial adapters: their views and loads, or their errors. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private AdServer server;
    /**
     * Holds the last view passed to onAdLoaded; tests compare it by identity with the created
     * view.
     */
    private View loaded;

    @After
    public void close() {
        // The flag is static, so it is reset here to stop a test that forces inline from changing
        // later tests.
        SdkFlags.forceInline = false;
        server.close();
    }

    private View create(AdFormat format) throws Exception {
        AdViewAdapter adapter = AdViewAdapter.create(AdExample.host(), format);
        adapter.setListener(new AdViewAdapter.Listener() {
            @Override public void onAdLoaded(View view) { loaded = view; AdExample.say("loaded"); }
            @Override public void onAdLoadFailed() { AdExample.say("failed"); }
            @Override public void onAdClicked() { AdExample.say("clicked"); }
            @Override public void onAdCompleted() { AdExample.say("completed"); }
            @Override public void onAdClosed() { AdExample.say("closed"); }
            @Override public void onMuteChanged(boolean muted) { AdExample.say("muted " + muted); }
        });
        // A second call with another unit ID must return the same view, and only unit-1 requests
        // are asserted below.
        View view = adapter.createView(format, "unit-1", null);
        assertSame("one view per adapter", view, adapter.createView(format, "unit-2", null));
        TappxExamples.answered();
        // Only the native run records the mute: the banner run yields "loaded" alone, and the
        // native run adds "muted true".
        adapter.setMuted(true);
        adapter.destroy();
        return view;
    }

    @Test
    public void viewAdaptersCreateTheirViewsAndLoadThem() throws Exception {
        server = InlineAdControllerTest.serve("<p>ad</p>");
        View banner = create(AdFormat.BANNER);
        assertTrue(banner instanceof BannerView);
        assertSame(banner, loaded);
        // AdExample.callbacks accumulates across both create calls, so the native assert below
        // extends this list.
        assertEquals(List.of("loaded"), AdExample.callbacks);
        View nativeAd = create(AdFormat.NATIVE);
        assertSame(nativeAd, loaded);
        assertEquals(List.of("loaded", "muted true"), AdExample.callbacks);
        List<String> requests = server.requests();
        // The banner request for unit-1 must come first; the native request may appear anywhere in
        // the log.
        assertTrue(requests.get(0).startsWith("GET /ad?id=unit-1&format=banner"));
        assertTrue(requests.toString().contains("GET /ad?id=unit-1&format=native"));
    }

    @Test
    public void inlineFormatOrFlagLoadsAnInlineBanner() throws Exception {
        server = InlineAdControllerTest.serve(null);
        // With no answer file, the INLINE format and a BANNER under forceInline both request
        // format=inline, yet only one "failed" is recorded across the two loads.
        create(AdFormat.INLINE);
        SdkFlags.forceInline = true;
        create(AdFormat.BANNER);
        assertEquals(List.of("failed"), AdExample.callbacks);
        List<String> ads = server.requests();
        assertTrue(ads.get(0).startsWith("GET /ad?id=unit-1&format=inline"));
        assertTrue(ads.get(1).startsWith("GET /ad?id=unit-1&format=inline"));
    }

    private AdAdapter interstitial(Context context, SdkLoaderProvider provider, String impression) {
        // The adapter is built through its factory with a fresh session, and provider may be null.
        AdAdapter adapter = new GoogleInterstitialAdapter.InterstitialAdapterFactory(new AdSession2(), provider).create();
        adapter.load(context, new AdapterListener() {
            @Override public void onLoaded(AdAdapter a) { AdExample.say("loaded"); }
            @Override public void onError(AdError2 error) { AdExample.say("error " + error); }
            @Override public void onShow() { AdExample.say("show"); }
            @Override public void onDismiss() { AdExample.say("dismiss"); }
            @Override public void onClick() { AdExample.say("click"); }
        }, new InterstitialAdResponse(Collections.<AdModel>emptyList(), "unit-1", impression, 0));
        // The load completes asynchronously, so the caller gets 50 ms before it reads the
        // callbacks.
        AdExample.waitMs(50);
        return adapter;
    }

    @Test
    public void googleInterstitialAdapterReportsNoFill() throws Exception {
        server = InlineAdControllerTest.serve(null);
        Activity activity = AdExample.host();
        // With an application context and no provider, the load reports NO_FILL, and the show that
        // follows adds no callback.
        interstitial(RuntimeEnvironment.getApplication(), null, "imp-1").show();
        assertEquals("no activity: no fill, and no loader", List.of("error NO_FILL"), AdExample.callbacks);
        // Even with an activity and the default provider, the load still reports NO_FILL.
        interstitial(activity, new SdkLoaderProvider(), "imp-1");
        assertEquals(List.of("error NO_FILL", "error NO_FILL"), AdExample.callbacks);
    }

    @Test
    public void googleInterstitialLoadTracksTheImpression() throws Exception {
        server = InlineAdControllerTest.serve(null);
        // This provider's loader reports loaded, shown and leave-application at once, from inside
        // load.
        SdkLoaderProvider filled = new SdkLoaderProvider() {
            @Override
            public GoogleInterstitialLoader createInterstitialLoader() {
                return new GoogleInterstitialLoader() {
                    @Override
                    public void load(Activity activity, String adUnitId, Listener listener) {
                        listener.onInterstitialLoaded(this);
                        listener.onInterstitialShown(this);
                        listener.onLeaveApplication(this);
                    }
                };
            }
        };
        interstitial(AdExample.host(), filled, "imp-7");
        // Leaving the application adds no callback, so only "loaded" and "show" are recorded.
        assertEquals(List.of("loaded", "show"), AdExample.callbacks);
        // The impression request arrives in the background, so the server is polled up to 400
        // times every 50 ms, about 20 s in all.
        for (int i = 0; i < 400 && server.requests().isEmpty(); i++) Thread.sleep(50);
        // The response's impression ID is sent as the imp parameter, and the logged request line
        // ends with a space.
        assertEquals("GET /impression?imp=imp-7 ", server.requests().get(0));
    }
}
