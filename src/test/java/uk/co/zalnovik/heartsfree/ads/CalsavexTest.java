/*
 * Drives the ad SDK end to end under Robolectric against a local ad server that replays one answer
 * file per test. start() points the shared AdExample state at that server, builds a host activity
 * and initialises the SDK. Each test then requests an ad by placement id and checks two things:
 * the callbacks recorded in AdExample.callbacks and the requests the server logged. Beacons leave
 * on other threads, so they are checked by polling with served(). close() runs after every test
 * and must release the server, since each test puts a new one in the same static field.
 */
package uk.co.zalnovik.heartsfree.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calsavex.ads.DioInterstitialActivity;
import com.calsavex.ads.DioVideoInterstitialActivity;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.ads.InRing;
import com.calsavex.ads.placements.InfeedPlacement;
import com.calsavex.ads.placements.InlinePlacement;
import com.calsavex.ads.placements.InterscrollerPlacement;
import com.calsavex.ads.placements.Placement;

import java.io.File;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.zalnovik.heartsfree.AdExample;
import uk.co.zalnovik.heartsfree.StartGame;

/** The com.calsavex.ads SDK's jobs as an app drives them (CalsavexExamples), against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class CalsavexTest {
    /**
     * The path is relative, so it resolves against the working directory and the tests must run
     * from the module root.
     */
    static File answer(String name) {
        return new File("src/test/resources/ads/" + name);
    }

    /** The stand-in server with that answer (no fill for null), a host activity and the SDK started. */
    static void start(File answer) throws Exception {
        // Order matters: the server must be up before the host activity and the SDK start, and the
        // test stops here if init() reports failure.
        AdExample.server = AdServer.start(answer);
        AdExample.host();
        assertTrue(CalsavexExamples.init());
    }

    /** Whether the server got that request (beacons go out on their own threads: up to 5 s of waiting). */
    static boolean served(String request) {
        // Polls the server's request log up to 100 times, 50 ms apart, and matches by prefix. So a
        // request given only up to a point, such as "GET /beacon?e=impression", also matches when
        // more parameters follow.
        for (int t = 0; t < 100; t++) {
            if (AdExample.server.requests().stream().anyMatch(r -> r.startsWith(request))) return true;
            AdExample.waitMs(50);
        }
        return false;
    }

    /** The names of the callbacks so far. */
    static String said() {
        // Each recorded callback is its name followed by details after a space. Keeping only the
        // first word and printing the list gives the "[onInit, onAdReceived, ...]" form the tests
        // compare against.
        return AdExample.callbacks.stream().map(c -> c.split(" ")[0]).collect(java.util.stream.Collectors.toList()).toString();
    }

    @After
    public void close() {
        // front is closed only when a test set it, then cleared so the next test starts without
        // one; the server is closed in every case.
        if (CalsavexExamples.front != null) CalsavexExamples.front.close();
        CalsavexExamples.front = null;
        AdExample.server.close();
    }

    @Test
    public void requestGivesTheAnswersAdAndSendsTheBidRequestOfPlacementAndConsent() throws Exception {
        // The consent keys are committed before the SDK starts. The bid request checked below must
        // carry them back as user.consent, regs.gdpr and regs.us_privacy.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_TCString", "CONSENT-1").putInt("IABTCF_gdprApplies", 1).putString("IABUSPrivacy_String", "1YNN").commit();
        start(answer("calsavex-interstitial.json"));
        Ad ad = CalsavexExamples.request("7001");

        assertEquals(AdUnitType.INTERSTITIAL, ad.getAdUnitType());
        assertEquals(1.25, ad.getEcpm(), 0);
        assertEquals("7001", ad.getPlacementId());
        // Each logged request is the method, path and body separated by spaces, so the JSON body
        // is whatever follows "POST /serving/ad ".
        String sent = AdExample.server.requests().stream().filter(r -> r.startsWith("POST /serving/ad ")).findFirst().get();
        JSONObject body = new JSONObject(sent.substring("POST /serving/ad ".length()));
        assertEquals(ad.getRequestId(), body.getString("id"));
        assertEquals(1, body.getJSONArray("imp").getJSONObject(0).getInt("instl"));
        assertEquals("7000", body.getJSONObject("app").getString("id"));
        assertEquals("CONSENT-1", body.getJSONObject("user").getString("consent"));
        assertEquals(1, body.getJSONObject("regs").getInt("gdpr"));
        assertEquals("1YNN", body.getJSONObject("regs").getString("us_privacy"));
    }

    @Test
    public void noFillGivesOnNoAdsAndAMalformedAnswerOnFailedToLoad() throws Exception {
        // A null answer makes the server give no fill, which must end in onNoAds rather than a
        // failure.
        start(null);
        assertNull(CalsavexExamples.request("7001"));
        assertTrue(AdExample.callbacks.get(AdExample.callbacks.size() - 1).startsWith("onNoAds"));
        // Closed by hand because a second server is started in the same test; the @After close
        // then releases that second one.
        close();

        File broken = File.createTempFile("calsavex", ".json");
        // The answer is cut off inside the JSON, so parsing fails and the last callback must be
        // onFailedToLoad, not onNoAds.
        Files.writeString(broken.toPath(), "{\"ad\": {\"adUnitType\": ");
        start(broken);
        assertNull(CalsavexExamples.request("7001"));
        assertTrue(AdExample.callbacks.get(AdExample.callbacks.size() - 1).startsWith("onFailedToLoad"));
    }

    @Test
    public void interstitialShowsInItsActivityReportsShownClickedClosedAndFiresItsBeacons() throws Exception {
        start(answer("calsavex-interstitial.json"));
        Ad ad = CalsavexExamples.request("7001");
        ad.showAd(AdExample.activity);
        // Robolectric records the started intent rather than switching screens, so the check is on
        // the intent's target class.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(DioInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        AdExample.waitMs(500);

        WebView page = CalsavexExamples.find(WebView.class);
        assertNotNull(page);
        // The impression URL carries the request id as msessId, the placement as p and the app id
        // 7000 as app.
        assertTrue(served("GET /imp?msessId=" + ad.getRequestId() + "&p=7001&app=7000 "));
        assertTrue(served("GET /beacon?e=impression"));
        // Calling the page's WebView client with an outside link acts as the user's tap on the
        // creative. The callbacks that follow must then end in onClicked and onClosed.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://cardshop.example/backs");
        AdExample.waitMs(500);

        assertEquals("[onInit, onAdReceived, onShown, onClicked, onClosed]", said());
        assertTrue(served("GET /imp?msessId=" + ad.getRequestId() + "&p=7001&app=7000&metric=adLoad"));
    }

    @Test
    public void videoPlaysWithItsQuartileBeaconsThenShowsItsEndCardUntilClosed() throws Exception {
        // Built by hand rather than with start() because the media file must be put at /ad.avi
        // before the host activity and the SDK start.
        AdExample.server = AdServer.start(answer("calsavex-video.json"));
        AdExample.server.put("/ad.avi", answer("calsavex-video.avi"));
        AdExample.host();
        assertTrue(CalsavexExamples.init());
        CalsavexExamples.playsVideo();
        Ad ad = CalsavexExamples.request("7002");
        ad.showAd(AdExample.activity);
        assertEquals(DioVideoInterstitialActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        AdExample.waitMs(300);
        // The player's surface is reported only after the activity has had 300 ms to come up. The
        // 7.5 s wait then lets the clip play to its end and the end card appear.
        CalsavexExamples.surfaceCreated();
        AdExample.waitMs(7500);

        // Each event name is also the assertion message, so a failure names the beacon that was
        // not sent.
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "endcard-view"}) {
            assertTrue(event, served("GET /beacon?e=" + event));
        }
        assertNotNull(CalsavexExamples.find(WebView.class));
        // The end card's close control is found by its text and tapped, and onClosed must follow
        // onAdCompleted.
        View close = CalsavexExamples.text("X");
        StartGame.tap(close);
        AdExample.waitMs(500);
        assertEquals("[onInit, onAdReceived, onAdStarted, onShown, onAdCompleted, onClosed]",
                said());
    }

    @Test
    public void audioAdPlaysToItsEndWithItsEventsAndOffersItsCompanionCard() throws Exception {
        AdExample.server = AdServer.start(answer("calsavex-inring.json"));
        AdExample.server.put("/ad.wav", answer("calsavex-inring.wav"));
        AdExample.host();
        assertTrue(CalsavexExamples.init());
        // The cast holds only because the answer for placement 7003 is an audio ad; any other type
        // would throw here.
        InRing audio = (InRing) CalsavexExamples.request("7003");
        audio.play();
        assertTrue(CalsavexExamples.waitFor(0, "onAdCompleted"));

        // contains() compares whole entries, so these callbacks must be recorded with nothing
        // after their names, unlike the said() checks, which use only the first word.
        assertTrue(AdExample.callbacks.contains("onShown"));
        assertTrue(AdExample.callbacks.contains("onAdStarted"));
        assertTrue(served("GET /beacon?e=start"));
        assertTrue(served("GET /beacon?e=complete"));
        assertNotNull(audio.getCompanionAd());
    }

    @Test
    public void placementFactoryBuildsEachTypeFromJsonAndNothingFromAnUnknownOne() throws Exception {
        // Types are matched regardless of case: "infeed" here and "INLINE" below both build
        // placements.
        Placement infeed = Placement.factory(new JSONObject("{\"id\": \"1\", \"name\": \"Feed\", \"type\": \"infeed\"}"));
        assertTrue(infeed instanceof InfeedPlacement);
        assertEquals(AdUnitType.INFEED, infeed.getType());

        Placement inline = Placement.factory(new JSONObject("{\"id\": \"2\", \"name\": \"Inline\", \"type\": \"INLINE\"}"));
        // An inline placement holds one sub-placement per unit type, and its infeed one keeps the
        // parent's id "2".
        assertTrue(((InlinePlacement) inline).getSubPlacement(AdUnitType.INTERSCROLLER) instanceof InterscrollerPlacement);
        assertEquals("2", ((InlinePlacement) inline).getSubPlacement(AdUnitType.INFEED).getId());

        // An unknown type and a missing id both give null rather than an exception.
        assertNull(Placement.factory(new JSONObject("{\"id\": \"3\", \"name\": \"Odd\", \"type\": \"popup\"}")));
        assertNull(Placement.factory(new JSONObject("{\"name\": \"No id\", \"type\": \"infeed\"}")));
    }

    static int px(int dp) {
        // Converts dp to pixels with the density of the configured hdpi screen, 1.5, so px(250) is
        // 375; the cast drops any fraction.
        return (int) (dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    /** The ad's row of the feed. */
    static ViewGroup adRow(RecyclerView feed) {
        // findViewByPosition gives null for a row that is not laid out, so the ad row must be on
        // screen when this is called.
        return (ViewGroup) feed.getLayoutManager().findViewByPosition(CalsavexExamples.AD_ROW);
    }

    @Test
    public void infeedInTheFeedIsShownOnlyOnceHalfOfItScrollsIntoView() throws Exception {
        start(answer("calsavex-infeed.json"));
        CalsavexExamples.request("7004");
        RecyclerView feed = CalsavexExamples.feed("7004");
        View ad = adRow(feed).getChildAt(0);
        assertNotNull(ad.findViewById(R.string.dioAdContainerLayout));
        // Before any scrolling the in-feed ad must be 250 dp high and must not count as shown yet.
        assertEquals(px(250), ad.getHeight());
        assertFalse(said().contains("onShown"));

        CalsavexExamples.scroll(feed, 250);
        assertTrue(said().contains("onShown"));
        assertTrue(served("GET /beacon?e=impression"));
    }

    @Test
    public void mediumRectangleTakesItsFixedSizeInTheFeed() throws Exception {
        start(answer("calsavex-mrec.json"));
        assertEquals(AdUnitType.MEDIUMRECTANGLE, CalsavexExamples.request("7006").getAdUnitType());
        RecyclerView feed = CalsavexExamples.feed("7006");
        View ad = adRow(feed).getChildAt(0);
        // A medium rectangle keeps 300 by 250 dp, which is 450 by 375 pixels on this screen.
        assertEquals(px(300), ad.getWidth());
        assertEquals(px(250), ad.getHeight());
    }

    @Test
    public void interscrollerFillsTheFeedAndIsRevealedThroughItsRowAsItScrolls() throws Exception {
        start(answer("calsavex-interscroller.json"));
        CalsavexExamples.request("7005");
        RecyclerView feed = CalsavexExamples.feed("7005");
        CalsavexExamples.scroll(feed, 250);
        View page = adRow(feed).findViewById(R.string.dioAdContainerLayout);
        // The interscroller's content is as tall as the whole feed, while only its row's part of
        // it is visible.
        assertEquals(feed.getHeight(), adRow(feed).getChildAt(0).getHeight());
        float before = page.getTranslationY();

        CalsavexExamples.scroll(feed, 100);
        // Scrolling on must shift the page down by px(100), 150 pixels give or take one, so it
        // moves against the scroll and is revealed through the row.
        assertEquals(before + px(100), page.getTranslationY(), 1);
        assertTrue(said().contains("onShown"));
    }
}
