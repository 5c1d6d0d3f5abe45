package uk.co.zalnovik.heartsfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.SfxContainer;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class HeartsFreeActivity extends AIFBase {

    // Preferences
    private boolean	mHideStatusBar;
    private boolean	mScreenTransitions;
    private boolean	mTapToPlay;
    private boolean	mTapToClearTrick;
    private boolean mFastAnimation;
    private boolean mShowThinking;

    public boolean	mActionBarAlwaysShown;

    private boolean mLastIntroSoundChoice;

    private boolean mShowFaces;
    private boolean mAnimateFaces;
    private boolean mShowLegalMoves;
    private boolean mSettingsVisited;
    private boolean mChangedBackground;
    private int     mVersionDialogDoneUpTo;

    private int mPassOption;
    private int mJackOption;
    private int mSFTMAltOption;
    private int mPlayTo;

    private int		mHumanPlayers;
    private int		mRunCount;

    private boolean	mWelcome1Done;
    private boolean	mWelcome2Done;
    private boolean	mWelcome3Done;
    private boolean	mWelcome4Done;
    private boolean	mSpadesPromoDone;

    private boolean mShowSpeedUp;
    private boolean mAutoPlayLastCard;
    private boolean mShowPassedCardsRaised;

    private SoundManager    mSoundManager;
    private Interpolator    mInterp_in;
    private Interpolator    mInterp_out;

    private int mPieceSelection;
    private int mBackgroundSelection;
    private final int[] mPlayerSelection;

    private int mRatingMessageCounter;
    private int		mWhatSortOfPlayer;
    private boolean mViewStatsAsPercentage;
    private int		mChosenStatsScreen;
    private boolean	mStatsOldFormat_DontAsk;
    private boolean	mShowScoringCardPopups;
    private boolean	mShowEndOfHandPopups;
    private boolean	mOrderScoreTable;
    private boolean	mNewUserAt2pt0;
    private boolean	mDontShowOpponentSuggestions;

    private int     mPopupOptionsCounter;
    private int     mMatchCount;
    private int     mRoundsLogged;

    /**
     * Match and round times are totals in milliseconds.
     */
    private long     mMatchTime;
    private long     mRoundTime;
    private int      mMatchUndoUses;
    private int      mRoundUndoUses;
    private int      mMatchHintUses;
    private int      mRoundHintUses;

    private long     mMatchTime_CountFrom;
    private long     mRoundTime_CountFrom;

    /**
     * Per-level totals. One instance is made for each of the 15 levels, and another holds the
     * current session.
     */
    public static class StatsForLevel
    {
        StatsForLevel()
        { }
        public int mWins = 0;
        public int mDraws = 0;
        public int mLosses = 0;
        public long mPointsShareWeighted = 0;
        public int mHands = 0;
        public int mHands_JoD = 0;
        /**
         * There are four entries, one for each of the four seats.
         */
        public int[] mPositions = new int[4];
        public int mMoons = 0;
        public int mQoS = 0;
        public int mJoD = 0;
    }

    /**
     * The legacy records keep only wins, draws and losses.
     */
    public static class StatsForLevel_Legacy
    {
        StatsForLevel_Legacy()
        { }
        public int mWins = 0;
        public int mDraws = 0;
        public int mLosses = 0;
    }

    public static class StatsForCharacter
    {
        StatsForCharacter()
        { }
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
    }

    /**
     * Results against each of the 18 characters. This also tracks the weighted points-share
     * difference alongside the raw share.
     */
    public static class StatsAgainstCharacter
    {
        StatsAgainstCharacter()
        { }
        public int mWins = 0;
        public int mDraws = 0;
        public int mLosses = 0;
        public long mPointsShareWeighted_Difference = 0;
        public long mPointsShareWeighted = 0;
        public int mHands = 0;
    }

    private final StatsForLevel[] mStatsPerLevel;
    private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
    private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;
    private StatsForLevel mUserStats_session;
    private final StatsForCharacter[] mStatsPerCharacter_all;
    private final StatsForCharacter[] mStatsPerCharacter_session;
    private final StatsAgainstCharacter[] mStatsAgainstCharacter;

    private HeartsGridView	mHeartsView;
    private Typeface		mAppFont;
    private int             mAppState;
    private int             mOtherCardGamesInstalled;
    private boolean			mIsPaused;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.mActivityContext = this;

        setTheme(R.style.ParchmentTheme_Holo);

        // In edge-to-edge mode the content draws behind transparent system bars. The bars start
        // hidden and reappear briefly on a swipe.
        if (edgeToEdgeEnabled()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);

            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            windowInsetsController.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // Window insets and bar colours are set up before super.onCreate, so they are already in
        // place when AIFBase's own setup runs.
        super.onCreate(savedInstanceState);

        // When the version is below 7, both interpolators stay null.
        if (HelperAPIs.getAndroidVersion() >= 7) {
            mInterp_in = AnimationUtils.loadInterpolator(this, R.anim.interp_in);
            mInterp_out = AnimationUtils.loadInterpolator(this, R.anim.interp_out);
        }

        // From Android R onwards the window bounds are used. Older versions read the display
        // metrics. Both give sizes in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = this.getWindowManager().getCurrentWindowMetrics().getBounds();
            this.mScreenSize[0] = bounds.width();
            this.mScreenSize[1] = bounds.height();
        }
        else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            this.mScreenSize[0] = displaymetrics.widthPixels;
            this.mScreenSize[1] = displaymetrics.heightPixels;
        }

        this.mDensityScale = getResources().getDisplayMetrics().density;

        this.mConfigScreenSize = HelperAPIs.getConfigScreenSize(this.mActivityContext);

        int height = this.mScreenSize[1];

        // Pixels divided by dpi gives physical inches. For example, 1080 px at 400 dpi is 2.7 in,
        // and a 2.7 by 4.8 in screen has a diagonal of about 5.5 in.
        float realWidth = this.mScreenSize[0] / getResources().getDisplayMetrics().xdpi;
        float realHeight = this.mScreenSize[1] / getResources().getDisplayMetrics().ydpi;
        double screenDiagonal = Math.sqrt(realWidth * realWidth + realHeight * realHeight);

        checkCardGamesInstalled();


        // region MEDIA
        mSoundManager = new SoundManager();
        // Try load sfx
        SfxContainer pak = null;

        try {
            pak = new SfxContainer(this);
        } catch (IOException e) {
            mSoundManager.mSfxOn = false;
        }

        // Feed that into SoundManager
        // NOTE: If it's not found then sfx will be off
        final String[] sfxfiles = {"select.ogg", "piecedrop.ogg", "piecedrop2.ogg", "piecedrop3.ogg", "move.ogg", "win.ogg", "heartsbroken.ogg", "queenofspades.ogg"};
        // Sound ids are positions in sfxfiles, so playSound(0) plays "select.ogg". Reordering the
        // array changes which sound each playSound index plays.
        if (pak != null) {
            mSoundManager.initSounds(this, sfxfiles.length);

            for (int i = 0; i < sfxfiles.length; i++) {
                try {
                    byte[] data = pak.getSound(sfxfiles[i]);
                    // A null result is turned into an IOException so that it takes the same
                    // failure path as a read error.
                    if (data == null) {
                        throw new IOException("Missing sound in pak: " + sfxfiles[i]);
                    }
                    mSoundManager.addSoundFromPak(i, sfxfiles[i], data);
                } catch (IOException e) {
                    Log.e("AIFACTORYLOG", "initSounds failure, sound couldn't be added", e);
                    mSoundManager.mSfxOn = false;
                    // On the first failure, sound effects are switched off and the remaining files
                    // are not loaded.
                    break;
                }
            }
        }

        // endregion

        // region STATS
        for (int i = 0; i < 15; i++) {
            this.mStatsPerLevel[i] = new StatsForLevel();
            this.mStatsPerLevel_legacy[i] = new StatsForLevel_Legacy();
        }
        this.mUserStats_session = new StatsForLevel();

        // Eighteen character slots are filled here, so each per-character array must hold at least
        // 18 entries.
        for (int i = 0; i < 18; i++) {
            this.mStatsPerCharacter_all[i] = new StatsForCharacter();
            this.mStatsPerCharacter_session[i] = new StatsForCharacter();
            this.mStatsPerCharacter_legacy[i] = new StatsForLevel_Legacy();
        }

        for (int i = 0; i < 18; i++) {
            this.mStatsAgainstCharacter[i] = new StatsAgainstCharacter();
        }

        // endregion

        // region SETTINGS
        SharedPreferences prefs = getSharedPreferences("hearts-prefs", Context.MODE_PRIVATE);
        // If no value is stored, the status bar is hidden on screens smaller than the large layout
        // size.
        this.mHideStatusBar = prefs.getBoolean("statusBar", mConfigScreenSize < Configuration.SCREENLAYOUT_SIZE_LARGE);
        this.mScreenTransitions = prefs.getBoolean("screenTransitions", true);
        this.mTapToPlay = prefs.getBoolean("tapToPlay", true);
        this.mTapToClearTrick = prefs.getBoolean("tapToClearTrick", true);
        this.mFastAnimation = prefs.getBoolean("fastAnimation", true);
        this.mShowThinking = prefs.getBoolean("showThinking", true);
        // This overwrites the mSfxOn value set by the sound loading above.
        this.mSoundManager.mSfxOn = prefs.getBoolean("sfx", true);
        this.mLastIntroSoundChoice = prefs.getBoolean("lastSoundChoice", true);
        this.mPieceSelection = prefs.getInt("pieceSelection", 0);
        this.mBackgroundSelection = prefs.getInt("backgroundSelection", 9);
        this.mPlayerSelection[0] = prefs.getInt("player1", 0);
        this.mPlayerSelection[1] = prefs.getInt("player2", 4);
        this.mPlayerSelection[2] = prefs.getInt("player3", 8);
        this.mPlayerSelection[3] = prefs.getInt("player4", 10);
        this.mHumanPlayers = prefs.getInt("humanPlayers", 1);
        // A missing runCount defaults to -2, and it is incremented further down. A first launch
        // therefore runs with -1, which is what AfterOnCreate tests. If the value was saved, the
        // next launch runs with 0.
        this.mRunCount = prefs.getInt("runCount", -2);
        this.mRatingMessageCounter = prefs.getInt("ratingCounter", 0);
        this.mPassOption = prefs.getInt("passOption", 1);
        this.mJackOption = prefs.getInt("jackOption", 0);
        this.mSFTMAltOption = prefs.getInt("mSFTMAltOption", 1);
        this.mPlayTo = prefs.getInt("playTo", 0);
        // The first welcome counts as done for anyone whose stored runCount is not the first-run
        // default of -2. Legal-move hints, speed-up and the 2.0 new-user flag below are on by
        // default only for that first run.
        this.mWelcome1Done = prefs.getBoolean("welcome1", this.mRunCount != -2);
        this.mWelcome2Done = prefs.getBoolean("welcome2", false);
        this.mWelcome3Done = prefs.getBoolean("welcome3", false);
        this.mWelcome4Done = prefs.getBoolean("welcome4", false);
        this.mSpadesPromoDone = prefs.getBoolean("promo1", false);
        this.mShowFaces = prefs.getBoolean("showFaces", true);
        this.mAnimateFaces = prefs.getBoolean("animateFaces", true);
        this.mShowLegalMoves = prefs.getBoolean("showLegalMoves", this.mRunCount == -2);
        this.mSettingsVisited = prefs.getBoolean("settingsVisited", false);
        this.mChangedBackground = prefs.getBoolean("changedBackground2", false);
        this.mVersionDialogDoneUpTo = prefs.getInt("versionDialog", 0);

        this.mShowSpeedUp = prefs.getBoolean("mShowSpeedUp", this.mRunCount == -2);
        this.mAutoPlayLastCard = prefs.getBoolean("mAutoPlayLastCard", false);
        this.mShowPassedCardsRaised = prefs.getBoolean("mShowPassedCardsRaised", true);

        this.mWhatSortOfPlayer = prefs.getInt("mWhatSortOfPlayer", 0);
        this.mViewStatsAsPercentage = prefs.getBoolean("mViewStatsAsPercentage", false);
        this.mChosenStatsScreen = prefs.getInt("mChosenStatsScreen", 1);
        this.mStatsOldFormat_DontAsk = prefs.getBoolean("mStatsOldFormat_DontAsk", false);
        this.mShowScoringCardPopups = prefs.getBoolean("mShowScoringCardPopups", true);
        this.mShowEndOfHandPopups = prefs.getBoolean("mShowEndOfHandPopups", true);
        this.mOrderScoreTable = prefs.getBoolean("mOrderScoreTable", true);
        this.mNewUserAt2pt0 = prefs.getBoolean("mNewUserAt2pt0", this.mRunCount == -2);
        this.mDontShowOpponentSuggestions = prefs.getBoolean("mDontShowOpponentSuggestions", false);
        this.mPopupOptionsCounter =  prefs.getInt("mPopupOptionsCounter", 0);
        this.mMatchCount = prefs.getInt("mMatchCount", 0);
        this.mRoundsLogged = prefs.getInt("mRoundsLogged", 0);
        this.mMatchTime = prefs.getLong("mMatchTime", 0);
        this.mRoundTime = prefs.getLong("mRoundTime", 0);
        this.mMatchUndoUses = prefs.getInt("mMatchUndoUses", 0);
        this.mRoundUndoUses = prefs.getInt("mRoundUndoUses", 0);
        this.mMatchHintUses = prefs.getInt("mMatchHintUses", 0);
        this.mRoundHintUses = prefs.getInt("mRoundHintUses", 0);

        loadSettings_Base(prefs);

        try {
            // The path is cleared first, so an unparsable stored string leaves it null rather than
            // holding a stale value.
            this.mCustomBackgroundPath = null;
            String bkgp = prefs.getString("customBackground", null);
            if (bkgp != null)
                this.mCustomBackgroundPath = Uri.parse(bkgp);
        }
        catch(IllegalArgumentException ex )
        {
            Log.e("AIFACTORYLOG", "mCustomBackgroundPath illegal argument", ex);
        }

        // endregion

        // Special dealing with free version
        if (this.mOtherCardGamesInstalled == 0)
            this.mPieceSelection = 0;

        // This must stay after every default that compares mRunCount with -2, and before
        // AfterOnCreate's check for -1.
        this.mRunCount++;

        // Setup our font
        this.mAppFont = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");

        if (edgeToEdgeEnabled()) {
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (this.mHideStatusBar) { // logic is flipped
                windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
            }
            else {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            }
        }
        else {
            if (this.mHideStatusBar)
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // A missing custom image is only logged, and startup carries on.
        try {
            this.loadBackgroundCustomImage(this.mCustomBackgroundPath, false);
        }
        catch(FileNotFoundException ex )
        {
            Log.e("AIFACTORYLOG", "mCustomBackgroundPath file not found", ex);
        }

        // Move to first state
        this.changeCurrentStage_Final(0);

        AfterOnCreate(this.mRunCount == -1, false);
    }

    @Override
    protected void onDestroy() {
        // The current stage is cleaned up before the sound manager and the background bitmap are
        // released.
        cleanUpStage(this.mAppState);

        if (this.mSoundManager != null) {
            this.mSoundManager.destroy();
        }

        if (this.mCustomBackground != null)
        {
            // The bitmap is recycled and then set to null so that it cannot be drawn or recycled
            // again.
            this.mCustomBackground.recycle();
            this.mCustomBackground = null;
        }

        super.onDestroy();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Unless the action bar is pinned, any menu choice other than menuitem999 hides it.
        if (!this.mActionBarAlwaysShown)
        {
            if (item.getItemId() != R.id.menuitem999)
                HideActionBar();
        }

        switch (item.getItemId() ) {
            case R.id.menuitem1:
                this.mSoundManager.playSound(0);
                // The screen changes only if testLeaveGame allows leaving.
                if (testLeaveGame(-1)) {
                    this.logScreenInteractEvent(getAppStateAsString(), "menu_leave");
                    this.changeCurrentStage_Request(-1, false);
                }
                return true;

            // Cross-promoted games
            case R.id.menuitem2:
                this.mSoundManager.playSound(0);
                this.logScreenInteractEvent(getAppStateAsString(), "menu_crossprom");
                this.changeCurrentStage_Request(1, false);
                return true;

            // Help
            case R.id.menuitem3:
                this.mSoundManager.playSound(0);
                this.logScreenInteractEvent(getAppStateAsString(), "menu_help");
                this.changeCurrentStage_Request(5, false);
                return true;

            // Settings
            case R.id.menuitem4:
                this.mSoundManager.playSound(0);
                this.logScreenInteractEvent(getAppStateAsString(), "menu_settings");
                this.changeCurrentStage_Request(4, false);
                return true;

            // Quit
            case R.id.menuitem5:
                this.mSoundManager.playSound(0);
                this.finish();
                return true;

            // AI Move
            case R.id.menuitem7:
                // A hint is given only when all of these conditions hold. The hint counters grow
                // only when a hint is actually requested.
                if (mHeartsView.isMoveValidForHint() && !mHeartsView.isAIMove() && !mHeartsView.isGameOver() && mHeartsView.isAINoLongerThinking() && mHeartsView.IsGameInterruptibleNow()) {
                    this.mSoundManager.playSound(0);
                    mHeartsView.findAIMove(true);

                    mMatchHintUses++;
                    mRoundHintUses++;
                }
                return true;

            // Paused Ads
            case R.id.menuitem34:
                this.mSoundManager.playSound(0);
                this.logScreenInteractEvent(getAppStateAsString(), "menu_pauseads2");
                showPauseAdsDialog();
                return true;

            // View stats
            case R.id.menuitem9:
                this.mSoundManager.playSound(0);
                this.logScreenInteractEvent(getAppStateAsString(), "menu_stats");
                this.changeCurrentStage_Request(9, false);
                return true;

            // Reset stats
            case R.id.menuitem100:
                this.mSoundManager.playSound(0);
                logScreenInteractEvent(getAppStateAsString(), "menu_resetstats");
                showAppDialog(13);
                return true;

            // Export stats
            case R.id.menuitem101:
                this.mSoundManager.playSound(0);
                logScreenInteractEvent(getAppStateAsString(), "menu_exportstats");
                startExportStatsIntent();
                return true;

            // Import stats
            case R.id.menuitem102:
                this.mSoundManager.playSound(0);
                logScreenInteractEvent(getAppStateAsString(), "menu_importstats");
                startImportStatsIntent();
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        // Add the milliseconds elapsed since each CountFrom stamp to the running totals. For
        // example, a stamp of 10,000 and a current time of 70,000 add 60,000 ms, which the log
        // below prints as 60.
        this.mMatchTime += (System.currentTimeMillis() - mMatchTime_CountFrom);
        this.mRoundTime += (System.currentTimeMillis() - mRoundTime_CountFrom);

        Log.i("AIFACTORYLOG_TRACK", "Match and Round Time, On Pause: " + String.valueOf(this.mMatchTime / 1000) + " / " + String.valueOf(this.mRoundTime / 1000));

        super.onPause();

        // Stop scrolling timers
        stopScrollingTimer();

        // This runs after the time totals above are updated, so the saved values include the
        // interval that just ended.
        this.saveEverything(false);

        this.mIsPaused = true;

        // An AI search is abandoned only in app state 7, and only when it is not the AI's turn and
        // the game is not over.
        if (mHeartsView != null && this.mAppState == 7)
        {
            if (!mHeartsView.isAIMove() && !mHeartsView.isGameOver()) {
                mHeartsView.abandonAISearch();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from scratch each time, so app states with no case below show no
        // items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();

        switch(this.mAppState) {
            case 7: {
                // In state 7 the menu stays empty while the game cannot be interrupted or is over.
                // The full menu is used only when a hint is possible and no hint search is
                // running.
                if (this.mHeartsView.IsGameInterruptibleNow() && !this.mHeartsView.isGameOver()) {
                    if (this.mHeartsView.isMoveValidForHint() && !this.mHeartsView.isGameOver() && !this.mHeartsView.isHintThinkingInProgress()) {
                        inflater.inflate(R.menu.menu_full_free, menu);

                        if (!isPausedAdsOfferAvailable()) {
                            // This item is the paused-ads entry, menuitem34. It is hidden when
                            // that offer is unavailable.
                            MenuItem menuFindMove = menu.findItem(R.id.menuitem34);
                            if (menuFindMove != null)
                                menuFindMove.setVisible(false);
                        }
                    }
                    else {

                        inflater.inflate(R.menu.menu_subset_free, menu);

                        if (!isPausedAdsOfferAvailable()) {
                            MenuItem menuFindMove = menu.findItem(R.id.menuitem34);
                            if (menuFindMove != null)
                                menuFindMove.setVisible(false);
                        }
                    }
                }
                break;
            }
            case 3: {
                inflater.inflate(R.menu.menu_newgame, menu);

                // The cross-promotion entry is hidden when the Play Store is not installed.
                if (!this.mGooglePlayStoreInstalled) {
                    MenuItem menuItem = menu.findItem(R.id.menuitem2);
                    if (menuItem != null)
                        menuItem.setVisible(false);
                }
                break;
            }
            case 9: {
                inflater.inflate(R.menu.menu_stats, menu);
                break;
            }
        }
        return true;
    }

}
