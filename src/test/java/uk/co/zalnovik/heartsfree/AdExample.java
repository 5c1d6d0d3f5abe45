package uk.co.zalnovik.heartsfree;

import adserver.AdServer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ad SDK examples' host, run like the start command: mvn -B test -Dtest=AdExample -Dexample=NAME [-Dad=FILE].
 * It starts the stand-in ad server with FILE (no fill without it), opens a plain AppCompatActivity as the app that embeds
 * the SDK, then runs the example NAME ("prefix-rest": rtb-banner is RtbExamples.banner() in uk.co.zalnovik.heartsfree.ads;
 * a one-word NAME such as flac is FlacExamples.flac()).
 * The examples print every callback the SDK makes (say) and write a PNG of the screen after each step (shot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class AdExample {
    public static AdServer server;
    public static AppCompatActivity activity;
    public static FrameLayout content;
    /** The callbacks the SDK made, in order */
    public static final List<String> callbacks = new ArrayList<>();

    /** The app that embeds the SDK: a plain activity whose content is one FrameLayout. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle saved) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(saved);
            setContentView(new FrameLayout(this));
        }
    }

    @Test
    public void run() throws Exception {
        String name = System.getProperty("example", "");
        String ad = System.getProperty("ad");
        String[] parts = name.split("-");
        if (name.isEmpty()) throw new IllegalArgumentException("-Dexample=NAME, e.g. rtb-banner (README)");
        StringBuilder method = new StringBuilder(parts[parts.length < 2 ? 0 : 1]);
        for (int i = 2; i < parts.length; i++) method.append(capital(parts[i]));
        Class<?> examples = Class.forName("uk.co.zalnovik.heartsfree.ads." + capital(parts[0]) + "Examples");
        StartGame.SCREENS.mkdirs();
        server = AdServer.start(ad == null ? null : new File(ad));
        try {
            host();
            shot("start");
            examples.getMethod(method.toString()).invoke(null);
            System.out.println("Screens are in " + StartGame.SCREENS.getAbsolutePath());
        } finally {
            server.close();
        }
    }

    /** Opens a fresh host activity and makes it the one the examples use. */
    public static AppCompatActivity host() {
        callbacks.clear();
        activity = Robolectric.buildActivity(Host.class).setup().get();
        content = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return activity;
    }

    private static String capital(String word) {
        return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
    }

    /** Prints one callback of the SDK and keeps it. */
    public static void say(String callback) {
        callbacks.add(callback);
        System.out.println("callback: " + callback);
    }

    /** Lets the screen lay out, then writes its PNG and prints its texts. */
    public static void shot(String step) throws Exception {
        StartGame.waitMs(50);
        StartGame.show(step);
    }

    public static void waitMs(long ms) {
        StartGame.waitMs(ms);
    }
}
