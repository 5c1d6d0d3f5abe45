/*
 * Runs the game under Robolectric against a local HTTP server that serves a promo text file, and
 * checks what the promo service does with it. serve() starts the server and sets the aifnet.url
 * property; each test then starts the game through StartGame and inspects the stored copy
 * B.current, the controller's private mAIFNETReady flag read by reflection, and the texts on
 * screen. The failing cases share failsAndGameGoesOn(). After each test, stop() shuts the server
 * and clears the property so the next test begins clean.
 */
package uk.co.zalnovik.onlinepromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.heartsfree.StartGame;

/** The online promo service as the game starts it, against a promo file served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class OnlinePromoTest {
    /**
     * Set by serve() and null until then, which stop() checks.
     */
    private HttpServer server;
    /**
     * Counts every hit on /promo.txt. It is atomic because the server's own thread increments it
     * while the test thread reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @After
    public void stop() {
        // stop(0) closes at once without waiting for open exchanges; clearing the property keeps a
        // later test from reaching this closed port.
        if (server != null) server.stop(0);
        System.clearProperty("aifnet.url");
    }

    /** Serves text as /promo.txt (an empty text with Content-Length 0) and points the game's promo URL at it. */
    private void serve(String text) throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress() for
        // both the body and the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = text.replace("PORT", "" + server.getAddress().getPort()).getBytes(StandardCharsets.US_ASCII);
        server.createContext("/promo.txt", exchange -> {
            requests.incrementAndGet();
            // For the JDK server, -1 means no body, while 0 would mean a chunked body of any
            // length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property is set only after the server has started, so the game never gets a URL
        // before it can answer.
        System.setProperty("aifnet.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.txt");
    }

    private static File promoFile() {
        // The promo copy lives in the application's external files directory, with no type
        // subdirectory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "B.current");
    }

    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static boolean ready() throws Exception {
        // Reads the flag from the controller that StartGame.controller holds; the cast fails if
        // the field is null.
        return (Boolean) field(AIFBase.class, StartGame.controller.get(), "mAIFNETReady");
    }

    @Test
    public void startDownloadsThePromoFileAndTheGameIsReady() throws Exception {
        String file = "HOST::http://127.0.0.1:PORT/promo.txt\nREFRESH::1440\n";
        serve(file);
        StartGame.start();
        // Gives the download 500 ms before anything is checked.
        StartGame.waitMs(500);
        assertTrue(requests.get() > 0);
        // The stored copy must equal the served bytes exactly, after the same port substitution.
        assertEquals(file.replace("PORT", "" + server.getAddress().getPort()), new String(Files.readAllBytes(promoFile().toPath()), StandardCharsets.US_ASCII));
        assertTrue(ready());
    }

    @Test
    public void promoShowsAtTheMomentTheFileNamesAndItsButtonOpensTheLink() throws Exception {
        // Banner 1 waits for moment 3 and banner 2 for moment 2. Banner 2's text holds a literal
        // backslash-n, which the screen shows as a line break.
        serve("HOST::http://127.0.0.1:PORT/promo.txt\nHPOP::100\n"
                + "BANNER1_TEXT::Try Chess!\nBANNER1_LINK::market://details?id=uk.co.zalnovik.chessfree\nBANNER1_MOMENTS::3\n"
                + "BANNER2_TEXT::Try Spades!\\nThe free card game\nBANNER2_CODE::+S\nBANNER2_BUTTON::Get it\n"
                + "BANNER2_LINK::market://details?id=uk.co.zalnovik.spadesfree\nBANNER2_MOMENTS::2\n");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("HelperService", 0);
        prefs.edit().putBoolean("mVersion_DontShowAgain", true).commit(); // a version notice the player turned off
        StartGame.start();
        // Reaches a game in progress without passing moment 2, so banner 2 must not show yet.
        for (String step : "wait:3000 tap:ButtonPlay wait:500 tap:Option3 wait:300 tap:NewGameSettings_ContinueButton wait:1000 back wait:300".split(" ")) {
            StartGame.step(step);
        }
        assertFalse(StartGame.texts().contains("Try Spades!\nThe free card game"));
        StartGame.step("tap:AbandonButton"); // the end of a game that was not won: moment 2
        StartGame.waitMs(700);
        assertTrue(StartGame.texts().containsAll(List.of("Try Spades!\nThe free card game", "Get it")));
        // Moment 3 is never reached, so only banner 2 appears.
        assertFalse(StartGame.texts().contains("Try Chess!"));
        StartGame.step("tap:YesButton");
        Intent opened = StartGame.opened.get(StartGame.opened.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opens as ACTION_VIEW with a referrer parameter appended to the market link.
        assertTrue(opened.getDataString().startsWith("market://details?id=uk.co.zalnovik.spadesfree&referrer="));
        assertFalse(StartGame.texts().contains("Get it"));
        // Tapping the promo button leaves the player's version setting untouched.
        assertTrue(prefs.getBoolean("mVersion_DontShowAgain", false));
    }

    @Test
    public void newerVersionShowsTheNewVersionPrompt() throws Exception {
        serve("HOST::http://127.0.0.1:PORT/promo.txt\nVH::2\nVHP::G\nVH2::#Faster computer players\n");
        StartGame.start();
        StartGame.waitMs(500);
        // VH::2 announces a newer version; the prompt shows the VH2 text without its leading #.
        assertTrue(StartGame.texts().containsAll(List.of("Update needed", "Faster computer players", "Update")));
    }

    /** The service reports failure, no promo file is kept, and the game plays on. */
    private void failsAndGameGoesOn() throws Exception {
        // Waits 3000 ms for the service to give up before checking.
        StartGame.waitMs(3000);
        HelperService service = (HelperService) StartGame.services.get(HelperService.class.getName());
        assertTrue((Boolean) field(HelperService.class, service, "postProcessActions_MessageSent"));
        assertFalse(ready());
        assertFalse(promoFile().exists());
        StartGame.step("tap:ButtonPlay");
        // The new-game screen opening shows the game still runs without a promo.
        assertTrue(StartGame.texts().contains("New game"));
    }

    @Test
    public void missingServerEndsInTheFailedMessage() throws Exception {
        serve("");
        // Stopping the server at once leaves the URL pointing at a port with nothing listening.
        server.stop(0);
        StartGame.start();
        failsAndGameGoesOn();
    }

    @Test
    public void emptyBodyEndsInTheFailedMessageAfterTheTimeout() throws Exception {
        serve("");
        StartGame.start();
        // Sleeps 3300 ms, then failsAndGameGoesOn waits another 3000, so the service's timeout has
        // passed before the checks run.
        Thread.sleep(3300);
        failsAndGameGoesOn();
    }

    @Test
    public void badFilesEndInTheFailedMessage() throws Exception {
        // The second line lacks the :: separator.
        serve("HOST::http://127.0.0.1:PORT/promo.txt\nno separator on this line\n");
        StartGame.start();
        failsAndGameGoesOn();
    }

    @Test
    public void killFileBacksOffTheNextStarts() throws Exception {
        serve("HOST::http://127.0.0.1:PORT/promo.txt\nKILL::1\n");
        StartGame.start();
        failsAndGameGoesOn();
        // The count after the first start; any new download would raise it.
        int asked = requests.get();
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        // Builds the next service from the intent the first start queued, with flags 0 and start
        // id 2.
        HelperService next = Robolectric.buildService(HelperService.class, start).create().startCommand(0, 2).get();
        next.startProcessAIFNETFile();
        Thread.sleep(300);
        // The count is unchanged 300 ms after a new processing start, so the kill file stopped the
        // download.
        assertEquals(asked, requests.get());
    }
}
