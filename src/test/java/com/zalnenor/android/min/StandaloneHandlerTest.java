/*
 * Tests a standalone in-feed ad handler that sends its tag request as soon as it is constructed,
 * to a local AdServer whose URL reaches the code through the feedad.url system property. Every
 * handler built by handler() shares one CooldownStore and reports to a listener that appends to
 * heard, so a test can seed or read cooldown state and assert the order of callbacks. Callbacks
 * are posted to the main looper, so waitFor idles it until enough have arrived. Errors are also
 * checked through the last event the SdkCore singleton logged.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.os.Looper;
import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.proto.Models$Tag;
import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Models$TrackingConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The standalone in-feed handler: its request, its errors and retries, and the cooldown of its placement. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneHandlerTest {
    /**
     * Holds "loaded" or "error " plus the message, in arrival order; tests compare whole lists, so
     * this exact text matters.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * A single store for every handler in a test, so a state seeded here is seen by the next
     * handler built.
     */
    final CooldownStore cooldowns = new CooldownStore();

    StandaloneHandler handler(String placementId) {
        return new StandaloneHandler(RuntimeEnvironment.getApplication(), placementId, cooldowns, new StandaloneAdRequestListener() {
            @Override
            public void onAdLoaded(ViewFactory factory) {
                heard.add("loaded");
            }

            @Override
            public void onError(FeedAdError error) {
                heard.add("error " + error.getErrorMessage());
            }
        }, new RequestContext(), new RequestOptions(), new FeedAdSdkOptions());
    }

    static Tags$GetNativeTagResponse tag(String id, Models$TagConfig config) {
        return new Tags$GetNativeTagResponse(new Models$Tag(id, config, false), new Models$TrackingConfig(new PlacementContext()));
    }

    /**
     * Each round idles the main looper and sleeps 20 ms, for at most 250 rounds (about five
     * seconds), stopping early once heard holds the given count; it never fails on timeout, so the
     * assertions after it do.
     */
    void waitFor(int callbacks) throws InterruptedException {
        for (int i = 0; i < 250 && heard.size() < callbacks; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Throws if the SdkCore event log is empty.
     */
    static Object lastEvent() {
        List<Object> events = SdkCore.getInstance().eventLogging.events;
        return events.get(events.size() - 1);
    }

    /**
     * By now the property points at a closed server, so it is cleared before the next test builds
     * a handler.
     */
    @After
    public void noServer() {
        System.clearProperty("feedad.url");
    }

    @Test
    public void requestsAnAdAndReportsAnErrorWhenNoneComes() throws Exception {
        try (AdServer server = AdServer.start(null)) {
            System.setProperty("feedad.url", server.url());
            StandaloneHandler handler = handler("feed");
            // Construction registers the handler's lifecycle observer; the final assertions check
            // that the error both stops the serial executor and unregisters the observer.
            assertTrue(SdkCore.getInstance().lifecycleListeners.contains(handler.lifecycleObserver));
            waitFor(1);
            assertEquals(List.of("error no fill"), heard);
            // The first request carries the handler's cycle id and autoload=false; the reload in
            // the last test sends autoload=true.
            assertEquals("POST /tag placement=feed&cycle=" + handler.cycleState.cycleId + "&autoload=false", server.requests().get(0));
            ErrorEvent event = (ErrorEvent) lastEvent();
            assertEquals("feed", event.placementId);
            assertFalse(handler.serialExecutor.isActive());
            assertFalse(SdkCore.getInstance().lifecycleListeners.contains(handler.lifecycleObserver));
        }
    }

    @Test
    public void invalidIdsAndActiveCooldownsFailWithoutARequest() throws Exception {
        try (AdServer server = AdServer.start(null)) {
            System.setProperty("feedad.url", server.url());
            handler("no such id!");
            assertEquals(ErrorReason.ErrorReasonInvalidArgument, ((ErrorEvent) lastEvent()).reason);
            // Seeds a state ending a minute from now, so the next handler fails with "cooldown
            // active" and never registers its observer.
            cooldowns.storage.put("feed", new CooldownState(System.currentTimeMillis() + 60000, 2, 2, 1));
            StandaloneHandler cooling = handler("feed");
            // Both errors are present without waiting, so they are reported during construction,
            // before any request.
            assertEquals(List.of("error invalid placement id: no such id!", "error cooldown active"), heard);
            assertFalse(SdkCore.getInstance().lifecycleListeners.contains(cooling.lifecycleObserver));
            // an ended cooldown lets the next request through
            cooldowns.storage.put("feed", new CooldownState(System.currentTimeMillis() - 1, 2, 2, 1));
            handler("feed");
            // Three callbacks are the two construction errors plus the outcome of the one request;
            // a single logged request shows neither earlier handler reached the server.
            waitFor(3);
            assertEquals(1, server.requests().size());
        }
    }

    @Test
    public void cooldownCountsOneImpressionATagUntilItsLimit() {
        StandaloneHandler handler = handler("feed");
        // From the state asserted next, this config enables the cooldown with at most 2
        // impressions and 60000 ms; a false first value stores nothing, as the last case shows.
        TagResponse response = new TagResponse(tag("tag-1", new Models$TagConfig(true, 2, 60000, false, Map.of())), -1);
        handler.onTagLoaded(response, new RequestContext());
        CooldownState state = cooldowns.storage.get("feed");
        assertEquals(List.of(60000L, 2, 0, 0), List.of(state.time, state.maxImpressions, state.impressions, state.status));

        // Three progress updates for one tag add one impression, so 1 of 2 leaves the cooldown
        // inactive.
        handler.progressHolder.set(new PlaybackProgress(0, 1000));
        handler.progressHolder.set(new PlaybackProgress(100, 1000));
        handler.progressHolder.set(new PlaybackProgress(200, 1000));
        assertEquals(1, cooldowns.storage.get("feed").impressions);
        assertFalse(cooldowns.isCooldownActive("feed"));

        // the next tag keeps the count, and its impression starts the cooldown
        handler.onTagLoaded(response, new RequestContext());
        handler.progressHolder.set(new PlaybackProgress(100, 1000));
        state = cooldowns.storage.get("feed");
        // The second impression reaches the limit of 2, which sets status 1 and turns time from
        // the 60000 ms duration into an end timestamp near now + 60000.
        assertEquals(List.of(2, 1), List.of(state.impressions, state.status));
        assertTrue(state.time > System.currentTimeMillis() + 50000);
        assertTrue(cooldowns.isCooldownActive("feed"));

        // a tag without a cooldown counts nothing
        handler("other").onTagLoaded(new TagResponse(tag("tag-2", new Models$TagConfig(false, 2, 60000, false, Map.of())), -1),
                new RequestContext());
        assertFalse(cooldowns.storage.containsKey("other"));
    }

    @Test
    public void anErrorLoadsTheNextAutoreloadTagInTheSameCycleElseEndsThePlacement() throws Exception {
        try (AdServer server = AdServer.start(null)) {
            System.setProperty("feedad.url", server.url());
            StandaloneHandler handler = handler("feed");
            // The failing tag has true as its fourth config value, so the handler sends another
            // request in the same cycle, with autoload=true and the failed tag's id.
            handler.handleError(new AdException("broken", "feed", tag("tag-2", new Models$TagConfig(false, 0, 0, true, Map.of()))));
            waitFor(2);
            assertEquals(2, server.requests().size());
            assertTrue(server.requests().contains("POST /tag placement=feed&cycle=" + handler.cycleState.cycleId
                    + "&autoload=true&tag=tag-2"));

            heard.clear();
            StandaloneHandler ending = handler("feed");
            // With false there, nothing is reloaded: the error reaches the listener at once and
            // the executor stops.
            ending.handleError(new AdException("broken", "feed", tag("tag-3", new Models$TagConfig(false, 0, 0, false, Map.of()))));
            assertEquals(List.of("error broken"), heard);
            assertFalse(ending.serialExecutor.isActive());
        }
    }
}
