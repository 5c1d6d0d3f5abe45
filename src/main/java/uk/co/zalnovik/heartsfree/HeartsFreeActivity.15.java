package uk.co.zalnovik.heartsfree;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Locale;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase {

    /**
     * Indexed by level. Entries 0 to 3 are the base thresholds for the success-rate bounds.
     */
    private static final int[] opponentCheckPerformanceUpperThreshold = { 20, 15, 12, 10 };
    /**
     * The position in this array is the character index used by mStatsPerCharacter_all,
     * mStatsAgainstCharacter, characterFaces and characterDisplayedDifficulties_small.
     */
    private static final int[] characterNames = { R.string.name1, R.string.name2, R.string.name3, R.string.name4, R.string.name5, R.string.name6, R.string.name7, R.string.name8, R.string.name9, R.string.name10, R.string.name11, R.string.name12, R.string.name13, R.string.name14, R.string.name15, R.string.name16, R.string.name17, R.string.name18 };

    // chosen stats screen state: 0 by level, 1 by character, 2 vs character, otherwise legacy
    private int mChosenStatsScreen;

    private boolean mViewStatsAsPercentage;
    private int mWhatSortOfPlayer;

    private final StatsForLevel[] mStatsPerLevel;
    private final StatsAgainstCharacter[] mStatsAgainstCharacter;
    private final StatsForCharacter[] mStatsPerCharacter_all;

    private int mAppState;

    /**
     * Tallies for games against one character. mPointsShareWeighted_Difference is divided by
     * mHands and then by 100 to get the per-hand advantage.
     */
    public static class StatsAgainstCharacter {
        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted_Difference;
        public long mPointsShareWeighted;
        public int mHands;
        StatsAgainstCharacter() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
            mPointsShareWeighted_Difference = 0;
            mPointsShareWeighted = 0;
            mHands = 0;
        }
    }

    public static class StatsForCharacter {
        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted;
        public int mHands;
        public int mHands_JoD;
        /**
         * Counts of finishes in 1st to 4th place, in that order, as shown in the header columns.
         */
        public int[] mPositions = new int[4];

        public int mMoons;
        public int mQoS;
        public int mJoD;

        StatsForCharacter() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
            mPointsShareWeighted = 0;
            mHands = 0;
            mHands_JoD = 0;
            mMoons = 0;
            mQoS = 0;
            mJoD = 0;
        }
    }

    public static class StatsForLevel {
        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted;
        public int mHands;
        public int mHands_JoD;
        public int[] mPositions = new int[4];

        public int mMoons;
        public int mQoS;
        public int mJoD;

        StatsForLevel() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
            mPointsShareWeighted = 0;
            mHands = 0;
            mHands_JoD = 0;
            mMoons = 0;
            mQoS = 0;
            mJoD = 0;
        }
    }

    @Override
    public int progress_GetSuccessRateLowerBounds(int level) {
        // Levels at or beyond the table length fall back to the index-0 threshold. A negative
        // level would still index the array, so level must not be negative.
        int threshold = opponentCheckPerformanceUpperThreshold[0];
        if (level < opponentCheckPerformanceUpperThreshold.length) {
            threshold = opponentCheckPerformanceUpperThreshold[level];
        }

        // mWhatSortOfPlayer * threshold is computed before the /3, using integer division. For
        // example, level 1 gives threshold 15; with mWhatSortOfPlayer 1 that is -(15 + 15/3) =
        // -20.
        return -(threshold + mWhatSortOfPlayer * threshold / 3);
    }

    @Override
    public int progress_GetSuccessRateUpperBounds(int level) {
        int threshold = opponentCheckPerformanceUpperThreshold[0];
        if (level < opponentCheckPerformanceUpperThreshold.length) {
            threshold = opponentCheckPerformanceUpperThreshold[level];
        }

        // This mirrors the lower bound. For example, level 1 with mWhatSortOfPlayer 1 gives 15 - 5
        // = 10, so a larger mWhatSortOfPlayer narrows the upper bound and widens the lower one.
        return (threshold - mWhatSortOfPlayer * threshold / 3);
    }

    @Override
    public float progress_GetSuccessVsOpponent(int level) {
        // level indexes mStatsAgainstCharacter directly and must be in range. With no hands
        // played, 0 is returned instead of dividing by zero.
        if (mStatsAgainstCharacter[level].mHands > 0) {
            // This is the negated per-hand advantage that the against-character screen displays.
            // For example, a difference of -500 over 5 hands gives -(-100/100) = 1.0.
            return -((float)mStatsAgainstCharacter[level].mPointsShareWeighted_Difference/mStatsAgainstCharacter[level].mHands/100.f);
        } else {
            return 0;
        }
    }

    public void refreshStatsScreen() {
        // The method does nothing unless the app is in state 9 and the stats layout is inflated.
        // radio_levels acts as the marker for that layout.
        if (mAppState != 9 || findViewById(R.id.radio_levels) == null) {
            return;
        }

        boolean legacy_stats_exist = legacyStatsExist();

        ((RadioButton) findViewById(R.id.radio_legacy)).setVisibility(legacy_stats_exist ? View.VISIBLE : View.GONE);
        // The title is shown only when there are no legacy stats, so it and the legacy radio
        // button are never visible together.
        findViewById(R.id.TitleHolder).setVisibility(legacyStatsExist() ? View.GONE : View.VISIBLE);

        ((CheckBox)findViewById(R.id.CheckBox_Percentages)).setVisibility(mChosenStatsScreen <= 1 ? View.VISIBLE : View.GONE);
        ((CheckBox)findViewById(R.id.CheckBox_Percentages)).setChecked(mViewStatsAsPercentage);
        ((TextView)findViewById(R.id.TextView_NewStats)).setVisibility(mChosenStatsScreen < 3 && legacy_stats_exist ? View.VISIBLE : View.GONE);

        // Values 0 to 2 pick a new stats screen. Any other value falls through to the legacy view,
        // so an out-of-range mChosenStatsScreen shows legacy stats.
        if (mChosenStatsScreen == 0) {
            ((RadioButton) findViewById(R.id.radio_levels)).setChecked(true);
            refreshStatsScreen_levels(false);
        } else if (mChosenStatsScreen == 1) {
            ((RadioButton) findViewById(R.id.radio_characters)).setChecked(true);
            refreshStatsScreen_characters();
        } else if (mChosenStatsScreen == 2) {
            ((RadioButton) findViewById(R.id.radio_against_characters)).setChecked(true);
            refreshStatsScreen_characters_against();
        } else {
            ((RadioButton) findViewById(R.id.radio_legacy)).setChecked(true);
            refreshStatsScreen_levels(true);
        }
    }

    public void refreshStatsScreen_characters() {
        TableLayout statsScreen1 = (TableLayout)findViewById(R.id.TableView);
        TableLayout statsScreen2 = (TableLayout)findViewById(R.id.TableView2);
        statsScreen1.removeAllViews();
        statsScreen2.removeAllViews();

        float scaleTextSize;

        // tag_large is tested before tag_xlarge, so a layout carrying both tags gets the 1.5
        // scale.
        if (findViewById(R.id.tag_large) != null){ scaleTextSize = 1.5f;
        } else if (findViewById(R.id.tag_xlarge) != null){ scaleTextSize = 2.0f;
        } else { scaleTextSize = 1.0f; }

        // "0.#" shows at most one decimal place and drops a trailing ".0", so 2.0 is shown as "2".
        DecimalFormat df = new DecimalFormat("0.#");
        df.setDecimalSeparatorAlwaysShown(false);

        // header rows
        String[] textsRow1 = new String[3];
        String[] textsRow2 = new String[10];
        textsRow1[0] = ""; textsRow1[1] = ""; textsRow1[2] = "";
        textsRow2[0] = getString(R.string.stats_played); textsRow2[1] = getString(R.string.stats_1st); textsRow2[2] = getString(R.string.stats_2nd); textsRow2[3] = getString(R.string.stats_3rd); textsRow2[4] = getString(R.string.stats_4th); textsRow2[5] = getString(R.string.stats_pts); textsRow2[6] = getString(R.string.stats_hands); textsRow2[7] = ""; textsRow2[8] = ""; textsRow2[9] = "";
        int[] widthsRow1 = new int[]{ 25, 25, 50 };
        int[] widthsRow2 = new int[]{ 60, 60, 60, 60, 60, 60, 60, 60, 60, 60 };
        int[] iconsResourcesRow1 = new int[]{ -1, -1, -1 };
        int[] iconsResourcesRow2 = new int[]{ -1, -1, -1, -1, -1, -1, -1, R.drawable.stats_moon, R.drawable.stats_qs, R.drawable.stats_jd };

        statsScreen1.addView(createStatsRow_FixedSizes(statsScreen1, iconsResourcesRow1, textsRow1, widthsRow1, 15, -1, 1.4f, -1, -1, scaleTextSize));
        statsScreen2.addView(createStatsRow_FixedSizes(statsScreen2, iconsResourcesRow2, textsRow2, widthsRow2, 15, -1, 1.4f, 5, -1, scaleTextSize));

        iconsResourcesRow2[7] = iconsResourcesRow2[8] = iconsResourcesRow2[9] = -1;

        // Must match the length of characterNames and of the per-character arrays that are indexed
        // by i.
        int numberCharacterRows = 18;
        // The extra slot 0 holds the player's row. It is marked with -1 in characters_sortedIndex
        // so that the shading loops can still find it after sorting.
        TableRow[] statsScreen_rows1 = new TableRow[numberCharacterRows + 1];
        TableRow[] statsScreen_rows2 = new TableRow[numberCharacterRows + 1];
        int[] characters_sortedIndex = new int[numberCharacterRows + 1];
        float[] sortCriteria = new float[numberCharacterRows + 1];

        int currentCharacterIndex = 1;
        characters_sortedIndex[0] = -1;
        textsRow1[0] = "-"; textsRow1[1] = "-"; textsRow1[2] = getString(R.string.player);
        textsRow2[0] = "-"; textsRow2[1] = "-"; textsRow2[2] = "-"; textsRow2[3] = "-"; textsRow2[4] = "-"; textsRow2[5] = "-"; textsRow2[6] = "-"; textsRow2[7] = "-"; textsRow2[8] = "-"; textsRow2[9] = "-";

        // player's totals over all levels
        int[] positionsGUI = new int[4];
        long pointsGUI = 0;
        int moonsGUI = 0, movesGUI = 0, played = 0, wins = 0, draws = 0, losses = 0, jodHandGUI = 0, qosGUI = 0, jodGUI = 0;
        // Only the first 15 entries of mStatsPerLevel are summed, so that array must hold at least
        // 15 entries.
        for (int character_iterator = 0; character_iterator < 15; ++character_iterator) {
            StatsForLevel sPerCharacter = mStatsPerLevel[character_iterator];
            wins += sPerCharacter.mWins;
            draws += sPerCharacter.mDraws;
            losses += sPerCharacter.mLosses;
            pointsGUI += sPerCharacter.mPointsShareWeighted;
            movesGUI += sPerCharacter.mHands;
            jodHandGUI += sPerCharacter.mHands_JoD;
            positionsGUI[0] += sPerCharacter.mPositions[0];
            positionsGUI[1] += sPerCharacter.mPositions[1];
            positionsGUI[2] += sPerCharacter.mPositions[2];
            positionsGUI[3] += sPerCharacter.mPositions[3];
            qosGUI += sPerCharacter.mQoS;
            jodGUI += sPerCharacter.mJoD;
            moonsGUI += sPerCharacter.mMoons;
        }

        played = wins + draws + losses;

        if (played > 0) {
            textsRow2[0] = String.valueOf(played);
        }

        // Rows with nothing played keep this value, so they sort below every row that has games.
        sortCriteria[0] = -9999999;
        if (played > 0) {
            // Integer division comes first, then the scale. For example, 3 wins, 1 draw and 8
            // played gives 400/8 = 50, so the score is 50000. The 0.001f is meant to lift the
            // player above a character with the same score, but at this magnitude a float step is
            // larger than 0.001, so the offset can be lost.
            sortCriteria[0] = (wins*100 + draws*100)/(played)*1000+0.001f;
            if (movesGUI > 0) {
                // pointsGUI / movesGUI is a long division, so the remainder is dropped before the
                // /100. For example, 1234 points over 10 hands gives 123, which subtracts 1.23.
                // Fewer points per hand ranks higher within the same win-plus-draw percentage.
                sortCriteria[0] -= pointsGUI / movesGUI / 100.0f;
            }
        }

        addStatsRowData(textsRow2, played, positionsGUI, pointsGUI, moonsGUI, qosGUI, jodGUI, movesGUI, jodHandGUI);

        iconsResourcesRow1[0] = R.drawable.face_00;
        iconsResourcesRow1[1] = -1;
        statsScreen_rows1[0] = createStatsRow_FixedSizes(statsScreen1, iconsResourcesRow1, textsRow1, widthsRow1, 15, -1, 1.4f, -1, -1, scaleTextSize);
        statsScreen_rows2[0] = createStatsRow_FixedSizes(statsScreen2, null, textsRow2, widthsRow2, 15, -1, 1.4f, 5, -1, scaleTextSize);

        // Characters are visited from index 17 down to 0, so before sorting the rows sit in
        // reverse index order. The bubble sort swaps only on strictly less, so characters with
        // equal criteria keep this order and a higher index appears first.
        for (int i = numberCharacterRows - 1; i >= 0; --i) {
            characters_sortedIndex[currentCharacterIndex] = i;

            textsRow1[0] = "-"; textsRow1[1] = "-"; textsRow1[2] = getString(characterNames[i]);
            textsRow2[0] = "-"; textsRow2[1] = "-"; textsRow2[2] = "-"; textsRow2[3] = "-"; textsRow2[4] = "-"; textsRow2[5] = "-"; textsRow2[6] = "-";  textsRow2[7] = "-"; textsRow2[8] = "-"; textsRow2[9] = "-";

            int[] positions = new int[4]; int wins2;

            StatsForCharacter source = mStatsPerCharacter_all[i];
            wins2 = source.mWins;
            played = source.mWins + source.mLosses;
            int draws2 = source.mDraws;
            int moons = source.mMoons;
            int qos = source.mQoS;
            int jod = source.mJoD;
            int handsGUI = source.mHands;
            int JoDGUI = source.mHands_JoD;
            long pointsGUI2 = source.mPointsShareWeighted;
            positions[0] = source.mPositions[0];
            positions[1] = source.mPositions[1];
            positions[2] = source.mPositions[2];
            played += source.mDraws;
            positions[3] = source.mPositions[3];

            sortCriteria[currentCharacterIndex] = -9999999;
            if (played > 0) {
                // This is the same win-plus-draw percentage score as the player's row, but without
                // the 0.001f offset.
                sortCriteria[currentCharacterIndex] = (wins2*100 + draws2*100)/(played)*1000;
                if (handsGUI > 0) {
                    sortCriteria[currentCharacterIndex] -= pointsGUI2 / handsGUI / 100.0f;
                }
            }

            if (played > 0) {
                textsRow2[0] = String.valueOf(played);
            }

            addStatsRowData(textsRow2, played, positions, pointsGUI2, moons, qos, jod, handsGUI, JoDGUI);

            iconsResourcesRow1[0] = characterFaces[i];
            iconsResourcesRow1[1] = characterDisplayedDifficulties_small[i];
            statsScreen_rows1[currentCharacterIndex] = createStatsRow_FixedSizes(statsScreen1, iconsResourcesRow1, textsRow1, widthsRow1, 15, -1, 1.4f, -1, -1, scaleTextSize);
            statsScreen_rows2[currentCharacterIndex] = createStatsRow_FixedSizes(statsScreen2, null, textsRow2, widthsRow2, 15, -1, 1.4f, 5, -1, scaleTextSize);

            ++currentCharacterIndex;
        }

        findViewById(R.id.StatsExtra).setVisibility(View.GONE);

        // bubble sort, highest criteria first
        boolean sorted = false;
        while (!sorted)
        {
            sorted = true;
            // The row arrays, sortCriteria and characters_sortedIndex are parallel and must always
            // be swapped together. The background loops below rely on characters_sortedIndex to
            // find the player's row after sorting.
            for (int l = 0; l < sortCriteria.length - 1; ++l) {
                if (sortCriteria[l] < sortCriteria[l + 1]) {
                    TableRow temp1 = statsScreen_rows1[l]; statsScreen_rows1[l] = statsScreen_rows1[l + 1]; statsScreen_rows1[l + 1] = temp1;
                    TableRow temp2 = statsScreen_rows2[l]; statsScreen_rows2[l] = statsScreen_rows2[l + 1]; statsScreen_rows2[l + 1] = temp2;
                    float temp = sortCriteria[l]; sortCriteria[l] = sortCriteria[l + 1]; sortCriteria[l + 1] = temp;
                    int temp3 = characters_sortedIndex[l]; characters_sortedIndex[l] = characters_sortedIndex[l + 1]; characters_sortedIndex[l + 1] = temp3;
                    sorted = false;
                }
            }
        }

        // add rows 1st table
        for (int i = 0; i < numberCharacterRows + 1; ++i) {
            statsScreen1.addView(statsScreen_rows1[i]);
        }

        // add rows 2nd table
        for (int i = 0; i < numberCharacterRows + 1; ++i) {
            statsScreen2.addView(statsScreen_rows2[i]);
        }

        // Child 0 is the header row, so table child i maps to sorted slot i - 1. The i % 2 check
        // alternates the shade from row to row.
        for (int i = 1; i < statsScreen1.getChildCount(); ++i) {
            TableRow row = (TableRow) statsScreen1.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); ++j) {
                View v = row.getChildAt(j);
                if (characters_sortedIndex[i - 1] != -1) {
                    v.setBackgroundColor(i % 2 == 0 ? 0x20000000 : 0x28000000);
                } else { // player's row
                    v.setBackgroundColor(i % 2 == 0 ? 0x30FFFF00 : 0x38FFFF00);
                }
            }
        }

        // set backgrounds now they're in the rows
        for (int i = 1; i < statsScreen2.getChildCount(); ++i) {
            TableRow row = (TableRow) statsScreen2.getChildAt(i);
            int actualChildPosition = 0;
            // actualChildPosition counts only cells whose class is not exactly View. Those plain
            // View children are skipped, so the column striping alternates over real cells only.
            for (int j = 0; j < row.getChildCount(); ++j) {
                View w = row.getChildAt(j);
                if (w.getClass() == View.class) {
                    continue;
                }
                if (characters_sortedIndex[i - 1] == -1) { // id=-1 means player
                    if (actualChildPosition % 2 == 0) {
                        w.setBackgroundColor(i % 2 == 0 ? 0x28FFFF00 : 0x20FFFF00);
                    } else {
                        w.setBackgroundColor(i % 2 == 0 ? 0x30FFFF00 : 0x38FFFF00);
                    }
                } else {
                    if (actualChildPosition % 2 == 0) {
                        w.setBackgroundColor(i % 2 == 0 ? 0x18000000 : 0x10000000);
                    } else {
                        w.setBackgroundColor(i % 2 == 0 ? 0x20000000 : 0x28000000);
                    }
                }
                ++actualChildPosition;
            }
        }
    }

    public void refreshStatsScreen_characters_against() {
        TableLayout statsScreen1 = (TableLayout)findViewById(R.id.TableView);
        TableLayout statsScreen2 = (TableLayout)findViewById(R.id.TableView2);
        statsScreen1.removeAllViews(); statsScreen2.removeAllViews();
        int widthsRow1[] = new int[]{ 25, 25, 60 };
        int widthsRow2[] = new int[]{ 70, 70, 70 };

        float scaleTextSize;

        if (findViewById(R.id.tag_large) != null){ scaleTextSize = 1.5f;
        } else if (findViewById(R.id.tag_xlarge) != null){ scaleTextSize = 2.0f;
        } else { scaleTextSize = 1.0f; }

        String textsRow1[] = new String[3];
        String textsRow2[] = new String[3];
        textsRow1[0] = ""; textsRow1[1] = ""; textsRow1[2] = "";
        textsRow2[0] = getString(R.string.stats_played); textsRow2[1] = getString(R.string.stats_beat); textsRow2[2] = getString(R.string.stats_pts_vs);
        int iconsResources[] = new int[]{ -1, -1, -1 };
        int iconsResourcesRow2[] = new int[]{ -1, -1, -1 };
        statsScreen1.addView(createStatsRow_FixedSizes(statsScreen1, iconsResources, textsRow1, widthsRow1, 15, -1, 1.4f, -1, -1, scaleTextSize));
        statsScreen2.addView(createStatsRow_FixedSizes(statsScreen2, iconsResourcesRow2, textsRow2, widthsRow2, 15, -1, 1.4f, -1, -1, scaleTextSize));
        int numberCharacterRows = 18;
        // There is no player row on this screen, so every slot holds a character index and none
        // holds -1.
        TableRow statsScreen_rows[] = new TableRow[numberCharacterRows];
        TableRow statsScreen_rows2[] = new TableRow[numberCharacterRows];
        int characters_sortedIndex[] = new int[numberCharacterRows];
        float sortCriteria[] = new float[numberCharacterRows];

        int currentCharacterIndex = 0;
        for (int i = numberCharacterRows - 1; i >= 0; --i) {
            characters_sortedIndex[currentCharacterIndex] = i;

            textsRow1[0] = "-"; textsRow1[1] = "-"; textsRow1[2] = getString(characterNames[i]);
            textsRow2[0] = "-"; textsRow2[1] = "-"; textsRow2[2] = "-";
            StatsAgainstCharacter source = mStatsAgainstCharacter[i];
            int w = source.mWins, l = source.mLosses, d = source.mDraws, p = w + l + d;
            sortCriteria[currentCharacterIndex] = -9999999;
            // This stays -1 when nothing has been played, which leaves the "-" placeholder in the
            // beat column.
            int perc_w = -1;
            if (p > 0) {
                // Unlike the per-character screen, draws do not count toward this percentage. For
                // example, 2 wins, 1 loss and 1 draw gives 2*100/4 = 50, so the score is 50000.
                perc_w = w * 100 / p;
                sortCriteria[currentCharacterIndex] = perc_w * 1000;
            }
            p = w + d + l;
            if (p > 0) {
                textsRow2[0] = String.valueOf(p);
            }
            if (perc_w >= 0) {
                textsRow2[1] = String.valueOf(perc_w)+"%";
            }

            source = mStatsAgainstCharacter[i];
            if (source.mHands > 0) {
                // For example, a difference of 300 over 2 hands gives 1.5. This is the negation of
                // what progress_GetSuccessVsOpponent returns for the same index.
                float advantage = (float) source.mPointsShareWeighted_Difference / source.mHands / 100.0f;
                // Locale.US keeps the decimal separator as a point whatever the device locale is.
                textsRow2[2] = String.valueOf(String.format(Locale.US, "%.1f", advantage) + "%");
                // The advantage is subtracted, so among equal win percentages a larger advantage
                // ranks lower.
                sortCriteria[currentCharacterIndex] -= advantage;
            }

            iconsResources[0] = characterFaces[i];
            iconsResources[1] = characterDisplayedDifficulties_small[i];
            statsScreen_rows[currentCharacterIndex] = createStatsRow_FixedSizes(statsScreen1, iconsResources, textsRow1, widthsRow1, 15, -1, 1.4f, -1, -1,scaleTextSize);
            statsScreen_rows2[currentCharacterIndex] = createStatsRow_FixedSizes(statsScreen2, iconsResourcesRow2, textsRow2, widthsRow2, 15, -1, 1.4f, -1, -1,scaleTextSize);

            ++currentCharacterIndex;
        }

        // bubble sort, highest criteria first
        boolean sorted = false;
        while (!sorted)
        {
            sorted = true;
            for (int l = 0; l < sortCriteria.length-1; ++l) {
                if (sortCriteria[l] < sortCriteria[l+1]) {
                    TableRow temp1 = statsScreen_rows[l]; statsScreen_rows[l] = statsScreen_rows[l+1]; statsScreen_rows[l+1] = temp1;
                    TableRow temp2 = statsScreen_rows2[l]; statsScreen_rows2[l] = statsScreen_rows2[l+1]; statsScreen_rows2[l+1] = temp2;
                    float temp = sortCriteria[l]; sortCriteria[l] = sortCriteria[l+1]; sortCriteria[l+1] = temp;
                    int temp3 = characters_sortedIndex[l]; characters_sortedIndex[l] = characters_sortedIndex[l+1]; characters_sortedIndex[l+1] = temp3;
                    sorted = false;
                }
            }
        }

        // add rows 1st table
        for (int i = 0; i < numberCharacterRows; ++i) {
            statsScreen1.addView(statsScreen_rows[i]);
        }

        // add rows 2nd table
        for (int i = 0; i < numberCharacterRows; ++i) {
            statsScreen2.addView(statsScreen_rows2[i]);
        }

        findViewById(R.id.StatsExtra).setVisibility(View.GONE);

        // set backgrounds now they're in the rows
        for (int i = 1; i < statsScreen1.getChildCount(); ++i)
        {
            TableRow row = (TableRow) statsScreen1.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); ++j)
            {
                View v = row.getChildAt(j);
                if (characters_sortedIndex[i-1] != -1) {
                    v.setBackgroundColor(i % 2 == 0 ? 0x20000000 : 0x28000000);
                } else { // player's row
                    v.setBackgroundColor(i % 2 == 0 ? 0x30FFFF00 : 0x38FFFF00);
                }
            }
        }
        // set backgrounds now they're in the rows
        for (int i = 1; i < statsScreen2.getChildCount(); ++i)
        {
            TableRow row = (TableRow) statsScreen2.getChildAt(i);
            int actualChildPosition = 0;
            for (int j = 0; j < row.getChildCount(); ++j) {
                View w = row.getChildAt(j);
                if (w.getClass() == View.class) {
                    continue;
                }
                if (characters_sortedIndex[i - 1] == -1) { // id=-1 means player
                    if (actualChildPosition % 2 == 0) {
                        w.setBackgroundColor(i % 2 == 0 ? 0x28FFFF00 : 0x20FFFF00);
                    } else {
                        w.setBackgroundColor(i % 2 == 0 ? 0x30FFFF00 : 0x38FFFF00);
                    }
                } else {
                    if (actualChildPosition % 2 == 0) {
                        w.setBackgroundColor(i % 2 == 0 ? 0x18000000 : 0x10000000);
                    } else {
                        w.setBackgroundColor(i % 2 == 0 ? 0x20000000 : 0x28000000);
                    }
                }
                ++actualChildPosition;
            }
        }
    }
}
