/*
 * Drives Tappx SDK components inside a Robolectric host activity and reports what they call back,
 * for the example runs and their screenshots. Every listener here passes its callbacks to say, and
 * answered waits for the shared AdExample.callbacks list to grow, which marks the ad server's
 * reply. The banner and interstitial examples set the tappx.url property to AdExample.server
 * before any controller or adapter is built. Views that load go through place, which wraps each in
 * a padded frame inside AdExample.content. The foreground and macros examples work on their own
 * without the server.
 */
package uk.co.zalnovik.heartsfree.ads;

import static uk.co.zalnovik.heartsfree.AdExample.say;
import static uk.co.zalnovik.heartsfree.AdExample.shot;
import static uk.co.zalnovik.heartsfree.AdExample.waitMs;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tappx.ads.AdAdapter;
import com.tappx.ads.AdError2;
import com.tappx.ads.AdFormat;
import com.tappx.ads.AdModel;
import com.tappx.ads.AdResponse;
import com.tappx.ads.AdSession2;
import com.tappx.ads.AdSpec;
import com.tappx.ads.AdViewAdapter;
import com.tappx.ads.AdapterListener;
import com.tappx.ads.ForegroundTracker;
import com.tappx.ads.GoogleInterstitialAdapter;
import com.tappx.ads.HtmlAdExtras;
import com.tappx.ads.HtmlAdModel;
import com.tappx.ads.InlineAdController;
import com.tappx.ads.InterstitialAdResponse;
import com.tappx.ads.LoadError;
import com.tappx.ads.MacroTimeProcessor;
import com.tappx.ads.OverlayEntry;
import com.tappx.ads.ScreenStateMonitor;
import com.tappx.ads.SdkLoaderProvider;
import com.tappx.ads.TextLabel;
import com.tappx.ads.VideoAdModel;
import com.tappx.ads.VideoOverlay;
import com.tappx.ads.AdController;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.zalnovik.heartsfree.AdExample;

/** The Tappx SDK examples (README, "Ad SDK examples"): tappx-foreground, -banner, -interstitial, -macros. */
public class TappxExamples {

    /** The foreground tracker reports the app's visibility as its activity stops and starts and the screen turns off and on. */
    public static void foreground() throws Exception {
        // setup() takes the host through create, start and resume, so the tracker starts out with
        // a visible activity.
        ActivityController<AdExample.Host> app = Robolectric.buildActivity(AdExample.Host.class).setup();
        // The tracker and its screen monitor share the host activity; the screen broadcasts later
        // in this example are sent through that same activity.
        ForegroundTracker tracker = new ForegroundTracker(app.get(), new ScreenStateMonitor(app.get()));
        // ForegroundTracker.VisibilityListener is the SDK's own (package) type: the example implements it by proxy.
        Class<?> type = Class.forName("com.tappx.ads.ForegroundTracker$VisibilityListener");
        // hashCode and equals use identity, so the proxy can be kept in a listener collection and
        // found again; toString and any other call get a fixed label.
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // args[0] is the visibility value the tracker reports, printed as it is.
                case "onVisibilityChanged": say("onVisibilityChanged " + args[0]); return null;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: return "visibility listener";
            }
        });
        // The lookup goes through reflection because the parameter type exists here only as the
        // Class from forName; getMethod finds public methods only.
        ForegroundTracker.class.getMethod("addListener", type).invoke(tracker, listener);
        System.out.println("step: the activity stops");
        // ActivityController changes lifecycle state one call at a time, so pause must come before
        // stop and restart before start.
        app.pause().stop();
        System.out.println("step: the activity starts");
        app.restart().start().resume();
        System.out.println("step: the screen turns off");
        // No looper runs during sendBroadcast; the 100 ms wait lets the main looper deliver the
        // broadcast before the next step prints.
        app.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitMs(100);
        System.out.println("step: the user unlocks the screen");
        app.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitMs(100);
    }

    /** The HTML banner controller loads a 320x50 dp ad from the ad server into an inline view sized in pixels. */
    public static void banner() throws Exception {
        // The property must be set before the controller is created and loads, or the request
        // would not reach the ad server.
        System.setProperty("tappx.url", AdExample.server.url());
        AdController controller = new InlineAdController.InlineAdControllerFactory(new AdSession2()).create();
        // The 320 and 50 are the ad's width and height in dp, as in the method's own comment.
        controller.load(AdExample.activity, listener(), new HtmlAdModel("hearts-banner", 320, 50, 0, "example", null));
        // Returns on the first new callback, either onAdLoaded, which places the view at the
        // bottom, or onAdFailed. After a timeout it also returns without error, so the screenshot
        // is taken in every case.
        answered();
        shot("tappx-banner");
    }

    /** The banner and native view adapters create their views and the Google interstitial adapter loads or fails; then
     *  the app's interstitial (the SDK's public TappxInterstitial) loads and shows. */
    public static void interstitial() throws Exception {
        System.setProperty("tappx.url", AdExample.server.url());
        // Each format gets its own adapter and listener; the loop variable is captured so each
        // printed callback line carries its format.
        for (AdFormat format : new AdFormat[]{AdFormat.BANNER, AdFormat.NATIVE}) {
            AdViewAdapter adapter = AdViewAdapter.create(AdExample.activity, format);
            adapter.setListener(new AdViewAdapter.Listener() {
                @Override public void onAdLoaded(View view) { say(format + " onAdLoaded " + view.getClass().getSimpleName()); }
                @Override public void onAdLoadFailed() { say(format + " onAdLoadFailed"); }
                @Override public void onAdClicked() { say(format + " onAdClicked"); }
                @Override public void onAdCompleted() { say(format + " onAdCompleted"); }
                @Override public void onAdClosed() { say(format + " onAdClosed"); }
                @Override public void onMuteChanged(boolean muted) { say(format + " onMuteChanged " + muted); }
            });
            View view = adapter.createView(format, "hearts-" + format.name().toLowerCase(), () -> true);
            System.out.println(format + " adapter made a " + view.getClass().getSimpleName());
            // Fixed pixel params replace any the adapter set, so both framed views come out 480x75
            // px.
            view.setLayoutParams(new ViewGroup.LayoutParams(480, 75));
            // Banner at the top and native in the centre; place adds horizontal centring to both.
            place(view, format == AdFormat.BANNER ? Gravity.TOP : Gravity.CENTER);
            // Waits once per format, so the native adapter is created only after the banner's
            // first callback or a timeout.
            answered();
        }
        // One screenshot holds both framed views.
        shot("tappx-view-adapters");
        AdAdapter google = new GoogleInterstitialAdapter.InterstitialAdapterFactory(new AdSession2(), new SdkLoaderProvider()).create();
        google.load(AdExample.activity, new AdapterListener() {
            @Override public void onLoaded(AdAdapter adapter) { say("google onLoaded"); }
            @Override public void onError(AdError2 error) { say("google onError " + error); }
            @Override public void onShow() { say("google onShow"); }
            @Override public void onDismiss() { say("google onDismiss"); }
            @Override public void onClick() { say("google onClick"); }
        }, new InterstitialAdResponse(Collections.<AdModel>emptyList(), "hearts-google", "imp-1", 0));
        // A fixed wait instead of answered, so the example goes on whether or not the Google
        // adapter calls back.
        waitMs(200);
        TappxInterstitial interstitial = new TappxInterstitial(AdExample.activity, "hearts-interstitial");
        // With auto-show off, showing waits for the isReady check below, and the screenshot can be
        // taken right after show.
        interstitial.setAutoShowWhenReady(false);
        interstitial.setListener(new TappxInterstitialListener() {
            @Override public void onInterstitialLoaded(TappxInterstitial i) { say("onInterstitialLoaded"); }
            @Override public void onInterstitialLoadFailed(TappxInterstitial i, TappxAdError error) { say("onInterstitialLoadFailed " + error); }
            @Override public void onInterstitialShown(TappxInterstitial i) { say("onInterstitialShown"); }
            @Override public void onInterstitialClicked(TappxInterstitial i) { say("onInterstitialClicked"); }
            @Override public void onInterstitialDismissed(TappxInterstitial i) { say("onInterstitialDismissed"); }
        });
        interstitial.loadAd(null);
        answered();
        // If loading failed or answered timed out, isReady is false and the example ends with no
        // show and no screenshot.
        if (interstitial.isReady()) {
            interstitial.show();
            shot("tappx-interstitial");
            // The 100 ms wait after destroy lets callbacks it posts, such as a dismissal, run and
            // print.
            interstitial.destroy();
            waitMs(100);
        }
    }

    /** The macro processor fills the empty labels of an interstitial's and a rewarded response's ads. */
    public static void macros() throws Exception {
        MacroTimeProcessor processor = new MacroTimeProcessor();
        for (String type : new String[]{"interstitial", "rewarded"}) {
            // Two labels start with null text, so the output shows what the processor fills in;
            // the third starts as "Skip" and shows whether given text is kept.
            TextLabel html = new TextLabel(null);
            TextLabel video = new TextLabel(null);
            TextLabel given = new TextLabel("Skip");
            // The HTML ad carries its label in its extras; the video ad carries two overlay
            // entries, one empty and one given.
            List<AdModel> ads = Arrays.asList(new HtmlAdModel("hearts-" + type, 320, 480, 0, null, new HtmlAdExtras(html)),
                    new VideoAdModel(new VideoOverlay(Arrays.asList(new OverlayEntry(video), new OverlayEntry(given)))));
            // Each pass uses a fresh AdSpec of its type with the same processor, so the
            // interstitial and rewarded outputs can be compared line for line.
            processor.process(new AdSpec(type), new AdResponse(ads));
            System.out.println(type + ": html label " + html.getText() + ", video labels " + video.getText() + " / " + given.getText());
        }
    }

    /** Runs the main looper until the SDK makes its next callback (the ad server's answer came), for 20 s at most. */
    public static void answered() throws InterruptedException {
        // The count taken before the loop is the baseline; a callback of any kind changes the size
        // and ends the wait.
        int before = AdExample.callbacks.size();
        // At most 400 rounds. Each round first sleeps this thread for 50 ms without the looper,
        // giving the SDK's background work time, then runs the main looper for 50 ms with waitMs
        // so posted callbacks reach the list. On timeout it just returns, so callers must check
        // what arrived.
        for (int i = 0; i < 400 && AdExample.callbacks.size() == before; i++) {
            Thread.sleep(50);
            waitMs(50);
        }
    }

    /** The app's ad slot: the ad in a frame of 4 px (WebViews draw nothing under Robolectric, the frame shows where). */
    static void place(View ad, int gravity) {
        // Each call builds a new frame, so every placed ad has its own slot in AdExample.content.
        FrameLayout slot = new FrameLayout(AdExample.activity);
        // The 4 px padding on every side leaves a visible border round the ad's area even when the
        // ad itself draws nothing.
        slot.setPadding(4, 4, 4, 4);
        // Opaque ARGB colour (alpha ff), so the frame covers what lies beneath it.
        slot.setBackgroundColor(0xff1565c0);
        slot.addView(ad);
        // -2 is WRAP_CONTENT for both sides, so the slot is the ad plus 8 px each way: a 480x75
        // view gives a 488x83 slot. The given gravity is ORed with CENTER_HORIZONTAL, so TOP gives
        // top middle.
        AdExample.content.addView(slot, new FrameLayout.LayoutParams(-2, -2, gravity | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The banner's controller listener: each callback is passed to say, and a loaded view is
     * placed at the bottom.
     */
    private static AdController.Listener listener() {
        return new AdController.Listener() {
            @Override
            public void onAdLoaded(View view) {
                // Prints the pixel size from the view's layout params, which the controller sets,
                // before the view goes into a frame.
                say("onAdLoaded " + view.getClass().getSimpleName() + " " + view.getLayoutParams().width + "x"
                        + view.getLayoutParams().height + " px");
                place(view, Gravity.BOTTOM);
            }

            @Override public void onAdFailed(LoadError error) { say("onAdFailed " + error); }
            @Override public void onAdClicked() { say("onAdClicked"); }
            @Override public void onAdOpened() { say("onAdOpened"); }
            @Override public void onAdClosed() { say("onAdClosed"); }
        };
    }
}
