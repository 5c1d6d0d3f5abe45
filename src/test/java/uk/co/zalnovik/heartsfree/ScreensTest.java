/*
 * Drives the game through StartGame's steps as a user would, checking what each screen shows and
 * when the activity finishes. Each test begins with StartGame.start, which opens the launcher
 * activity fresh. It then moves on only through taps, menu items and back keys sent to the front
 * window. waitMs between steps lets the main looper and the game's background work catch up.
 * SettingsTest reuses toNewGame and tapShown to reach the settings screen.
 */
package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.heartsfree.StartGame.find;
import static uk.co.zalnovik.heartsfree.StartGame.step;
import static uk.co.zalnovik.heartsfree.StartGame.tap;
import static uk.co.zalnovik.heartsfree.StartGame.texts;
import static uk.co.zalnovik.heartsfree.StartGame.top;
import static uk.co.zalnovik.heartsfree.StartGame.waitMs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.appbar.MaterialToolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens a user walks through from the splash: new-game settings, help, rules, the menu, back and quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class ScreensTest {

    /** The first run: splash, Play, the "what sort of player" question, then the new-game settings. */
    static Activity toNewGame(String answer) throws Exception {
        // The answer is an id name such as Option1 or Option3, and step looks it up among the
        // shown views. The question must therefore be on screen after the 1000 ms wait.
        Activity activity = StartGame.start();
        waitMs(1500);
        step("tap:ButtonPlay");
        waitMs(1000);
        step("tap:" + answer);
        waitMs(500);
        return activity;
    }

    /**
     * Scrolls the whole view into sight, taps its centre through StartGame.tap, then waits 300 ms
     * so the screen the tap leads to is built before the next lookup.
     */
    static void tapShown(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        waitMs(100);
        tap(v);
        waitMs(300);
    }

    /**
     * Reads a shown image button's image alpha; the tests below treat 255 as a chosen option and
     * 128 as one not chosen.
     */
    static int alpha(String id) {
        return ((ImageButton) find(id)).getImageAlpha();
    }

    @Test
    public void playOpensNewGameSettingsWithTheChosenSortOfOpponents() throws Exception {
        Activity activity = StartGame.start();
        assertFalse(activity.isFinishing());
        waitMs(1500);
        step("tap:ButtonPlay");
        waitMs(1000);
        assertTrue(texts().contains("What sort of player are you?"));
        step("tap:Option1");
        waitMs(300);
        // Option1 seats Frank, Clara and Isla at seats 2 to 4.
        assertEquals("Frank", ((TextView) find("p2_name")).getText().toString());
        assertEquals("Clara", ((TextView) find("p3_name")).getText().toString());
        assertEquals("Isla", ((TextView) find("p4_name")).getText().toString());
        assertFalse(texts().contains("What sort of player are you?"));
    }

    @Test
    public void newGameSettingsTakePickedOpponentAndOptionsIntoTheMatch() throws Exception {
        toNewGame("Option3");
        step("tap:p2_change");
        waitMs(500);
        // Isla sits at seat 3: the picker refuses her and stays open
        tapShown(top().findViewById(9000 + 8));
        assertEquals("Emma", ((TextView) find("p2_name")).getText().toString());
        // A pick the picker accepts names seat 2 and closes the picker, as the missing "Choose a
        // player" text shows.
        tapShown(top().findViewById(9000 + 17));
        assertEquals("Sam", ((TextView) find("p2_name")).getText().toString());
        assertFalse(texts().contains("Choose a player"));
        assertEquals("12 x ", ((TextView) find("difficulty")).getText().toString());

        for (String id : new String[] {"Pass3", "Jack1", "SFTM2", "PlayTo3"}) tapShown(find(id));
        // the screen is built again from the game's choices
        step("menu:menuitem3");
        waitMs(800);
        step("tap:Help_ExitButton");
        waitMs(800);
        // Pass1 dimmed and Pass3 lit, and likewise for each group, show the taps above survived
        // the rebuild, as does Sam at seat 2.
        assertEquals(128, alpha("Pass1"));
        assertEquals(255, alpha("Pass3"));
        assertEquals(255, alpha("Jack1"));
        assertEquals(128, alpha("Jack2"));
        assertEquals(128, alpha("SFTM1"));
        assertEquals(255, alpha("SFTM2"));
        assertEquals(255, alpha("PlayTo3"));
        assertEquals("Sam", ((TextView) find("p2_name")).getText().toString());

        // Continue leaves the settings for the game table, which the shown undo button and Sam's
        // name confirm.
        tapShown(find("NewGameSettings_ContinueButton"));
        waitMs(1000);
        assertTrue(find("ButtonUndo").isShown());
        assertTrue(texts().contains("Sam"));
    }

    @Test
    public void helpRulesAndBackWalkTheViewStackToTheEnd() throws Exception {
        Activity activity = toNewGame("Option3");
        step("menu:menuitem3");
        waitMs(800);
        step("tap:Help_RulesButton");
        waitMs(800);
        assertTrue(find("Help_ExitButton").isShown());
        // Rules replaced help's content in the front window, so the rules button is no longer
        // found there.
        assertEquals(null, top().findViewById(StartGame.id("Help_RulesButton")));
        step("back");
        waitMs(800);
        assertTrue(find("Help_RulesButton").isShown());
        step("tap:Help_ExitButton");
        waitMs(800);
        assertTrue(find("NewGameSettings_ContinueButton").isShown());
        // Each back now goes one screen further down: from settings to the splash, then the splash
        // closes the activity.
        step("back");
        waitMs(800);
        assertTrue(find("ButtonPlay").isShown());
        assertFalse(activity.isFinishing());
        step("back");
        waitMs(800);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOffersTheNewGameItemsAndQuitFinishes() throws Exception {
        Activity activity = toNewGame("Option3");
        step("tap:ButtonMenu");
        waitMs(300);
        Menu menu = ((MaterialToolbar) find("customToolbar")).getMenu();
        // menuitem4 is the item that opens the settings screen, as the steps below show.
        assertTrue(menu.findItem(StartGame.id("menuitem4")).isVisible());
        // no store on this device: no cross-promotion
        assertFalse(menu.findItem(StartGame.id("menuitem2")).isVisible());

        step("menu:menuitem9");
        waitMs(800);
        assertTrue(find("Stats_ExitButton").isShown());
        step("menu:menuitem1");
        waitMs(800);
        step("menu:menuitem4");
        waitMs(800);
        assertTrue(find("Settings_ExitButton").isShown());
        step("back");
        waitMs(800);
        assertTrue(find("NewGameSettings_ContinueButton").isShown());
        // No wait is needed, since step itself runs the looper for 50 ms before finishing is
        // checked.
        step("menu:menuitem5");
        assertTrue(activity.isFinishing());
    }

    /** The integrity check of AIFBase_Core.initGoogleServices, run as the game runs it, under another package name. */
    public static class Renamed extends HeartsFreeActivity {
        @Override
        public String getPackageName() {
            return "uk.co.zalnovik.heartsfree2";
        }
    }

    @Test
    public void anotherPackageNameClosesTheGame() {
        // The activity is built straight from Robolectric, without the services and lifecycle hook
        // that StartGame.start sets up. It must already be finishing once setup has run create,
        // start and resume.
        assertTrue(Robolectric.buildActivity(Renamed.class).setup().get().isFinishing());
    }
}
