package uk.co.zalnovik.heartsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command's host: Robolectric plays the device. It opens the app's launcher activity from the manifest through
 * its real lifecycle, then performs the steps of -Dsteps in order, space separated:
 * tap:ID (a view by its id name), tapat:X,Y (a point of the screen, pixels), menu:ID (a menu item), back, wait:MS (the
 * main looper runs for MS ms), pick:FILE (answers the open picker with a file). After each step it writes a PNG of the
 * screen and prints the texts on it. Tests drive the game through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartGame {
    static final File SCREENS = new File(System.getProperty("screens", "target/screens"));
    static ActivityController<? extends Activity> controller;
    static int shot;

    @Test
    public void run() throws Exception {
        SCREENS.mkdirs();
        start();
        show("start");
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            step(step);
            show(step);
        }
        System.out.println("Screens are in " + SCREENS.getAbsolutePath());
    }

    /** Opens the launcher activity as the device's launcher would. */
    static Activity start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, launch).setup();
        return controller.get();
    }

    static void step(String step) {
        String[] s = step.split(":", 2);
        Activity activity = controller.get();
        switch (s[0]) {
            case "tap": tap(find(s[1])); break;
            case "tapat":
                String[] xy = s[1].split(",");
                int[] at = place(top());
                tapAt(top(), Float.parseFloat(xy[0]) - at[0], Float.parseFloat(xy[1]) - at[1]);
                break;
            case "menu": shadowOf(activity).clickMenuItem(id(s[1])); break;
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
    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getWidth() > 0) shown.add(root);
        }
        return shown;
    }

    static View top() {
        List<View> shown = windows();
        return shown.get(shown.size() - 1);
    }

    /** The shown view with this id name, looked for from the top window down. */
    static View find(String name) {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id(name));
            if (v != null && v.isShown()) return v;
        }
        throw new IllegalStateException("no view " + name + " on screen");
    }

    /** Where a window stands on the screen: the activity fills it, a smaller window (a dialog) is centred. */
    static int[] place(View root) {
        View base = windows().get(0);
        return new int[] {(base.getWidth() - root.getWidth()) / 2, (base.getHeight() - root.getHeight()) / 2};
    }

    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapAt(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    static void tapAt(View root, float x, float y) {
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

    /** Runs the main looper for ms of its clock, giving the engine's threads real time beside it. */
    static void waitMs(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the shown text views, top window last. */
    static List<String> texts() {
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
    static File show(String step) throws Exception {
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
