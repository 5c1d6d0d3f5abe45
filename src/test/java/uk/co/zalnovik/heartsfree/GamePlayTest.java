package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.heartsfree.StartGame.find;
import static uk.co.zalnovik.heartsfree.StartGame.step;
import static uk.co.zalnovik.heartsfree.StartGame.tapAt;
import static uk.co.zalnovik.heartsfree.StartGame.texts;
import static uk.co.zalnovik.heartsfree.StartGame.top;
import static uk.co.zalnovik.heartsfree.StartGame.waitMs;
import static uk.co.zalnovik.heartsfree.StartGame.windows;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import uk.co.zalnovik.fireballUI.GridSquareBase;

/** The game's jobs, played from the start as a user plays them: the table is read from what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class GamePlayTest {

    static HeartsGridView table() {
        return (HeartsGridView) find("hearts");
    }

    /** From the splash to a new game with the given match settings taps, keeping the offered players. */
    static HeartsGridView newGame(String... taps) throws Exception {
        StartGame.start();
        waitMs(3000);
        step("tap:ButtonPlay");
        waitMs(500);
        // The first visit asks what sort of player the user is; the answer keeps the offered players.
        step("tap:Option3");
        for (String t : taps) {
            // The user scrolls the settings to the choice first.
            if (t.startsWith("tap:")) {
                View c = find(t.substring(4));
                c.requestRectangleOnScreen(new Rect(0, 0, c.getWidth(), c.getHeight()), true);
            }
            step(t);
        }
        step("tap:NewGameSettings_ContinueButton");
        waitMs(1000);
        return table();
    }

    /** Whether the window in front shows the view with this id name. */
    static boolean shown(String id) {
        View v = top().findViewById(StartGame.id(id));
        return v != null && v.isShown();
    }

    static List<GridSquareBase> hand(HeartsGridView v) {
        List<GridSquareBase> h = new ArrayList<>();
        for (int i = 0; i < 13; i++) if (v.getSquare(i).floaterTypeID > 0) h.add(v.getSquare(i));
        return h;
    }

    static TreeSet<Integer> cards(HeartsGridView v) {
        TreeSet<Integer> c = new TreeSet<>();
        for (GridSquareBase s : hand(v)) c.add((int) s.floaterTypeID);
        return c;
    }

    static void tapCard(HeartsGridView v, GridSquareBase s) {
        int row = 0;
        for (GridSquareBase c : hand(v)) row = Math.max(row, c.posY);
        tapIn(v, s.posX + 6, row + s.sizeY / 2);
    }

    static void tapIn(HeartsGridView v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapAt(v.getRootView(), at[0] + x, at[1] + y);
        waitMs(50);
    }

    /** Plays a card shown undimmed (only the legal ones are): tap it, and with tap-to-play tap again above the hand. */
    static void playCard(HeartsGridView v, boolean tapToPlay) {
        TreeSet<Integer> legal = new TreeSet<>(), undimmed = new TreeSet<>();
        for (int i = 0, n = v.eng_generateLegalMoves(); i < n; i++) legal.add(v.eng_getMoveData(i)[1]);
        GridSquareBase play = null;
        for (GridSquareBase s : hand(v)) {
            if (s.highlightImageID != -1) continue;
            undimmed.add((int) s.floaterTypeID);
            if (play == null) play = s;
        }
        assertEquals(legal, undimmed);
        // The card, not its place: once the hand closes up, the place holds the next card
        int card = play.floaterTypeID;
        tapCard(v, play);
        if (tapToPlay) tapIn(v, play.posX + 6, play.posY - play.sizeY);
        for (int t = 0; t < 30 && cards(v).contains(card); t++) waitMs(100);
        assertFalse(cards(v).contains(card));
    }

    /** Picks three cards, passes them, and sees three others arrive from the passing side. */
    static void pass(HeartsGridView v) {
        List<GridSquareBase> h = hand(v);
        TreeSet<Integer> before = cards(v), given = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            tapCard(v, h.get(i));
            given.add((int) h.get(i).floaterTypeID);
        }
        assertTrue(find("passcards_now").isEnabled());
        int mode = v.eng_getPassMode();
        assertTrue(find(new String[] {"passcards_left", "passcards_right", "passcards_up"}[mode]).isShown());
        step("tap:passcards_now");
        for (int t = 0; t < 100 && v.eng_getGameStage() < 4; t++) waitMs(100);
        waitMs(1500);
        TreeSet<Integer> after = cards(v), got = new TreeSet<>(after);
        got.removeAll(before);
        before.removeAll(given);
        assertEquals(13, after.size());
        assertTrue(after.containsAll(before));
        int from = (new int[] {3, 1, 2}[mode]);
        int[] passed = v.eng_getPassCards();
        assertEquals(new TreeSet<>(Arrays.asList(passed[3 * from], passed[3 * from + 1], passed[3 * from + 2])), got);
    }

    static boolean humanTurn(HeartsGridView v, int stage) {
        return windows().size() == 1 && v.eng_getGameStage() == stage && v.isHumanMove() && v.IsGameInterruptibleNow()
                && v.isAINoLongerThinking();
    }

    /** Clears a finished trick with a tap and sees it go to the player with the highest card of the suit led. */
    static void clearTrick(HeartsGridView v) {
        int[] t = v.eng_getTableCards();
        int w = v.eng_getCurrentPlayer();
        for (int p = 0; p < 4; p++) if (t[p] / 16 == t[w] / 16 && t[p] > t[w]) w = p;
        tapIn(v, v.getWidth() / 2, v.getHeight() / 2);
        assertEquals(w, v.eng_getLastWinner());
    }

    /**
     * Plays the user's turns until a dialog other than a prompt (the score table, game over) shows, the hands are played or the
     * condition holds; returns the texts then.
     */
    static String playOn(HeartsGridView v, boolean tapToPlay, int hands, java.util.function.BooleanSupplier until) {
        for (int t = 0; t < 6000; t++) {
            if (shown("ContinueButton") && !shown("PlayToText")) step("tap:ContinueButton");
            if (shown("NoButton")) step("tap:NoButton");
            if (windows().size() > 1 || v.getRoundsPlayed() >= hands || until.getAsBoolean()) return String.join(" | ", texts());
            if (humanTurn(v, 4)) playCard(v, tapToPlay);
            else if (humanTurn(v, 2)) pass(v);
            else if (humanTurn(v, 5)) clearTrick(v);
            waitMs(100);
        }
        throw new AssertionError("the game stalled: " + texts());
    }

    static int[] scores(HeartsGridView v) {
        return Arrays.copyOf(v.eng_getScoreData(), 4);
    }

    @Test
    public void splashDemoPlaysByItself() throws Exception {
        StartGame.start();
        HeartsGridView demo = table();
        assertTrue(demo.isDemo());
        waitMs(1000);
        int moves = demo.eng_getCurrentMoveInHistory();
        waitMs(3000);
        assertTrue(demo.eng_getCurrentMoveInHistory() > moves + 4);
    }

    /** Plays a match through its hands, checking each hand's end, until the game-over dialog shows. */
    static void playToGameOver(HeartsGridView v) {
        for (int hand = 1; ; hand++) {
            String end = playOn(v, true, 99, () -> false);
            // The end of the hand: the score table, then the next hand with the next pass direction.
            assertTrue(end, end.contains("Hand over") && end.contains("Playing to 50 points"));
            for (int p = 0; p < 4; p++) assertTrue(end.contains(String.valueOf(scores(v)[p])));
            step("tap:ContinueButton");
            if (v.isGameOver()) break;
            for (int t = 0; t < 50 && v.eng_getGameStage() < 2; t++) waitMs(100);
            assertEquals(hand % 4, v.eng_getPassMode());
        }
        for (int t = 0; t < 300 && !shown("PlayAgain"); t++) waitMs(100);
    }

    /**
     * After a match, opponents may be suggested to match the user's play (how many follows the match): the seats the
     * dialog shows take their new players once accepted, the seats it hides keep theirs.
     */
    static void acceptSuggestions() {
        if (!shown("Accept")) return;
        String[] seats = new String[3];
        int offered = 0;
        for (int p = 0; p < 3; p++) {
            TextView name = top().findViewById(StartGame.id("Name" + (p + 2)));
            if (name.isShown()) offered++;
            seats[p] = (name.isShown() ? name : (TextView) find("p" + (p + 2) + "_name")).getText().toString();
        }
        assertTrue(offered > 0);
        step("tap:Accept");
        waitMs(1500);
        for (int p = 0; p < 3; p++) assertEquals(seats[p], ((TextView) find("p" + (p + 2) + "_name")).getText().toString());
    }

    @Test
    public void aNewGamePlaysThroughItsHandsToGameOver() throws Exception {
        HeartsGridView v = newGame();
        playToGameOver(v);
        int[] s = scores(v);
        int w = v.getWinner(), low = Math.min(Math.min(s[0], s[1]), Math.min(s[2], s[3]));
        String title = ((TextView) find("Text1")).getText().toString();
        if (w == 4) {
            assertEquals("It's a draw!", title);
        } else {
            for (int p = 0; p < 4; p++) assertTrue(s[w] < s[p] || p == w);
            assertEquals(w == 0 ? "You win!" : ((TextView) find("p" + (w + 1) + "_name")).getText() + " wins!", title);
        }
        assertTrue(Math.max(Math.max(s[0], s[1]), Math.max(s[2], s[3])) >= 50 && s[w % 4] >= low);

        // Undo last move takes the game back into the last hand; played on, it ends again; main menu records the match
        // and goes back to the new game settings; a new match from there plays to its end, and play again starts afresh.
        step("tap:UndoLastMove");
        waitMs(500);
        assertFalse(v.isGameOver());
        assertEquals(1, windows().size());
        playOn(v, true, 99, () -> false);
        step("tap:ContinueButton");
        for (int t = 0; t < 300 && !shown("PlayAgain"); t++) waitMs(100);
        assertTrue(v.isGameOver());
        step("tap:MainMenu");
        waitMs(1000);
        acceptSuggestions();
        assertTrue(shown("NewGameSettings_ContinueButton"));
        assertTrue(new java.io.File(StartGame.controller.get().getFilesDir(), "hearts-saverecords.save").exists());
        step("tap:NewGameSettings_ContinueButton");
        waitMs(1500);
        v = table();
        playToGameOver(v);
        step("tap:PlayAgain");
        waitMs(1000);
        acceptSuggestions();
        v = table();
        assertFalse(v.isGameOver());
        assertArrayEquals(new int[4], scores(v));
    }

    @Test
    public void tapModesOffPlayACardWithOneTouchAndClearTricksByThemselves() throws Exception {
        HeartsGridView v = newGame("menu:menuitem4", "tap:Settings_CheckBox04", "tap:Settings_CheckBox05",
                "tap:Settings_ExitButton", "wait:1000");
        playOn(v, false, 1, () -> v.eng_getCurrentMoveInHistory() > 12);
        assertTrue(texts().toString(), v.eng_getCurrentMoveInHistory() > 12);
    }

    @Test
    public void undoGoesBackToTheUsersLastChoiceAndHintRaisesALegalCard() throws Exception {
        HeartsGridView v = newGame();
        playOn(v, true, 1, () -> v.eng_getCurrentMoveInHistory() > 20 && humanTurn(v, 4));
        int moves = v.eng_getCurrentMoveInHistory();
        TreeSet<Integer> held = cards(v);
        playCard(v, true);
        playOn(v, true, 1, () -> humanTurn(v, 4) || humanTurn(v, 5));
        step("tap:ButtonUndo");
        waitMs(500);
        assertEquals(moves, v.eng_getCurrentMoveInHistory());
        assertEquals(held, cards(v));

        step("menu:menuitem7");
        for (int t = 0; t < 100 && v.mHighlightedID < 0; t++) waitMs(100);
        int hinted = v.getSquare(v.mHighlightedID).floaterTypeID;
        v.eng_generateLegalMoves();
        boolean legal = false;
        for (int i = 0; i < v.eng_generateLegalMoves(); i++) legal |= v.eng_getMoveData(i)[1] == hinted;
        assertTrue(legal);
        assertEquals(moves, v.eng_getCurrentMoveInHistory());
    }

    @Test
    public void autoPlayFinishesTheHandOnceAllPointsAreTaken() throws Exception {
        HeartsGridView v = newGame("tap:Pass3");
        playOn(v, true, 1, () -> humanTurn(v, 4));
        // A saved position, from a hand in which the user takes all the points, where they are all taken early.
        EngineRulesTest rules = new EngineRulesTest();
        rules.v = v;
        int at = 0;
        for (int seed = 1; at == 0; seed++) {
            if (!rules.moonHand(seed, v.m_rules)) continue;
            v.m_seed = seed;
            for (int n = 2, end = v.eng_getTotalMovesInHistory(); n < end && at == 0; n++) {
                v.eng_jumpToGivenMove(n);
                if (v.eng_getGameStage() == 4 && v.eng_getCurrentPlayer() == 0 && v.allPointsWonInHand()
                        && rules.hand(0).size() > 1) at = n;
            }
        }
        leaveAndComeBack();
        HeartsGridView back = table();
        assertEquals(at, back.eng_getCurrentMoveInHistory());
        // The button can show before its row is laid out again (it then has no width yet, and Speed up stands at its
        // place): it is clicked rather than tapped at its place, with no dialog in front.
        assertEquals(1, windows().size());
        find("AutoPlay").performClick();
        for (int t = 0; t < 300 && !texts().toString().contains("shot the moon"); t++) waitMs(100);
        step("tap:NoButton");
        waitMs(1000);
        assertTrue(texts().toString(), texts().contains("Hand over"));
        assertEquals(1, back.getRoundsPlayed());
    }

    static void leaveAndComeBack() throws Exception {
        StartGame.controller.pause().stop().destroy();
        StartGame.start();
        waitMs(3000);
        step("tap:ButtonPlay");
        waitMs(500);
        // Every fifth start, as this one, Play shows the other games first; Continue goes on to the game.
        step("tap:CrossProm_ExitButton");
        waitMs(1500);
    }

    @Test
    public void leavingMidGameAndComingBackResumesTheSavedGame() throws Exception {
        HeartsGridView v = newGame();
        playOn(v, true, 1, () -> v.eng_getCurrentMoveInHistory() > 15 && humanTurn(v, 4));
        int moves = v.eng_getCurrentMoveInHistory();
        TreeSet<Integer> held = cards(v);
        leaveAndComeBack();
        HeartsGridView back = table();
        assertNotEquals(v, back);
        assertEquals(moves, back.eng_getCurrentMoveInHistory());
        assertEquals(held, cards(back));
        playCard(back, true);
    }

    @Test
    public void theUserWhoShootsTheMoonChoosesMinus26() throws Exception {
        HeartsGridView v = newGame("tap:Pass3");
        playOn(v, true, 1, () -> humanTurn(v, 4));
        // A position where the user has taken all 26 points: each other player helps.
        EngineRulesTest rules = new EngineRulesTest();
        rules.v = v;
        v.m_seed = rules.moonSeed(v.m_rules);
        leaveAndComeBack();
        assertTrue(texts().toString(), shown("YesButton"));
        step("tap:YesButton");
        waitMs(1000);
        String end = playOn(table(), true, 1, () -> false);
        assertTrue(end, end.contains("-26"));
        assertArrayEquals(new int[] {-26, 0, 0, 0}, scores(table()));
    }

    @Test
    public void aNewStarAnimationTakesTheRunningOnesPlace() {
        final int[] frames = {0};
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        StarLayout stars = new StarLayout(activity, null) {
            @Override public void runStarAnimation() { frames[0]++; super.runStarAnimation(); }
        };
        activity.setContentView(stars);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] x = {100, 400}, y = {300, 600};
        stars.startStarAnimation(x, y, 270, 960);
        stars.startStarAnimation(x, y, 270, 960);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
        assertEquals("one frame, not one of each", 1, frames[0]);
    }
}
