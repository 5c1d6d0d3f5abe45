package uk.co.zalnovik.heartsfree.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.webkit.WebView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.InRing;
import com.calsavex.ads.containers.InlineContainer;
import com.calsavex.ads.placements.InlinePlacementInterface;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.listeners.AdEventListener;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.SdkInitListener;
import com.calsavex.ads.request.AdRequest;

import java.io.File;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import uk.co.zalnovik.heartsfree.AdExample;
import uk.co.zalnovik.heartsfree.StartGame;

/**
 * The com.calsavex.ads SDK as an app calls it (README, "Ad SDK examples"): Controller.init with the
 * app id, an ad request for a placement of the init answer, then the ad shown.
 */
public class CalsavexExamples {
    static final String APP_ID = "7000";
    static Ad ad;
    static TlsFront front;

    /** Starts the SDK against the example's ad server (through its https front) and waits for its init answer. */
    static boolean init() throws Exception {
        int from = AdExample.callbacks.size();
        if (front != null) front.close();
        front = TlsFront.start(AdExample.server.url());
        AdExample.server.put("/serving/init", new File("src/test/resources/ads/calsavex-init.json"));
        System.setProperty("calsavex.url", front.url());
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        Controller.getInstance().init(AdExample.activity, APP_ID, new SdkInitListener() {
            @Override
            public void onInit() {
                AdExample.say("onInit");
            }

            @Override
            public void onInitError(DIOError error) {
                AdExample.say("onInitError " + error.getMessage());
            }
        });
        return waitFor(from, "onInit", "onInitError");
    }

    /** Requests an ad for the placement and waits for the request listener. */
    static Ad request(String placementId) throws Exception {
        ad = null;
        AdRequest request = Controller.getInstance().getPlacement(placementId).newAdRequest();
        request.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived(Ad received) {
                ad = received;
                AdExample.say("onAdReceived " + received.getAdUnitType() + " " + received.getDescription());
            }

            @Override
            public void onNoAds(DIOError error) {
                AdExample.say("onNoAds " + error.getMessage());
            }

            @Override
            public void onFailedToLoad(DIOError error) {
                AdExample.say("onFailedToLoad " + error.getMessage());
            }
        });
        int from = AdExample.callbacks.size();
        request.requestAd();
        waitFor(from, "onAdReceived", "onNoAds", "onFailedToLoad");
        if (ad != null) ad.setEventListener(events());
        return ad;
    }

    static AdEventListener events() {
        return new AdEventListener() {
            @Override
            public void onShown(Ad ad) {
                AdExample.say("onShown");
            }

            @Override
            public void onFailedToShow(Ad ad) {
                AdExample.say("onFailedToShow");
            }

            @Override
            public void onClicked(Ad ad) {
                AdExample.say("onClicked");
            }

            @Override
            public void onClosed(Ad ad) {
                AdExample.say("onClosed");
            }

            @Override
            public void onAdCompleted(Ad ad) {
                AdExample.say("onAdCompleted");
            }

            @Override
            public void onAdStarted(Ad ad) {
                AdExample.say("onAdStarted");
            }

            @Override
            public void onSoundToggle(boolean enabled) {
                AdExample.say("onSoundToggle " + enabled);
            }
        };
    }

    /**
     * Runs the main looper until one of the callbacks came after the from'th (20 s at most, with real time beside it for
     * the SDK's network and player threads); true when the first one did.
     */
    static boolean waitFor(int from, String... callbacks) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            for (String said : AdExample.callbacks.subList(from, AdExample.callbacks.size())) {
                for (String callback : callbacks) {
                    if (said.startsWith(callback)) return said.startsWith(callbacks[0]);
                }
            }
            AdExample.waitMs(20);
        }
        return false;
    }

    /** The first view of that type on the shown windows, top window first. */
    static <T extends View> T find(Class<T> type) {
        for (int i = StartGame.windows().size() - 1; i >= 0; i--) {
            T view = find(StartGame.windows().get(i), type);
            if (view != null) return view;
        }
        return null;
    }

    /** The shown text view with that text, top window first. */
    static View text(String text) {
        for (int i = StartGame.windows().size() - 1; i >= 0; i--) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            StartGame.windows().get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) if (view.isShown()) return view;
        }
        throw new IllegalStateException("no " + text + " on screen");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** calsavex-request: init, then an ad request for the interstitial placement (no fill without an answer file). */
    public static void request() throws Exception {
        if (init()) request("7001");
        AdExample.waitMs(500);
    }

    /** calsavex-interstitial: the HTML interstitial shown, its link tapped, a second one closed with its X. */
    public static void interstitial() throws Exception {
        if (!init() || request("7001") == null) return;
        ad.showAd(AdExample.activity);
        AdExample.waitMs(500);
        AdExample.shot("shown");
        AdExample.waitMs(2500);
        AdExample.shot("close button");
        WebView page = find(WebView.class);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://cardshop.example/backs");
        AdExample.waitMs(500);
        AdExample.shot("clicked");

        if (request("7001") == null) return;
        ad.showAd(AdExample.activity);
        AdExample.waitMs(3000);
        StartGame.tap(text("X"));
        AdExample.waitMs(500);
        AdExample.shot("closed");
    }

    /** The device's part for a shown video: its media player knows the file (6 s), and the video surface gets created. */
    static void playsVideo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    static void surfaceCreated() {
        SurfaceView video = find(SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    /** calsavex-video: the video interstitial plays, shows its skip button, then its end card, and is closed with its X. */
    public static void video() throws Exception {
        AdExample.server.put("/ad.avi", new File("src/test/resources/ads/calsavex-video.avi"));
        playsVideo();
        if (!init() || request("7002") == null) return;
        ad.showAd(AdExample.activity);
        AdExample.waitMs(300);
        surfaceCreated();
        AdExample.waitMs(500);
        AdExample.shot("playing");
        AdExample.waitMs(3000);
        AdExample.shot("skip button");
        AdExample.waitMs(4000);
        AdExample.shot("end card");
        StartGame.tap(text("X"));
        AdExample.waitMs(500);
        AdExample.shot("closed");
    }

    /** calsavex-inring: the audio ad plays (after the placing-call sound) to its end, then its companion card is shown. */
    public static void inring() throws Exception {
        AdExample.server.put("/ad.wav", new File("src/test/resources/ads/calsavex-inring.wav"));
        if (!init() || request("7003") == null) return;
        InRing audio = (InRing) ad;
        audio.play();
        AdExample.waitMs(1000);
        AdExample.shot("playing");
        waitFor(0, "onAdCompleted");
        AdExample.content.addView(audio.getCompanionAd());
        AdExample.shot("companion");
    }

    /** The row of the app's feed that holds the ad */
    static final int AD_ROW = 8;

    /**
     * The app's feed: a RecyclerView of 30 text rows with an ad view (InlineContainer.getAdView, grey) at row 8, to which the
     * placement's container binds the ad when the row is shown.
     */
    static RecyclerView feed(String placementId) throws Exception {
        InlineContainer container = ((InlinePlacementInterface) Controller.getInstance().getPlacement(placementId)).getContainer(ad.getRequestId());
        RecyclerView feed = new RecyclerView(AdExample.activity);
        feed.setLayoutManager(new LinearLayoutManager(AdExample.activity));
        feed.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position == AD_ROW ? 1 : 0;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
                View row = type == 1 ? InlineContainer.getAdView(parent.getContext()) : new TextView(parent.getContext());
                int height = type == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (72 * parent.getResources().getDisplayMetrics().density);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                row.setBackgroundColor(type == 1 ? 0xFFBDBDBD : 0xFFFFFFFF);
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (position == AD_ROW) {
                    container.bindTo((ViewGroup) holder.itemView);
                } else {
                    ((TextView) holder.itemView).setText("Row " + position);
                    ((TextView) holder.itemView).setTextSize(20);
                    ((TextView) holder.itemView).setTextColor(0xFF212121);
                }
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        AdExample.content.addView(feed, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdExample.waitMs(500);
        return feed;
    }

    /** Scrolls the feed by dp, as a user's drag does, and lets the ad's measurer and listeners see it. */
    static void scroll(RecyclerView feed, int dp) {
        feed.scrollBy(0, (int) (dp * feed.getResources().getDisplayMetrics().density));
        AdExample.waitMs(500);
    }

    /** An inline ad example: the ad of the placement bound into the feed, then the feed scrolled past it. */
    static void inline(String placementId, String name) throws Exception {
        if (!init() || request(placementId) == null) return;
        RecyclerView feed = feed(placementId);
        AdExample.shot(name + " below");
        scroll(feed, 250);
        AdExample.shot(name + " in view");
        scroll(feed, 300);
        AdExample.shot(name + " scrolled on");
        scroll(feed, 600);
        AdExample.shot(name + " scrolled past");
    }

    /** calsavex-infeed: an infeed ad in the app's feed, shown once half of it is in view. */
    public static void infeed() throws Exception {
        inline("7004", "infeed");
    }

    /** calsavex-interscroller: an interscroller in the app's feed, revealed through its row as the feed scrolls. */
    public static void interscroller() throws Exception {
        inline("7005", "interscroller");
    }

    /** calsavex-mrec: a medium rectangle (300x250) in the app's feed. */
    public static void mrec() throws Exception {
        inline("7006", "mrec");
    }
}
