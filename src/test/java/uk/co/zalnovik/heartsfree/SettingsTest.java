/*
 * Checks that settings changes take effect on the game screen and survive the activity being
 * destroyed and launched again. toSettings reaches the settings screen through
 * ScreensTest.toNewGame and the menu. restartToSettings tears down StartGame's controller, starts
 * a fresh activity and returns to that same screen, so anything still shown afterwards must have
 * been stored rather than held in memory. shownResource tells drawables apart by the resource they
 * were loaded from.
 */
package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zalnovik.heartsfree.ScreensTest.tapShown;
import static uk.co.zalnovik.heartsfree.StartGame.find;
import static uk.co.zalnovik.heartsfree.StartGame.step;
import static uk.co.zalnovik.heartsfree.StartGame.texts;
import static uk.co.zalnovik.heartsfree.StartGame.waitMs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings screen: its checkboxes, the deck, the backgrounds and a photo of the user's own, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class SettingsTest {
    /**
     * Suffixes of the Settings_CheckBox ids, in the order the test toggles them.
     */
    static final String[] BOXES = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "20", "21", "22"};

    static Activity toSettings() throws Exception {
        Activity activity = ScreensTest.toNewGame("Option3");
        step("menu:menuitem4");
        waitMs(800);
        return activity;
    }

    /** Closes the game and opens it again, back to the settings. */
    static Activity restartToSettings() throws Exception {
        // The old activity goes through pause, stop and destroy before start, which also clears
        // StartGame's service and intent records.
        StartGame.controller.pause().stop().destroy();
        Activity activity = StartGame.start();
        waitMs(1500);
        // every fifth run shows the other games first
        step("tap:ButtonPlay");
        waitMs(800);
        step("tap:CrossProm_ExitButton");
        waitMs(800);
        step("menu:menuitem4");
        waitMs(800);
        return activity;
    }

    static int shownResource(String id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyCheckboxTakesEffectAndIsKeptAfterRestart() throws Exception {
        toSettings();
        // Each box's first state is recorded, so the test holds whatever the defaults are. Every
        // box is inverted once and must still read as inverted after the restart.
        boolean[] was = new boolean[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = (CheckBox) find("Settings_CheckBox" + BOXES[i]);
            was[i] = box.isChecked();
            tapShown(box);
            // The box's suffix is the assertion message, naming the box that failed.
            assertEquals(BOXES[i], !was[i], box.isChecked());
        }
        // faces off: the opponents are shown blank
        step("tap:Settings_ExitButton");
        waitMs(800);
        assertEquals(R.drawable.face_00, shownResource("p2_face"));

        restartToSettings();
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(BOXES[i], !was[i], ((CheckBox) find("Settings_CheckBox" + BOXES[i])).isChecked());
        }
    }

    @Test
    public void deckIsRefusedWithoutAnotherCardGameAndBackgroundArrowsStepAndStay() throws Exception {
        toSettings();
        // The deck arrow asks for another card game; declining with NoButton leaves the first
        // deck, src_piece1, in place.
        tapShown(find("Pieces_Right"));
        assertTrue(texts().contains("Get one of these games to unlock more decks:"));
        step("tap:NoButton");
        waitMs(300);
        assertEquals(R.drawable.src_piece1, shownResource("Pieces"));

        // from the default 9: right to 10, right to 11, right wraps to 0, left back to 11
        for (String id : new String[] {"BackgroundArrowRight", "BackgroundArrowRight", "BackgroundArrowRight", "BackgroundArrowLeft"}) {
            tapShown(find(id));
        }
        // Ending on background 11, the preview shows src_background12 and the table shows bg_011.
        assertEquals(R.drawable.src_background12, shownResource("Background"));
        assertEquals(R.drawable.bg_011, shownResource("backimage"));

        restartToSettings();
        assertEquals(R.drawable.src_background12, shownResource("Background"));
        assertEquals(R.drawable.src_piece1, shownResource("Pieces"));
    }

    @Test
    public void ownPhotoFromThePickerBecomesTheBackgroundAndStays() throws Exception {
        Activity activity = toSettings();
        // With a single-colour photo, any pixel such as (5, 5) equals that colour however the
        // background is scaled.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 30, 160));
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tapShown(find("Backgrounds_Custom"));
        // The pick step answers the picker that the Backgrounds_Custom tap started, so that tap
        // must come first.
        step("pick:" + file);
        waitMs(300);
        assertEquals(R.drawable.src_background_cutsom, shownResource("Background"));
        assertEquals(Color.rgb(200, 30, 160), ((BitmapDrawable) ((ImageView) find("backimage")).getDrawable()).getBitmap().getPixel(5, 5));

        activity = restartToSettings();
        // The photo is kept as custombackground.tmp in the external files directory, which start
        // marks as mounted. After the restart that file exists and the same colour is shown again.
        assertTrue(new File(activity.getExternalFilesDir(null), "custombackground.tmp").exists());
        assertEquals(R.drawable.src_background_cutsom, shownResource("Background"));
        assertEquals(Color.rgb(200, 30, 160), ((BitmapDrawable) ((ImageView) find("backimage")).getDrawable()).getBitmap().getPixel(5, 5));
        assertFalse(activity.isFinishing());
    }
}
