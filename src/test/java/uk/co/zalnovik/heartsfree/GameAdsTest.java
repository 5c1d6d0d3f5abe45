/*
 * Runs the game activity against a local ad server and checks its banner, interstitial and
 * rewarded ads through what the screen shows and what the server logs. Each test first calls
 * serve, which starts the server with a canned answer and sets rtb.url to it, then opens a game
 * with GamePlayTest.newGame. close stops the server after each test. asked counts the logged
 * requests for one ad unit.
 */
package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.heartsfree.GamePlayTest.newGame;
import static uk.co.zalnovik.heartsfree.GamePlayTest.shown;
import static uk.co.zalnovik.heartsfree.StartGame.find;
import static uk.co.zalnovik.heartsfree.StartGame.step;
import static uk.co.zalnovik.heartsfree.StartGame.waitMs;
import static uk.co.zalnovik.heartsfree.StartGame.windows;
import static uk.co.zalnovik.heartsfree.ads.RtbExamples.until;

import adserver.AdServer;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import uk.co.zalnovik.heartsfree.ads.RtbExamples;

/** The game's ads through the RTB SDK, from the start command's steps, against a stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class GameAdsTest {
    /**
     * Set by serve at the start of each test and used by asked and close.
     */
    AdServer server;

    /** The ad server answers every ad request with this file (no fill without one). */
    void serve(String answer) throws Exception {
        // Answers are read from src/test/resources/ads, and null starts a server with no fill.
        // rtb.url is set before the game starts, so the game's ad requests reach this server.
        server = AdServer.start(answer == null ? null : new File("src/test/resources/ads/" + answer));
        System.setProperty("rtb.url", server.url() + "/");
    }

    @After
    public void close() {
        // Every test here calls serve first, so server is set by the time this runs.
        server.close();
    }

    static HeartsFreeActivity game() {
        return (HeartsFreeActivity) StartGame.controller.get();
    }

    static ViewGroup adContainer() {
        return game().findViewById(R.id.adcontainer);
    }

    static WebView creative(android.view.View v) {
        return RtbExamples.find(v, WebView.class);
    }

    long asked(String adUnit) {
        // Requests carry their ad unit as a gpid value with spaces encoded, so Hearts Banner
        // matches gpid=Hearts%20Banner.
        return server.requests().stream().filter(r -> r.contains("gpid=" + adUnit.replace(" ", "%20"))).count();
    }

    /** Presses back until the game can be left (not while a trick is being played out), then abandons. */
    static void abandon() {
        // Waits up to 100 × 100 ms and presses back once a second, because the abandon button
        // shows only when the game can be left.
        for (int t = 0; t < 100 && !shown("AbandonButton"); t++) {
            if (t % 10 == 0) step("back");
            waitMs(100);
        }
        step("tap:AbandonButton");
    }

    @Test
    public void theBannerShowsOnTheGameScreen() throws Exception {
        serve("rtb-game.json");
        newGame();
        until(() -> creative(adContainer()) != null);
        assertTrue(adContainer().isShown());
        assertTrue(shadowOf(creative(adContainer())).getLastLoadDataWithBaseURL().data.contains("Sample ad 1.5"));
        // Exactly one banner request is made for the game screen; the request log is the failure
        // message.
        assertTrue(server.requests().toString(), asked("Hearts Banner") == 1);
    }

    @Test
    public void anInterstitialShowsBetweenGamesAndClosesBackToTheGame() throws Exception {
        serve("rtb-game.json");
        newGame();
        until(() -> game().isInterstitialReadyToShow());
        abandon();
        waitMs(200);
        // Abandoning with an interstitial ready puts its creative in a new front window over the
        // settings screen.
        assertTrue(creative(StartGame.top()) != null);
        assertFalse(shown("NewGameSettings_ContinueButton"));
        until(() -> RtbExamples.visible("closeButton"));
        step("tap:closeButton");
        waitMs(1500);
        assertEquals(1, windows().size());
        assertTrue(shown("NewGameSettings_ContinueButton"));
        // The next one loads ahead
        until(() -> game().isInterstitialReadyToShow());
        // Two requests: one for the interstitial that was shown and one for the next, loaded after
        // the first closed.
        assertEquals(2, asked("Hearts Inter"));
        step("tap:NewGameSettings_ContinueButton");
        waitMs(1000);
        assertTrue(find("hearts").isShown());
    }

    @Test
    public void thePauseAdsOfferPlaysARewardedVideoThatPausesTheAds() throws Exception {
        serve("rtb-rewarded.json");
        server.put("/video.mp4", new File("src/test/resources/ads/rtb-rewarded.mp4"));
        RtbExamples.devicePlays(5000);
        newGame();
        until(() -> game().isPausedAdsOfferAvailable());
        // The menu button shows the action bar, whose menu offers to pause the ads
        step("tap:ButtonMenu");
        waitMs(500);
        Toolbar bar = (Toolbar) find("customToolbar");
        assertTrue(bar.getMenu().findItem(R.id.menuitem34).isVisible());
        step("menu:menuitem34");
        waitMs(1500);
        assertTrue(windows().size() > 1);
        // The close button is tapped only after the server has logged the video's complete event
        // and the button is visible.
        until(() -> server.requests().toString().contains("e=complete") && RtbExamples.visible("rtbsdk_button_fullscreen_close"));
        step("tap:rtbsdk_button_fullscreen_close");
        waitMs(1000);
        assertEquals(1, windows().size());
        assertTrue(find("hearts").isShown());
        // The ads are paused: no offer, no banner, and no interstitial at the end of the game
        assertFalse(game().isPausedAdsOfferAvailable());
        // While ads are paused the banner is dropped, and the end-of-game interstitial refuses to
        // show.
        assertEquals(0, adContainer().getChildCount());
        assertFalse(game().attemptShowInterstitial(true, false, false, 2));
    }

    @Test
    public void withNoFillTheGameRunsWithNoAd() throws Exception {
        serve(null);
        HeartsGridView v = newGame();
        // Plays past move 12 to show that the game runs with no fill.
        GamePlayTest.playOn(v, true, 1, () -> v.eng_getCurrentMoveInHistory() > 12);
        assertTrue(v.eng_getCurrentMoveInHistory() > 12);
        // No fill still costs exactly one banner request, and no creative is added.
        assertEquals(1, asked("Hearts Banner"));
        assertTrue(creative(adContainer()) == null);
        assertFalse(game().isInterstitialReadyToShow());
        assertFalse(game().isPausedAdsOfferAvailable());
        abandon();
        waitMs(1500);
        assertEquals(1, windows().size());
        assertTrue(shown("NewGameSettings_ContinueButton"));
    }
}
