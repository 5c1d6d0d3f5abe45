/*
 * Drives the Hearts engine through the eng_ natives of one HeartsGridView and checks each rule
 * against the test's own reading of the position. The @Before method builds a fresh view into v
 * before every test. The helpers hand, moves, allowed and move read or step the engine for all
 * tests; move passes in stage 2 and otherwise plays an entry of the legal move list. The tests
 * cover dealing and passing, legal cards and trick winners, scoring and shooting the moon, the end
 * of a match, and history replay and the search. GamePlayTest also calls moonHand and moonSeed to
 * reach a position where player 0 took every point.
 */
package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Hearts rules, through the natives of a HeartsGridView set up as the splash screen sets up its own. The
 * engine library loads once a JVM, so this class runs in the same sandbox (config) as the game's tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class EngineRulesTest {
    /**
     * Card codes as the tests use them: a card's suit is c / 16 and its face order is c % 16. pts
     * scores QS and JD specially, and C2 must lead the first trick.
     */
    static final int QS = 60, JD = 27, C2 = 34;
    HeartsGridView v;

    @Before
    public void table() {
        v = new HeartsGridView(RuntimeEnvironment.getApplication(), null);
        // Only a Handler on the main looper and the boolean and int flags are given, and every
        // other collaborator is null; the tests here make only eng_ calls on the view.
        v.initView(new Handler(Looper.getMainLooper()), null, null, null, null, null, null, null, null, null, null, null,
                null, null, false, true, false, false, 0, 0, false, false, false);
    }

    /**
     * Points a card is worth in a hand: 1 for suit 0, 13 more for QS, and minus 10 for JD when the
     * jack rule is on. For example pts(QS, false) is 13 and pts(JD, true) is -10; thirteen suit-0
     * cards plus QS make the 26 of a moon.
     */
    static int pts(int c, boolean jack) {
        return (c / 16 == 0 ? 1 : 0) + (c == QS ? 13 : 0) - (jack && c == JD ? 10 : 0);
    }

    List<Integer> hand(int p) {
        List<Integer> h = new ArrayList<>();
        // Empty hand slots come back as 0 or less, so only positive codes count and hand(p).size()
        // is the number of cards still held.
        for (int c : v.eng_getHandCards(p)) if (c > 0) h.add(c);
        return h;
    }

    List<int[]> moves() {
        List<int[]> m = new ArrayList<>();
        // eng_generateLegalMoves fills the engine's move list and returns its size, and
        // eng_getMoveData(i) reads entry i, so generating must come first. Each entry holds five
        // ints: the move type in [0], the card in [1] and the player in [4].
        for (int i = 0, n = v.eng_generateLegalMoves(); i < n; i++) m.add(v.eng_getMoveData(i));
        return m;
    }

    /** The cards the rules allow the current player, worked out from what the engine shows. */
    TreeSet<Integer> allowed() {
        // n counts the cards already on the table, and the trick's leader sat n seats before the
        // current player: with cur 1 and n 2, the leader is seat (1 + 4 - 2) % 4 = 3, and that
        // seat's card sets the lead suit.
        int cur = v.eng_getCurrentPlayer(), n = 0, lead = 0;
        int[] table = v.eng_getTableCards();
        for (int c : table) if (c > 0) n++;
        if (n > 0) lead = table[(cur + 4 - n) % 4] / 16;
        List<Integer> h = hand(cur);
        // A full hand of 13 means the player has not played yet in this hand, so this is the first
        // trick.
        boolean first = h.size() == 13;
        TreeSet<Integer> ok = new TreeSet<>();
        for (int c : h) {
            // When leading, the first trick allows only C2, and later tricks allow any card not of
            // suit 0, or any card once hearts are broken. When following, only cards of the lead
            // suit are allowed.
            if (n == 0 ? (first ? c == C2 : v.eng_getHeartsBroken() != 0 || c / 16 != 0) : c / 16 == lead) ok.add(c);
        }
        // On the first trick, a player who cannot follow suit may play only cards worth no points;
        // the jack rule is ignored here.
        if (ok.isEmpty() && n > 0 && first) for (int c : h) if (pts(c, false) == 0) ok.add(c);
        // When nothing qualifies, for example a hand void in the lead suit or a hand holding only
        // suit 0 before it is broken, any held card is allowed.
        if (ok.isEmpty()) ok.addAll(h);
        return ok;
    }

    /** Passes the first three cards, or plays a legal move picked by rnd (entry 0 when rnd is null). */
    void move(Random rnd) {
        // In stage 2 the current player passes the first three cards of their hand as a type-2
        // move. Any other stage plays a listed move, so the list must not be empty.
        if (v.eng_getGameStage() == 2) {
            List<Integer> h = hand(v.eng_getCurrentPlayer());
            assertTrue(v.eng_playUserMove(new int[] {2, h.get(0), h.get(1), h.get(2), 0}));
            return;
        }
        List<int[]> m = moves();
        assertTrue(v.eng_playUserMove(m.get(rnd == null ? 0 : rnd.nextInt(m.size()))));
    }

    @Test
    public void dealsFollowTheSeedAndPassesGoLeftRightAcrossThenNone() {
        for (int option = 0; option < 3; option++) {
            // The test expects rules 150, 151 and 152 to give pass mode 0 for every hand, a mode
            // cycling 0 to 3 by hand, and mode 3 for every hand.
            v.eng_initNewGame(-77, 150 + option);
            Random rnd = new Random(option);
            List<Integer> firstDeal = null;
            for (int handNo = 0; handNo < 5; handNo++) {
                // Each hand starts in stage 1, where move(null) plays the first listed move, the
                // deal.
                assertEquals(1, v.eng_getGameStage());
                move(null);
                int mode = option == 0 ? 0 : option == 1 ? handNo % 4 : 3;
                assertEquals(mode, v.eng_getPassMode());
                TreeSet<Integer> all = new TreeSet<>();
                List<List<Integer>> dealt = new ArrayList<>();
                for (int p = 0; p < 4; p++) {
                    dealt.add(hand(p));
                    all.addAll(hand(p));
                    assertEquals(13, hand(p).size());
                }
                // Four hands of 13 holding 52 distinct codes means a full deck was dealt with no
                // repeats.
                assertEquals(52, all.size());
                // In every later hand of the same game, player 2's cards must differ from the
                // first deal.
                if (handNo == 0) firstDeal = dealt.get(2);
                else assertFalse(firstDeal.equals(dealt.get(2)));
                // Mode 3 has no passing, so the deal goes straight to play in stage 4.
                if (mode == 3) {
                    assertEquals(4, v.eng_getGameStage());
                } else {
                    // A pass by player 0 that names a card from player 1's hand must be refused.
                    int[] bad = {2, dealt.get(1).get(0), dealt.get(0).get(1), dealt.get(0).get(2), 0};
                    assertFalse("a card not in the hand", v.eng_playUserMove(bad));
                    // Players pass in seat order 0 to 3, and each hand drops from 13 to 10 cards.
                    for (int p = 0; p < 4; p++) {
                        assertEquals(p, v.eng_getCurrentPlayer());
                        move(null);
                        assertEquals(10, hand(p).size());
                    }
                    // Stage 3 exchanges all the passed cards with one move.
                    assertEquals(3, v.eng_getGameStage());
                    move(null);
                    int[] passed = v.eng_getPassCards();
                    for (int p = 0; p < 4; p++) {
                        // Passed cards go 1, 3 or 2 seats on for mode 0, 1 or 2, so in mode 1
                        // player 0's cards go to seat (0 + 3) % 4 = 3. passed[3p] to passed[3p +
                        // 2] are p's first three cards.
                        int to = (p + new int[] {1, 3, 2}[mode]) % 4;
                        for (int k = 0; k < 3; k++) {
                            assertEquals(dealt.get(p).get(k).intValue(), passed[3 * p + k]);
                            assertTrue(hand(to).contains(passed[3 * p + k]));
                        }
                    }
                }
                assertEquals(4, v.eng_getGameStage());
                // Play starts with whoever holds C2 after the pass.
                assertTrue(hand(v.eng_getCurrentPlayer()).contains(C2));
                while (v.eng_getGameStage() != 1) move(rnd);
            }
            // The same seed deals the same hands again: a saved game replays onto it.
            v.eng_initNewGame(-77, 150 + option);
            // Dealing again with the same seed and rules must give player 2 the first deal once
            // more.
            move(null);
            assertEquals(firstDeal, hand(2));
        }
    }

    @Test
    public void playsFollowSuitLeadTwoOfClubsNoPointsFirstAndHeartsOnceBroken() {
        // Six games alternate the jack rule off and on (rules 152 and 1152), and taken totals each
        // player's points trick by trick to check the hand score.
        Random rnd = new Random(5);
        for (int game = 0; game < 6; game++) {
            boolean jack = game % 2 == 1;
            v.eng_initNewGame(game * 1000 + 1, 152 + (jack ? 1000 : 0));
            int[] taken = new int[4];
            while (v.eng_getGameStage() != 8) {
                int stage = v.eng_getGameStage();
                if (stage == 4) {
                    TreeSet<Integer> legal = new TreeSet<>();
                    for (int[] m : moves()) {
                        // Each listed play names the current player in [4] and the card in [1].
                        assertEquals(v.eng_getCurrentPlayer(), m[4]);
                        legal.add(m[1]);
                    }
                    // The engine's legal cards must match the independent reading made by
                    // allowed().
                    assertEquals(allowed(), legal);
                    int history = v.eng_getCurrentMoveInHistory();
                    for (int c : hand(v.eng_getCurrentPlayer())) {
                        // Every held card outside the legal set must be refused as a type-4 move,
                        // and the refusals must leave the history position where it was.
                        if (!legal.contains(c)) assertFalse(v.eng_playUserMove(new int[] {4, c, 0, 0, 0}));
                    }
                    assertEquals(history, v.eng_getCurrentMoveInHistory());
                    boolean heart = v.eng_getHeartsBroken() != 0;
                    move(rnd);
                    int[] last = v.eng_getMoveFromHistory(history);
                    // Hearts must be broken after the play only if they already were or the card
                    // just played is of suit 0.
                    assertEquals(heart || last[1] / 16 == 0, v.eng_getHeartsBroken() != 0);
                } else if (stage == 5) {
                    int[] t = v.eng_getTableCards();
                    int lead = v.eng_getCurrentPlayer(), w = lead;
                    // In stage 5 the trick is full and the current player is its leader. The
                    // winner holds the highest card of the leader's suit, and the winner then
                    // leads.
                    for (int p = 0; p < 4; p++) if (t[p] / 16 == t[lead] / 16 && t[p] > t[w]) w = p;
                    move(null);
                    assertEquals(w, v.eng_getLastWinner());
                    assertEquals(w, v.eng_getCurrentPlayer());
                    for (int c : t) taken[w] += pts(c, jack);
                } else if (stage == 6) {
                    int[] before = v.eng_getScoreData();
                    move(null);
                    int[] s = v.eng_getScoreData(), table = v.eng_getScoreTableData();
                    int shooter = -1;
                    // In stage 6 a player with 26 in the score table's first four entries took
                    // every point, which is a moon.
                    for (int p = 0; p < 4; p++) if (table[p] == 26) shooter = p;
                    boolean moon = shooter >= 0;
                    int sum = 0;
                    for (int p = 0; p < 4; p++) {
                        // Without a moon, each hand score must equal the points counted from
                        // tricks. The table copies the hand scores and totals, and each new total
                        // is the earlier total with the earlier hand score swapped for the new
                        // one.
                        if (!moon) assertEquals(taken[p], s[4 + p]);
                        assertEquals(s[4 + p], table[4 + p]);
                        assertEquals(s[p], table[8 + p]);
                        assertEquals(before[p] - before[4 + p] + s[4 + p], s[p]);
                        sum += s[4 + p];
                    }
                    // Hand scores sum to 26, or 16 under the jack rule (26 - 10). With a moon the
                    // other three get 26 each, 78 in all, less 10 when the jack rule is on and
                    // s[8] is neither the shooter nor 99.
                    assertEquals(moon ? 78 - (jack && s[8] != shooter && s[8] != 99 ? 10 : 0) : jack ? 16 : 26, sum);
                    Arrays.fill(taken, 0);
                } else {
                    move(null);
                }
            }
        }
    }

    /** Plays a hand with no passing in which every other player helps player 0 take all 26 points. */
    boolean moonHand(int seed, int rules) {
        // Plays one hand by a fixed heuristic and returns whether player 0 ends with 26 in the
        // score table. The engine is left in the stage after play.
        v.eng_initNewGame(seed, rules);
        // move(null) deals, and the loop plays only stages 4 and 5, so rules that go on to passing
        // end the hand here.
        move(null);
        while (v.eng_getGameStage() == 4 || v.eng_getGameStage() == 5) {
            if (v.eng_getGameStage() == 5) {
                move(null);
                continue;
            }
            int cur = v.eng_getCurrentPlayer(), n = 0, best = -1;
            int[] t = v.eng_getTableCards();
            for (int c : t) if (c > 0) n++;
            // lead is the trick's first card, or 0 when leading, and top is the highest card of
            // the lead suit played so far.
            int lead = n > 0 ? t[(cur + 4 - n) % 4] : 0, top = lead;
            for (int c : t) if (c / 16 == lead / 16 && c > top) top = c;
            // zeroWins holds once player 0's card is the highest of the lead suit on the table.
            boolean zeroWins = n > 0 && t[0] == top;
            double bestV = -1e9;
            for (int[] m : moves()) {
                int c = m[1], f = c % 16;
                // Player 0 favours high faces and, by 20, cards of the lead suit; when leading,
                // lead is 0, so the bonus goes to suit-0 cards. The others play their lowest card
                // when leading or following. When void, they dump points at 20 each if player 0 is
                // winning, otherwise they shed high point-free cards. With player 0 winning, QS
                // values 260 against 20 for a suit-0 card.
                double val = cur == 0 ? f + (c / 16 == lead / 16 ? 20 : 0)
                        : n > 0 && c / 16 != lead / 16 ? (zeroWins ? 20 * pts(c, false) : -pts(c, false) * 20 + f) : -f;
                if (val > bestV) {
                    bestV = val;
                    best = c;
                }
            }
            // The chosen card is played as a type-4 move that names the current player.
            assertTrue(v.eng_playUserMove(new int[] {4, best, 0, 0, cur}));
        }
        return v.eng_getScoreTableData()[0] == 26;
    }

    int moonSeed(int rules) {
        // Scans seeds 1 to 2999 for the first hand that player 0 shoots under these rules, leaving
        // the engine at the end of that hand.
        for (int seed = 1; seed < 3000; seed++) if (moonHand(seed, rules)) return seed;
        throw new AssertionError("no moon");
    }

    @Test
    public void shootingTheMoonGivesTheOthers26OrTheShootersChoiceOfMinus26() {
        // With rules 102 the moon is scored at once in stage 6: players 1 to 3 get totals of 26,
        // and player 0's hand score s[4] is 0.
        int seed = moonSeed(102);
        assertEquals(6, v.eng_getGameStage());
        move(null);
        assertArrayEquals(new int[] {26, 26, 26, 0}, Arrays.copyOfRange(v.eng_getScoreData(), 1, 5));
        assertEquals(1, v.eng_getScoreData()[17]);

        // With the option on, the shooter chooses in stage 7 between the usual [6] and the alternative [7].
        for (int alt = 0; alt < 2; alt++) {
            // Rules 10102 replay the same seed with the shooter's choice on. There are two moves,
            // of types 6 and 7: the first gives the others 26 each, and the second gives player 0
            // -26.
            assertTrue(moonHand(seed, 10102));
            assertEquals(7, v.eng_getGameStage());
            assertEquals(0, v.eng_getCurrentPlayer());
            List<int[]> m = moves();
            assertEquals(2, m.size());
            assertEquals(6, m.get(0)[0]);
            assertEquals(7, m.get(1)[0]);
            assertTrue(v.eng_playUserMove(m.get(alt)));
            int[] s = v.eng_getScoreData();
            assertArrayEquals(alt == 1 ? new int[] {-26, 0, 0, 0} : new int[] {0, 26, 26, 26}, Arrays.copyOf(s, 4));
            assertEquals(1, v.eng_getGameStage());
        }
        // A computer shooter makes the choice itself with a search, as for any move.
        assertTrue(moonHand(seed, 10102));
        // A search at depth 20 in the choice stage must pick one of the two choice types.
        assertTrue(v.eng_generateAIMove_Start(20, 0));
        // Continue returns false until the search is done, and the chosen move is then read as
        // entry -1.
        while (!v.eng_generateAIMove_Continue()) { }
        int choice = v.eng_getMoveData(-1)[0];
        assertTrue(choice == 6 || choice == 7);

        // With the jack on, a shooter who also took J♦ scores 0 (usual) like any other moon.
        moonSeed(1102);
        // With rules 1102 the shooter scores 0 and the others 26 each, except 16 for the seat that
        // s[8] names.
        move(null);
        int[] s = v.eng_getScoreData();
        assertEquals(0, s[4]);
        for (int p = 1; p < 4; p++) assertEquals(s[8] == p ? 16 : 26, s[4 + p]);
    }

    @Test
    public void matchEndsAtThePlayToScoreWithTheLowestWinningOrADraw() {
        boolean draw = false, win = false;
        // Runs up to 400 games until both a sole winner and a draw have been seen. The seed is
        // multiplied by 7919 to spread the deals, and the rules cycle from 50 to 52.
        for (int seed = 0; seed < 400 && !(draw && win); seed++) {
            v.eng_initNewGame(seed * 7919, 50 + seed % 3);
            Random rnd = new Random(seed);
            while (v.eng_getGameStage() != 8) {
                int[] s = v.eng_getScoreData();
                // At the start of each hand after the first, every total must still be below 50.
                if (v.eng_getGameStage() == 1 && v.eng_getCurrentMoveInHistory() > 0) {
                    for (int p = 0; p < 4; p++) assertTrue(s[p] < 50);
                }
                // eng_testGameState must be 0 while the match runs.
                assertEquals(0, v.eng_testGameState());
                move(rnd);
            }
            int[] s = v.eng_getScoreData();
            int low = Math.min(Math.min(s[0], s[1]), Math.min(s[2], s[3])), lows = 0, at = 0, high = 0;
            for (int p = 0; p < 4; p++) {
                if (s[p] == low) {
                    lows++;
                    at = p;
                }
                high = Math.max(high, s[p]);
            }
            assertTrue(high >= 50);
            // At the end the state is 2 plus the seat of a sole lowest total, so 3 when player 1
            // wins, or 6 when two or more players share the lowest total.
            assertEquals(lows > 1 ? 6 : 2 + at, v.eng_testGameState());
            draw |= lows > 1;
            win |= lows == 1;
            // A finished match must list no moves and refuse any move.
            assertEquals(0, v.eng_generateLegalMoves());
            assertFalse(v.eng_playUserMove(new int[] {1, 0, 0, 0, 0}));
        }
        assertTrue(draw && win);
    }

    @Test
    public void historyRewindsReplaysAndTheSearchLeavesTheLegalListAlone() {
        // After 40 random moves, the hands, table, scores and move list are recorded.
        v.eng_initNewGame(123456, 1101);
        Random rnd = new Random(9);
        for (int i = 0; i < 40; i++) move(rnd);
        int[][] hands = new int[4][];
        for (int p = 0; p < 4; p++) hands[p] = v.eng_getHandCards(p);
        int[] table = v.eng_getTableCards(), score = v.eng_getScoreData();
        List<int[]> history = new ArrayList<>();
        for (int i = 0; i < 40; i++) history.add(v.eng_getMoveFromHistory(i));
        // Seven rewinds move the position back to 33 while all 40 moves are kept, and jumping to
        // 40 must restore the recorded hands and table.
        for (int i = 0; i < 7; i++) v.eng_rewindSingleMove();
        assertEquals(33, v.eng_getCurrentMoveInHistory());
        assertEquals(40, v.eng_getTotalMovesInHistory());
        v.eng_jumpToGivenMove(40);
        for (int p = 0; p < 4; p++) assertArrayEquals(hands[p], v.eng_getHandCards(p));
        assertArrayEquals(table, v.eng_getTableCards());
        // A saved game is the seed and the moves: replayed onto a new game they give the same position.
        v.eng_initNewGame(123456, 1101);
        // Replaying the recorded moves onto the same seed and rules must reach the same scores and
        // hands.
        for (int[] m : history) assertTrue(v.eng_playUserMove(m));
        assertArrayEquals(score, v.eng_getScoreData());
        for (int p = 0; p < 4; p++) assertArrayEquals(hands[p], v.eng_getHandCards(p));

        // Every stage gets a legal move from the search at the weakest, a middle and the hint depth.
        for (int depth : new int[] {1, 5, 29}) {
            // At each depth, 30 moves are chosen by the search and played. The legal list read
            // before the search must be unchanged after it, and the chosen move must be legal.
            v.eng_initNewGame(depth, 2100);
            for (int i = 0; i < 30; i++) {
                List<int[]> before = moves();
                assertTrue(v.eng_generateAIMove_Start(depth, 0));
                while (!v.eng_generateAIMove_Continue()) { }
                int[] best = v.eng_getMoveData(-1);
                for (int k = 0; k < before.size(); k++) assertArrayEquals(before.get(k), v.eng_getMoveData(k));
                assertTrue(v.eng_isMoveLegal(best));
                assertTrue(v.eng_playUserMove(best));
            }
        }
        // A search cut off by a new game ends with no move.
        v.eng_generateAIMove_Start(29, 0);
        v.eng_initNewGame(1, 2100);
        while (!v.eng_generateAIMove_Continue()) { }
        assertEquals(-1, v.eng_getMoveData(-1)[0]);
    }
}
