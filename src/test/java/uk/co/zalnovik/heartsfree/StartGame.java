package uk.co.zalnovik.heartsfree;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import uk.co.zalnovik.heartsfree.ads.RtbExamples;

/**
 * The start command's host: Robolectric plays the device. It opens the app's launcher activity from the manifest through
 * its real lifecycle, then performs the steps of -Dsteps in order, space separated:
 * tap:ID (a view by its id name), tapat:X,Y (a point of the screen, pixels), menu:ID (a menu item), back, wait:MS (MS ms
 * pass: the main looper runs for them and the wall clock goes on as long), pick:FILE (answers the open picker with a
 * file). After each step it writes a PNG of the screen and prints the texts on it. Tests drive the game through the
 * same steps. As on a device, taps and menus reach only the window in front (a dialog, not the screen behind it); a tap
 * on a view of a window behind is an error.
 * As the device, it also creates the services the manifest declares, delivers their starts and binds, and shows the
 * app's own activities that the app starts (the promo dialog); other started intents are printed ("opens ...").
 * -Dad=FILE starts the stand-in ad server with FILE as its answer and points the RTB SDK's bid URL (rtb.url) at it;
 * -Dvideo=FILE and -Dvideo.ms=MS give it the video of a VAST answer and the device's media player its length; without
 * -Dvideo.ms, that player can't play the video and reports an error to its error listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartGame {
    static final File SCREENS = new File(System.getProperty("screens", "target/screens"));
    public static ActivityController<? extends Activity> controller;
    static int shot;
    public static final Map<String, Service> services = new HashMap<>();
    static final Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<>());
    static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** What the app handed to other apps (a store link, a share), in order */
    public static final List<Intent> opened = new ArrayList<>();
    /** Whether a wait also lets its time pass on the wall clock (the start command's steps), else it is quick (tests) */
    static boolean wallClock;

    @Test
    public void run() throws Exception {
        SCREENS.mkdirs();
        // -Dad=FILE: the stand-in ad server answers the game's ad requests with FILE
        String ad = System.getProperty("ad");
        AdServer server = ad == null ? null : AdServer.start(new File(ad));
        if (server != null) System.setProperty("rtb.url", server.url() + "/");
        // -Dvideo=FILE -Dvideo.ms=MS: it also serves FILE at /video.mp4 (a VAST answer's media), which plays for MS ms
        String video = System.getProperty("video");
        if (server != null && video != null) server.put("/video.mp4", new File(video));
        if (Integer.getInteger("video.ms") != null) RtbExamples.devicePlays(Integer.getInteger("video.ms"));
        else RtbExamples.deviceCannotPlay();
        start();
        show("start");
        String steps = System.getProperty("steps", "").trim();
        wallClock = true;
        try {
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
                step(step);
                show(step);
            }
        } finally {
            wallClock = false;
        }
        System.out.println("Screens are in " + SCREENS.getAbsolutePath());
        if (server != null) server.close();
    }

    /** Opens the launcher activity as the device's launcher would. */
    public static Activity start() throws Exception {
        // The RTB SDK's bid URL, unless a run or test set it: this machine, where nothing answers (no ad)
        if (System.getProperty("rtb.url") == null) System.setProperty("rtb.url", "http://127.0.0.1:9/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        delivered.clear();
        started.clear();
        opened.clear();
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(new Intent()));
        }
        // A service started in onCreate runs its start before the bind that follows it, as on a device
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPostCreated(Activity a, Bundle saved) { deliver(); }
            @Override public void onActivityCreated(Activity a, Bundle saved) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle out) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, launch).setup();
        deliver();
        return controller.get();
    }

    /** The device's part: starts declared services, shows the app's own started activities, closes finished ones. */
    static void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            Service service = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
            if (service != null && delivered.add(intent)) service.onStartCommand(intent, 0, delivered.size());
        }
        for (Intent shown; (shown = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName c = shown.getComponent();
            try {
                if (c == null || !c.getPackageName().equals(app.getPackageName())) throw new ClassNotFoundException();
                started.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), shown).setup());
            } catch (ClassNotFoundException e) {
                opened.add(shown);
                System.out.println("opens " + shown.toUri(0));
            }
        }
        started.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
    }

    public static void step(String step) {
        String[] s = step.split(":", 2);
        Activity activity = controller.get();
        switch (s[0]) {
            case "tap": tap(find(s[1])); break;
            case "tapat":
                String[] xy = s[1].split(",");
                int[] at = place(top());
                tapAt(top(), Float.parseFloat(xy[0]) - at[0], Float.parseFloat(xy[1]) - at[1]);
                break;
            case "menu":
                reach(activity.getWindow().getDecorView(), "the menu");
                shadowOf(activity).clickMenuItem(id(s[1]));
                break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "wait": waitMs(Long.parseLong(s[1])); break;
            case "pick":
                Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
                shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(s[1]).getAbsoluteFile())));
                break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        waitMs(50);
    }

    static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The shown windows, bottom first: the activity, then its dialogs and popups. */
    public static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getWidth() > 0) shown.add(root);
        }
        return shown;
    }

    public static View top() {
        List<View> shown = windows();
        return shown.get(shown.size() - 1);
    }

    /** The shown view with this id name, looked for from the top window down. */
    public static View find(String name) {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id(name));
            if (v != null && v.isShown()) return v;
        }
        throw new IllegalStateException("no view " + name + " on screen");
    }

    /** A window as a user tells it: the screen, or a dialog by its first text. */
    static String name(View root) {
        if (root == windows().get(0)) return "the screen";
        List<String> shown = new ArrayList<>();
        collect(root, shown);
        return "the window \"" + (shown.isEmpty() ? ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : shown.get(0)) + "\"";
    }

    /** Where a window stands on the screen: the activity fills it, a smaller window (a dialog) is centred. */
    static int[] place(View root) {
        View base = windows().get(0);
        return new int[] {(base.getWidth() - root.getWidth()) / 2, (base.getHeight() - root.getHeight()) / 2};
    }

    public static void tap(View v) {
        reach(v.getRootView(), "view " + (v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : String.valueOf(v.getId())));
        // as a user scrolls a view into sight before tapping it
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        waitMs(20);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapAt(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** A user reaches only the window in front: a dialog covers the screen behind it. */
    static void reach(View root, String what) {
        if (root != top()) throw new IllegalStateException(what + " is behind " + name(top()) + ", which is in front");
    }

    static void tapAt(View root, float x, float y) {
        reach(root, "the point " + x + "," + y);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        waitMs(60);
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    static void key(int code) {
        View root = top();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Runs the main looper for ms of its clock. The clock stands still while the game works in another thread (a table's
     * engine searching for a move, the promo download), so that the game takes the same clock time on a fast or a busy
     * machine; no engine search runs on when it returns. In the start command each 20 ms also take at least 20 ms of the
     * wall clock, which the game's and its SDKs' java.util.Timer tasks run on (an interstitial's close button).
     */
    public static void waitMs(long ms) {
        for (long t = 0; t < ms; t += 20) {
            long wall = System.currentTimeMillis() + 20;
            deliver();
            awaitBackgroundWork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(wallClock ? Math.max(1, wall - System.currentTimeMillis()) : 1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        awaitBackgroundWork();
    }

    /** Waits for each search thread of a HeartsGridView (HeartsGridView.findAIMove) to end, and for the promo download. */
    static void awaitBackgroundWork() {
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        int n = Thread.currentThread().getThreadGroup().enumerate(threads);
        for (int i = 0; i < n; i++) {
            Thread t = threads[i];
            boolean search = t.getClass().getEnclosingClass() == HeartsGridView.class;
            for (long end = System.currentTimeMillis() + 60000; search ? t.isAlive() : downloads(t); ) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException(t + " runs on and on");
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Whether the thread runs the promo service's code (HelperService.DownloadFile): its download or its timeout. */
    static boolean downloads(Thread t) {
        if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE) return false;
        for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("uk.co.zalnovik.onlinepromo.")) return true;
        return false;
    }

    /** The texts of the shown text views, top window last. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Writes the screen, every shown window at its place, as a PNG, and prints its texts. */
    public static File show(String step) throws Exception {
        View base = windows().get(0);
        Bitmap screen = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View root : windows()) {
            int[] at = place(root);
            if (root != base) canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File(SCREENS, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_.,-]", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + ": " + png.getName() + "\n" + String.join(" | ", texts()));
        return png;
    }
}
