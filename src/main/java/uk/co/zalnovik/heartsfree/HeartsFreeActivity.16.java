package uk.co.zalnovik.heartsfree;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase
{
    private int mAppState;
    private final int[] mPlayerSelection;
    private final StatsForLevel[] mStatsPerLevel;
    private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
    private boolean mViewStatsAsPercentage;
    private HeartsGridView mHeartsView;
    private int mWhatSortOfPlayer;
    private int mChosenStatsScreen;
    private boolean mStatsOldFormat_DontAsk;
    private boolean mShowScoringCardPopups;
    private boolean mShowEndOfHandPopups;
    private boolean mOrderScoreTable;
    private boolean mNewUserAt2pt0;
    private boolean mDontShowOpponentSuggestions;
    private int mPopupOptionsCounter;
    private int mMatchCount;
    private int mRoundsLogged;
    private long mMatchTime;
    private long mRoundTime;
    private int mMatchUndoUses;
    private int mRoundUndoUses;
    private int mMatchHintUses;
    private int mRoundHintUses;

    private boolean mWelcome1Done;
    private boolean mWelcome2Done;
    private boolean mWelcome3Done;
    private boolean mWelcome4Done;
    private boolean mSpadesPromoDone;
    private boolean mHideStatusBar;
    private boolean mScreenTransitions;
    private boolean mFastAnimation;
    private boolean mAutoPlayLastCard;
    private boolean mShowPassedCardsRaised;
    private boolean mTapToPlay;
    private boolean mTapToClearTrick;
    private boolean mShowFaces;
    private boolean mAnimateFaces;
    private boolean mShowThinking;
    private boolean mShowSpeedUp;
    private boolean mLastIntroSoundChoice;
    private int mPieceSelection;
    private boolean mSettingsVisited;
    private boolean mChangedBackground;
    private int mBackgroundSelection;
    private int mVersionDialogDoneUpTo;
    private int mPlayTo;

    private int mHumanPlayers;

    private int mPassOption;
    private int mJackOption;
    private int mSFTMAltOption;
    private SoundManager mSoundManager;
    private boolean mShowLegalMoves;
    private int mRunCount;
    private int mRatingMessageCounter;

    /**
     * Holds only win, draw and loss counts. These are added into the Hearts totals beside
     * StatsForLevel.
     */
    public static class StatsForLevel_Legacy
    {
        public int mWins = 0;
        public int mDraws = 0;
        public int mLosses = 0;

        StatsForLevel_Legacy()
        {
        }
    }

    /**
     * Per-level record. mPositions holds one counter for each of the four finishing places.
     */
    public static class StatsForLevel
    {
        public int mWins = 0;
        public int mDraws = 0;
        public int mLosses = 0;
        public long mPointsShareWeighted = 0;
        public int mHands = 0;
        public int mHands_JoD = 0;
        public int[] mPositions = new int[4];
        public int mMoons = 0;
        public int mQoS = 0;
        public int mJoD = 0;

        StatsForLevel()
        {
        }
    }

    public void refreshStatsScreen_levels(boolean hearts)
    {
        TableLayout layout1 = (TableLayout) findViewById(R.id.TableView);
        layout1.removeAllViews();
        TableLayout layout2 = (TableLayout) findViewById(R.id.TableView2);
        layout2.removeAllViews();

        DecimalFormat df1 = new DecimalFormat("0.#");
        df1.setDecimalSeparatorAlwaysShown(false);

        float headerSizeMod = 1.0f;
        // Scales the header text up when the loaded layout carries a large or xlarge tag view.
        if (findViewById(R.id.tag_large) != null)
            headerSizeMod = 1.5f;
        else if (findViewById(R.id.tag_xlarge) != null)
            headerSizeMod = 2.0f;

        String[] sampleRow1 = hearts ? new String[]{getString(R.string.stats_w), getString(R.string.stats_d), getString(R.string.stats_l), getString(R.string.stats_win_pct)} :
                new String[]{getString(R.string.stats_played), getString(R.string.stats_1st), getString(R.string.stats_2nd), getString(R.string.stats_3rd), getString(R.string.stats_4th), getString(R.string.stats_pts), getString(R.string.stats_hands), "", "", ""};
        String[] sampleRow2 = {getString(R.string.stats_level)};
        // The number of widths must match the number of entries in sampleRow1 for each mode.
        int[] sampleWidths1 = hearts ? new int[]{67, 67, 67, 67} : new int[]{60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
        int[] sampleWidths2 = {50};
        final int mColorTheme;
        int[] smids = hearts ? new int[]{-1, -1, -1, -1} : new int[]{-1, -1, -1, -1, -1, -1, -1, R.drawable.stats_moon, R.drawable.stats_qs, R.drawable.stats_jd};
        // The level column (layout1) and the data columns (layout2) are separate tables filled in
        // step, so row i of one lines up with row i of the other. Child 0 of each is this header
        // row.
        layout1.addView(createStatsRow_FixedSizes(layout1, null, sampleRow2, sampleWidths2, 15.0f, -1, 1.4f, -1, -1, headerSizeMod));
        layout2.addView(createStatsRow_FixedSizes(layout2, smids, sampleRow1, sampleWidths1, 15.0f, -1, 1.4f, 5, -1, headerSizeMod));

        if (!hearts)
            smids[7] = smids[8] = smids[9] = -1;

        int totalw = 0;
        int totall = 0;
        int totald = 0;

        int CAlimit = 10;
        // Walks indexes 14 down to 2 and labels each row i+1, so levels 15 to 3 are listed highest
        // first. Both stats arrays need at least 15 entries, and indexes 0 and 1 are never shown.
        for (int i = 14; i >= 2; i--)
        {
            sampleRow2[0] = String.valueOf(i + 1);
            // The row arrays are reused on every pass, so each cell is reset to "-" before it is
            // filled.
            sampleRow1[0] = "-";
            sampleRow1[1] = "-";
            sampleRow1[2] = "-";
            sampleRow1[3] = "-";

            if (hearts)
            {
                getDifficultyOfGame();
                // The Hearts table merges current and legacy counts for the same level.
                int w = mStatsPerLevel[i].mWins + mStatsPerLevel_legacy[i].mWins;
                int d = mStatsPerLevel[i].mDraws + mStatsPerLevel_legacy[i].mDraws;
                int l = mStatsPerLevel[i].mLosses + mStatsPerLevel_legacy[i].mLosses;
                int tot = w + d + l;

                totalw += w;
                totall += l;
                totald += d;

                if (tot > 0)
                    CAlimit += i * i * 5 * (w * 2 + d) / (w * 2 + d + l * 2);

                // Draws count as half a win, so 3 wins, 2 draws and 5 losses give (300+100)/10 =
                // 40%. A value of -1 marks a level with no games, and its cell keeps "-".
                int u = (tot > 0) ? (100 * w + 50 * d) / tot : -1;

                if (w > 0)
                    sampleRow1[0] = String.valueOf(w);

                if (d > 0)
                    sampleRow1[1] = String.valueOf(d);

                if (l > 0)
                    sampleRow1[2] = String.valueOf(l);

                if (u >= 0)
                    sampleRow1[3] = String.valueOf(u) + "%";
                layout1.addView(createStatsRow_FixedSizes(layout1, null, sampleRow2, sampleWidths2, 15.0f, -1, 1.4f, -1, -1, headerSizeMod));
                layout2.addView(createStatsRow_FixedSizes(layout2, null, sampleRow1, sampleWidths1, 15.0f, -1, 1.4f, -1, -1, headerSizeMod));
            } else
            {
                sampleRow1[0] = "-";
                sampleRow1[1] = "-";
                sampleRow1[2] = "-";
                sampleRow1[3] = "-";
                sampleRow1[4] = "-";
                sampleRow1[5] = "-";
                sampleRow1[6] = "-";
                sampleRow1[7] = "-";
                sampleRow1[8] = "-";
                sampleRow1[9] = "-";
                int w = mStatsPerLevel[i].mWins;
                int l = mStatsPerLevel[i].mLosses;
                int d = mStatsPerLevel[i].mDraws;
                int tot = w + l + d;

                totalw += w;
                totall += l;
                totald += d;

                if (tot > 0)
                    CAlimit += i * i * 5 * (w * 2 + d) / (w * 2 + d + l * 2);

                int mn = mStatsPerLevel[i].mMoons;
                int qs = mStatsPerLevel[i].mQoS;
                int jd = mStatsPerLevel[i].mJoD;
                int han = mStatsPerLevel[i].mHands;
                int jdhan = mStatsPerLevel[i].mHands_JoD;
                long pwt = mStatsPerLevel[i].mPointsShareWeighted;
                int[] idd = new int[4];
                idd[0] = mStatsPerLevel[i].mPositions[0];
                idd[1] = mStatsPerLevel[i].mPositions[1];
                idd[2] = mStatsPerLevel[i].mPositions[2];
                idd[3] = mStatsPerLevel[i].mPositions[3];

                if (tot > 0)
                    sampleRow1[0] = String.valueOf(tot);

                addStatsRowData(sampleRow1, tot, idd, pwt, mn, qs, jd, han, jdhan);
                layout1.addView(createStatsRow_FixedSizes(layout1, null, sampleRow2, sampleWidths2, 15.0f, -1, 1.4f, -1, -1, headerSizeMod));
                layout2.addView(createStatsRow_FixedSizes(layout2, null, sampleRow1, sampleWidths1, 15.0f, -1, 1.4f, 5, -1, headerSizeMod));
            }
        }

        View vt = findViewById(R.id.StatsExtra);
        vt.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.Rating)).setText(String.format("%s ?", getString(R.string.your_rating)));
        ((TextView) findViewById(R.id.OverallPCT)).setText(String.format("%s  - ", getString(R.string.win_rate)));

        // Without any games, this guards the division by zero and leaves the "?" rating and "-"
        // win rate set just above.
        if (totalw + totald + totall > 0)
        {
            // Here draws count fully, so 3 wins, 2 draws and 5 losses give 50%. The result is
            // truncated by integer division.
            int u = (100 * totalw + 100 * totald) / (totalw + totald + totall);
            ((TextView) findViewById(R.id.Rating)).setText(String.format("%s %s", getString(R.string.your_rating), String.valueOf(CAlimit)));
            ((TextView) findViewById(R.id.OverallPCT)).setText(String.format("%s %s%%", getString(R.string.win_rate), String.valueOf(u)));
        }

        // Alternate row shading
        mColorTheme = 2;
        // Starts at 1 so the header row keeps its own look.
        for (int i = 1; i < layout1.getChildCount(); i++)
        {
            TableRow tr = (TableRow) layout1.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); j++)
            {
                tr.getChildAt(j).setBackgroundColor((i % mColorTheme == 0) ? 0x20000000 : 0x28000000);
            }
        }

        // Alternate row and column shading, skipping plain spacer views
        for (int i = 1; i < layout2.getChildCount(); i++)
        {
            TableRow tr2 = (TableRow) layout2.getChildAt(i);
            int j2 = 0;
            for (int j = 0; j < tr2.getChildCount(); j++)
            {
                View neew = tr2.getChildAt(j);
                // Matches the exact class, so only real cells are shaded and counted. Plain View
                // spacers are skipped so they do not shift the alternating column pattern.
                if (neew.getClass() != View.class)
                {
                    if ((j2 % mColorTheme) == 0)
                    {
                        neew.setBackgroundColor((i % mColorTheme == 0) ? 0x18000000 : 0x10000000);
                    } else
                    {
                        neew.setBackgroundColor((i % mColorTheme == 0) ? 0x20000000 : 0x28000000);
                    }
                    j2++;
                }
            }
        }
    }

    @Override
    public void responseToRestoreOldStats(boolean sync)
    {
        // With sync set, stats are reloaded from file and written back. Without it, the stats in
        // memory overwrite the file.
        if (sync)
        {
            restoreEverything(true);
            saveEverything(true);
        } else
            saveEverything(true);
    }

    /**
     * A missing stats file is ignored and the stats in memory are kept. Passing swap=true never
     * touches the saved match.
     */
    public boolean restoreEverything(boolean swap)
    {
        try
        {
            FileInputStream input = openFileInput("hearts-saverecords.save");
            loadStatsFromStream(input, false);
        } catch (FileNotFoundException ffne)
        {
        }

        // Only state 7 with a live game view reloads the saved match.
        if (mAppState == 7 && mHeartsView != null && !swap)
        {
            try
            {
                FileInputStream input = openFileInput("hearts-savegame.save");
                if (!mHeartsView.RestoreSavedGame(input))
                {
                    // The corrupt file is deleted so the same load error is not hit again. A
                    // missing file returns false with no dialog.
                    deleteFile("hearts-savegame.save");
                    showErrorDialog("Error loading match - corrupt file", "1");
                    return false;
                }
            } catch (FileNotFoundException ffne)
            {
                return false;
            }
        }
        return true;
    }

    public boolean saveEverything(boolean final_save)
    {
        // Preferences are written before the stats file and the match. A failure to open the stats
        // file is ignored.
        saveLocalVals();

        try
        {
            FileOutputStream input = openFileOutput("hearts-saverecords.save", 0);
            saveStatsToStream(input);
        } catch (FileNotFoundException ffne)
        {
        }

        // A final save skips the match file and always reports success.
        if (!final_save)
        {
            return this.saveMatch();
        }

        return true;
    }

    public void saveLocalVals()
    {
        // Keys must stay as they are. Renaming one leaves the value stored under the old key
        // unread.
        SharedPreferences settings = getSharedPreferences("hearts-prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("statusBar", mHideStatusBar);
        editor.putBoolean("screenTransitions", mScreenTransitions);
        editor.putBoolean("tapToPlay", mTapToPlay);
        editor.putBoolean("tapToClearTrick", mTapToClearTrick);
        editor.putBoolean("fastAnimation", mFastAnimation);
        editor.putBoolean("showThinking", mShowThinking);
        editor.putBoolean("sfx", mSoundManager.mSfxOn);
        editor.putBoolean("lastSoundChoice", mLastIntroSoundChoice);
        editor.putBoolean("mAutoPlayLastCard", mAutoPlayLastCard);
        editor.putBoolean("mShowPassedCardsRaised", mShowPassedCardsRaised);
        editor.putInt("pieceSelection", mPieceSelection);
        editor.putInt("backgroundSelection", mBackgroundSelection);
        editor.putBoolean("mShowSpeedUp", mShowSpeedUp);
        editor.putInt("player1", mPlayerSelection[0]);
        editor.putInt("player2", mPlayerSelection[1]);
        editor.putInt("player3", mPlayerSelection[2]);
        editor.putInt("player4", mPlayerSelection[3]);
        editor.putInt("humanPlayers", mHumanPlayers);
        editor.putInt("runCount", mRunCount);
        editor.putInt("ratingCounter", mRatingMessageCounter);
        editor.putInt("passOption", mPassOption);
        editor.putInt("jackOption", mJackOption);
        editor.putInt("mSFTMAltOption", mSFTMAltOption);
        editor.putInt("playTo", mPlayTo);
        editor.putBoolean("welcome1", mWelcome1Done);
        editor.putBoolean("welcome2", mWelcome2Done);
        editor.putBoolean("welcome3", mWelcome3Done);
        editor.putBoolean("welcome4", mWelcome4Done);
        editor.putBoolean("promo1", mSpadesPromoDone);
        editor.putBoolean("showFaces", mShowFaces);
        editor.putBoolean("animateFaces", mAnimateFaces);
        editor.putBoolean("showLegalMoves", mShowLegalMoves);
        editor.putBoolean("settingsVisited", mSettingsVisited);
        editor.putBoolean("changedBackground2", mChangedBackground);
        editor.putInt("versionDialog", mVersionDialogDoneUpTo);
        editor.putInt("mWhatSortOfPlayer", mWhatSortOfPlayer);
        editor.putBoolean("mViewStatsAsPercentage", mViewStatsAsPercentage);
        editor.putInt("mChosenStatsScreen", mChosenStatsScreen);
        editor.putBoolean("mStatsOldFormat_DontAsk", mStatsOldFormat_DontAsk);
        editor.putBoolean("mShowScoringCardPopups", mShowScoringCardPopups);
        editor.putBoolean("mShowEndOfHandPopups", mShowEndOfHandPopups);
        editor.putBoolean("mOrderScoreTable", mOrderScoreTable);
        editor.putBoolean("mNewUserAt2pt0", mNewUserAt2pt0);
        editor.putBoolean("mDontShowOpponentSuggestions", mDontShowOpponentSuggestions);
        editor.putInt("mPopupOptionsCounter", mPopupOptionsCounter);
        editor.putInt("mMatchCount", mMatchCount);
        editor.putInt("mRoundsLogged", mRoundsLogged);
        editor.putLong("mMatchTime", mMatchTime);
        editor.putLong("mRoundTime", mRoundTime);
        editor.putInt("mMatchUndoUses", mMatchUndoUses);
        editor.putInt("mRoundUndoUses", mRoundUndoUses);
        editor.putInt("mMatchHintUses", mMatchHintUses);
        editor.putInt("mRoundHintUses", mRoundHintUses);

        if (mCustomBackgroundPath != null)
            editor.putString("customBackground", mCustomBackgroundPath.toString());
        else
            editor.putString("customBackground", null);

        saveSettings_Base(editor);
        // apply() writes asynchronously, so the values may not be on disk when this returns.
        editor.apply();
    }

    public boolean saveMatch()
    {
        // Outside state 7, with no view, or when the game cannot be saved now, there is nothing to
        // write and the result counts as success. False comes only from a failed open or a failed
        // SaveCurrentGame.
        if (mAppState == 7)
        {
            if (mHeartsView == null)
                return true;

            if (!mHeartsView.IsGameSavableNow())
                return true;

            try
            {
                // Mode 0 replaces any earlier saved match.
                FileOutputStream input = openFileOutput("hearts-savegame.save", 0);
                if (mHeartsView.SaveCurrentGame(input))
                    return true;
            } catch (FileNotFoundException ffne)
            {
            }
            return false;
        }
        return true;
    }
}
