package uk.co.zalnovik.heartsfree;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.material.appbar.MaterialToolbar;
import com.safedk.android.utils.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Locale;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.aifbase_core.SfxContainer;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Activity for the card game; all game, animation and UI events arrive through handleMessage.
 * Activity that builds every screen of the app from a numeric stage and keeps the settings and
 * match options those screens show.
 */
public class HeartsFreeActivity extends AIFBase {
    private static final boolean PRIVACY_POLICY = true;
    private static final boolean VERSION_FOR_AMAZON = false;
    
    // Licensing key and salt
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY"; 
	private static final byte[] SALT = new byte[] {
            		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
	
	 /**
	  * Paid and free builds keep separate stats file names inside the same folder.
	  */
	 private static final String GAME_FILE_PAID = "Hearts.stats";
     private static final String GAME_FILE_FREE = "HeartsFree.stats";
     private static final String AIF_FOLDER = "AI Factory Stats";
	
    static final public byte CROSSPROM_FREQUENCY = 5;
    
    // Miscellaneous
	private Typeface mAppFont = null;

    private int mMatchUndoUses;
    private int mRoundUndoUses;
    private int mMatchHintUses;
    private int mRoundHintUses;
    private int mMatchCount;
    private int mRunCount;
    public boolean mActionBarAlwaysShown = false;
    
    private int mOtherCardGamesInstalled = 0;
    
    /**
     * mViewStackContents holds at most MAX_STACK_ENTRIES screen states, and mViewStackCurrent is
     * the position within it.
     */
    private static final int MAX_STACK_ENTRIES = 20;
    private int mViewStackCurrent = 0;
    private final int[] mViewStackContents = new int[20];
        
    // Constants
    // Screen states
    static final private int HEARTS_STATE_SPLASH = 0;
    static final private int HEARTS_STATE_CROSSPROM = 1;
    static final private int HEARTS_STATE_NEWGAME_SETTINGS = 3;
    static final private int HEARTS_STATE_SETTINGS = 4;
    static final private int HEARTS_STATE_HELP = 5;
    static final private int HEARTS_STATE_HELP2 = 6;
    static final private int HEARTS_STATE_GAMEPLAY = 7;
    static final private int HEARTS_STATE_STATS = 9;
    private int mAppState = -1;
    private int mAppState_Previous = -1;
	
    // Options
    private static final String passNames[] = {"left", "alt", "off"};
    private boolean mLastIntroSoundChoice;
    private boolean mAnimateFaces;
    private boolean mAutoPlayLastCard;
    private boolean mBackIsAllowed;
    private int mBackgroundSelection;
    private boolean mChangedBackground;
    private int mChosenStatsScreen;
    private boolean mDontShowOpponentSuggestions;
    private boolean mFastAnimation;
    private boolean mHideStatusBar;
    private int mHumanPlayers;
    private int mJackOption;
    private long mMatchTime;
    private boolean mNewUserAt2pt0;
    private boolean mOrderScoreTable;
    private int mPassOption;
    private int mPieceSelection;
    private int mPlayTo;
    private int mPopupOptionsCounter;
    private int mRatingMessageCounter;
    private long mRoundTime;
    private int mRoundsLogged;
    private int mSFTMAltOption;
    private boolean mScreenTransitions;
    private boolean mSettingsVisited;
    private boolean mShowEndOfHandPopups;
    private boolean mShowFaces;
    private boolean mShowLegalMoves;
    private boolean mShowPassedCardsRaised;
    private boolean mShowScoringCardPopups;
    private boolean mShowSpeedUp;
    private boolean mShowThinking;
    private SoundManager mSoundManager;
    private boolean mSpadesPromoDone;
    private boolean mStatsOldFormat_DontAsk;
    private boolean mTapToClearTrick;
    private boolean mTapToPlay;
    private StatsForLevel mUserStats_session;
    private boolean mViewStatsAsPercentage = false; 
    private int mWhatSortOfPlayer;
	
    // Internal storage areas
    static private final String HEARTS_PREFS_NAME = "hearts-prefs";
	static private final String SAVED_GAME_NAME = "hearts-savegame.save";
	private static final String SAVED_RECORDS_NAME = "hearts-saverecords.save";
	private static final String TEMP_PHOTO_FILE_BACKGROUND = "temporary_background.jpg";
	public static final byte SAVE_VERSION_NUMBER_RECORDS = 3;
	
    
    private static final int TOTAL_CHARACTERS = 18;
    private static final int NUMBER_OF_LEVELS = 15;
    
    // Dialogs
    private static final int HEARTS_DIALOG_GAME_OVER = 0;
    private static final int HEARTS_DIALOG_RECOMMEND_WARNING = 1;
    private static final int HEARTS_DIALOG_SPLAT_CONFIRM = 2;
    private static final int CURRENT_VERSION_DIALOG_ID = 3;
    private static final int HEARTS_DIALOG_PLAYER_SELECTION = 4;
    private static final int HEARTS_DIALOG_ROUND_OVER = 5;
    private static final int HEARTS_DIALOG_SPLAT_CONFIRM_STATS = 6;
    private static final int HEARTS_DIALOG_ILLEGAL_MOVE = 7;
    private static final int HEARTS_DIALOG_WELCOME_1 = 8;
    private static final int HEARTS_DIALOG_WELCOME_2 = 9;
    private static final int HEARTS_DIALOG_WELCOME_3 = 10;
    private static final int HEARTS_DIALOG_UPGRADE = 12;
    private static final int HEARTS_DIALOG_RESET_STATS = 13;
    private static final int HEARTS_DIALOG_PROMO = 14;
    private static final int HEARTS_DIALOG_VERSION_POPUP_INTRO = 15;
    private static final int HEARTS_DIALOG_DIFFICULTY_EXPLAIN = 16;
    private static final int HEARTS_DIALOG_SPEEDUP = 17;
    private static final int HEARTS_DIALOG_SHOOTFORTHEMOON_CHOICE = 18;
    private static final int HEARTS_DIALOG_STM_EXPLAIN = 19;
    private static final int HEARTS_DIALOG_JACK_EXPLAIN = 20;
    private static final int HEARTS_DIALOG_OPPONENT_SUGGESTION = 21;
    private static final int HEARTS_DIALOG_STATS_HELP_LONG = 22;
    private static final int HEARTS_DIALOG_STATS_HELP_SHORT = 23;
    private static final int HEARTS_DIALOG_WHAT_SORT_OF_PLAYER = 24;
    private static final int HEARTS_DIALOG_STATS_OLD_FORMAT = 25;
    private static final int HEARTS_DIALOG_STATS_HELP_AGAINST = 26;
    private static final int HEARTS_DIALOG_STATS_HELP_LEGACY = 27;
    
    /**
     * Popup ids are grouped by tens: 0 to 2 mid-game, 10 to 14 match result, 20s wins, 30 draw,
     * 40s losses, 50 to 63 round outcomes. New ids should stay inside their group's range.
     */
    private static final int POPUP_MIDGAME_HEARTS_BROKEN = 0;
    private static final int POPUP_MIDGAME_QUEEN_OF_SPADES = 1;
    private static final int POPUP_MIDGAME_JACK_OF_DIAMONDS = 2;
    private static final int POPUP_WIN_MESSAGE_GENERIC = 20;
    private static final int POPUP_WIN_MESSAGE_FROM_BEHIND = 21;
    private static final int POPUP_WIN_MESSAGE_BIG = 22;
    private static final int POPUP_WIN_MESSAGE_CLOSE = 23;
    private static final int POPUP_DRAW_MESSAGE_GENERIC = 30;
    private static final int POPUP_LOST_MESSAGE_GENERIC = 40;
    private static final int POPUP_LOST_MESSAGE_FROM_AHEAD = 41;
    private static final int POPUP_LOST_MESSAGE_BADLY = 42;
    private static final int POPUP_LOST_MESSAGE_CLOSE = 43;
    private static final int POPUP_MATCH_RESULT_WIN = 10;
    private static final int POPUP_MATCH_RESULT_2ND = 11;
    private static final int POPUP_MATCH_RESULT_3RD = 12;
    private static final int POPUP_MATCH_RESULT_4TH = 13;
    private static final int POPUP_MATCH_RESULT_DRAW = 14;
    private static final int POPUP_ROUND_CLEAN = 50;
    private static final int POPUP_ROUND_SHOOT_FOR_THE_MOON = 51;
    private static final int POPUP_ROUND_WON_GOOD_SCORE = 52;
    private static final int POPUP_ROUND_LOST_BAD_SCORE = 53;
    private static final int POPUP_ROUND_TAKEN_LEAD = 54;
    private static final int POPUP_ROUND_LOST_LEAD = 55;
    private static final int POPUP_ROUND_EXTENDING_LEAD = 56;
    private static final int POPUP_ROUND_CATCHING_UP = 57;
    private static final int POPUP_ROUND_LEAD_CUT = 58;
    private static final int POPUP_ROUND_LOSING_GROUND = 59;
    private static final int POPUP_ROUND_SHOOT_FOR_THE_MOON_CPU_NORMAL = 60;
    private static final int POPUP_ROUND_SHOOT_FOR_THE_MOON_CPU_ALT = 61;
    private static final int POPUP_ROUND_PERFECT = 62;
    private static final int POPUP_ROUND_DEFAULT_GENERIC = 63;
    
    // Screen shapes and sizes
    private static final int SCREEN_ASPECT_SHORT = 0;
    private static final int SCREEN_ASPECT_MEDIUM = 1;
    private static final int SCREEN_ASPECT_LONG = 2;
    private static final int SCREEN_SIZE_SMALL = 0;
    private static final int SCREEN_SIZE_MEDIUM = 1;
    private static final int SCREEN_SIZE_LARGE = 2;
    
    // Sound effects
    private static final int SFX_SELECT = 0;
    private static final int SFX_PIECEDROP = 1;
    private static final int SFX_PIECEDROP2 = 2;
    private static final int SFX_PIECEDROP3 = 3;
    private static final int SFX_PIECESLIDE = 4;
    private static final int SFX_WIN = 5;
    private static final int SFX_HEARTSBROKEN = 6;
    private static final int SFX_QUEENOFSPADES = 7;
    
    /**
     * deckNames and pieceButtons pair by index and both hold four entries.
     */
    private static final String[] deckNames = new String[] {"deck_1","deck_2","deck_3", "deck_4"};
    
    /**
     * backgroundNames pairs by index with backgroundButtons, and both hold twelve entries. Entry 0
     * is "random" and sits in the same slot as the first button image.
     */
    private static final String[] backgroundNames = new String[] {
    	"random", "red_diamonds", "red_green_diamonds", "blue_waves", "red_green_dappled", "brown_geo", "grey_ripples","blue_red_swirl","stone", "green_baize", "red_baize", "blue_baize"};
    
    /**
     * The thresholds ascend, so they can be checked in order against mRatingMessageCounter.
     */
    private static final int ratingMessageThresholds[] = new int[] {2, 6, 15, 30};
    
    public static final int MESSAGE_SCROLL_DIALOG = 997;
    public static final int MESSAGE_PROMO_DIALOG = 996;
    public static final int MESSAGE_SHOW_SQUARE_AD = 999;
    public static final int MESSAGE_SHOW_NEW_FEATURE_INTRO = 995;
    
    private static final int[] pieceButtons = new int[] {R.drawable.src_piece1, R.drawable.src_piece2, R.drawable.src_piece3, R.drawable.src_piece4};
    
    private static final int[] backgroundButtons = new int[] {R.drawable.src_background1, R.drawable.src_background2, R.drawable.src_background3,R.drawable.src_background4,R.drawable.src_background5,R.drawable.src_background6,R.drawable.src_background7,R.drawable.src_background8,R.drawable.src_background9,R.drawable.src_background10,R.drawable.src_background11,R.drawable.src_background12,};
    
    /**
     * This array pairs by index with opponentCheckPerformanceUpperThreshold, so both must keep the
     * same length.
     */
    private static final int[] opponentCheckRoundIntervals = new int[] {8, 24, 48, 72};
    private static final int[] opponentCheckPerformanceUpperThreshold = new int[] {20, 15, 12, 10};
    
 	// Characters
    private static final int[] characterFaces = new int[] {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18};
    private static final int[] characterFaces_dialog = new int[] {R.drawable.face_01_, R.drawable.face_02_, R.drawable.face_03_, R.drawable.face_04_, R.drawable.face_05_, R.drawable.face_06_, R.drawable.face_07_, R.drawable.face_08_, R.drawable.face_09_, R.drawable.face_10_, R.drawable.face_11_, R.drawable.face_12_, R.drawable.face_13_, R.drawable.face_14_, R.drawable.face_15_, R.drawable.face_16_, R.drawable.face_17_, R.drawable.face_18_};
    /**
     * characterDifficulties is not monotonic in steps of one: it runs 1, 5, then 20 to 29.
     * weightedDifficulties groups the same characters into bands 1 to 5, matching the skill_1 to
     * skill_5 images below.
     */
    private static final int[] characterDifficulties = new int[] {1, 1, 1, 5, 5, 5, 20, 21, 21, 21, 22, 23, 24, 25, 26, 27, 28, 29};
    private static final int[] weightedDifficulties = new int[] {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5};
    private static final int[] characterStyles = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] characterDisplayedDifficulties = new int[] {R.drawable.skill_1, R.drawable.skill_1, R.drawable.skill_1, R.drawable.skill_2, R.drawable.skill_2, R.drawable.skill_2, R.drawable.skill_3, R.drawable.skill_3, R.drawable.skill_3, R.drawable.skill_4, R.drawable.skill_4, R.drawable.skill_4, R.drawable.skill_5, R.drawable.skill_5, R.drawable.skill_5, R.drawable.skill_5, R.drawable.skill_5, R.drawable.skill_5};
    private static final int[] characterDisplayedDifficulties_small = new int[] {R.drawable.stars_stats_01, R.drawable.stars_stats_01, R.drawable.stars_stats_01, R.drawable.stars_stats_02, R.drawable.stars_stats_02, R.drawable.stars_stats_02, R.drawable.stars_stats_03, R.drawable.stars_stats_03, R.drawable.stars_stats_03, R.drawable.stars_stats_04, R.drawable.stars_stats_04, R.drawable.stars_stats_04, R.drawable.stars_stats_05, R.drawable.stars_stats_05, R.drawable.stars_stats_05, R.drawable.stars_stats_05, R.drawable.stars_stats_05, R.drawable.stars_stats_05};
    private static final int[] characterNames = new int[] {R.string.name1, R.string.name2, R.string.name3, R.string.name4, R.string.name5, R.string.name6, R.string.name7, R.string.name8, R.string.name9, R.string.name10, R.string.name11, R.string.name12, R.string.name13, R.string.name14, R.string.name15, R.string.name16, R.string.name17, R.string.name18};
    
    // Score table
    private static final int[] positionImages = new int[] {R.drawable.score_1st, R.drawable.score_2nd, R.drawable.score_3rd, R.drawable.score_4th};
    /**
     * Three groups of four, in player order: penalty views, then round-points views, then
     * total-points views. Code that indexes this array depends on that grouping.
     */
    private static final int[] scoreTableViews = new int[] {R.id.penalty_1, R.id.penalty_2, R.id.penalty_3, R.id.penalty_4, R.id.points_round_1, R.id.points_round_2, R.id.points_round_3, R.id.points_round_4, R.id.points_1, R.id.points_2, R.id.points_3, R.id.points_4};
    /**
     * The ids are used in their listed order as players 1 to 4, so this order must match the other
     * per-player arrays.
     */
    private static final int[] scoreTableNameViews = new int[] {R.id.Text11, R.id.Text12, R.id.Text14, R.id.Text15};
    private static final int[] scoreTablePlayerImageViews = new int[] {R.id.playerimage1, R.id.playerimage2, R.id.playerimage3, R.id.playerimage4};
    private static final int[] scoreTablePlayerStarsViews = new int[] {R.id.playerstars1, R.id.playerstars2, R.id.playerstars3, R.id.playerstars4};
    private static final int[] scoreTablePositionViews = new int[] {R.id.position_1, R.id.position_2, R.id.position_3, R.id.position_4};
    private static final int[] scoreWinnerBackground = new int[] {R.id.points_1_background, R.id.points_2_background, R.id.points_3_background, R.id.points_4_background};
    private static final int[] scoreColumns = new int[] {R.id.column1, R.id.column2, R.id.column3, R.id.column4};
    
    /**
     * StatsForCharacter and StatsForLevel carry the same fields, so per-character and per-level
     * figures can be handled alike.
     */
    public static class StatsForCharacter {
    	public int 		mWins = 0;
    	public int 		mDraws = 0;
    	public int 		mLosses = 0;
    	public long mPointsShareWeighted = 0;
    	public int 	mHands = 0;
    	public int 	mHands_JoD = 0;
    	/**
    	 * One counter per finishing position, first to fourth, matching the four entries of
    	 * positionImages.
    	 */
    	public int[]	mPositions = new int[4];
    	public int 	mMoons = 0;
    	public int 	mQoS = 0;
    	public int 	mJoD = 0;
    	
    	StatsForCharacter() {}
    }
    public static class StatsAgainstCharacter {
    	public int 		mWins = 0;
    	public int 		mDraws = 0;
    	public int 		mLosses = 0;
    	public long mPointsShareWeighted_Difference = 0;
    	public long mPointsShareWeighted = 0;
    	public int 	mHands = 0;
    	
    	StatsAgainstCharacter() {}
    }
    /**
     * Only wins, draws and losses are kept for the legacy stats.
     */
    public static class StatsForLevel_Legacy {
    	public int 		mWins = 0;
    	public int 		mDraws = 0;
    	public int 		mLosses = 0;
    	
    	StatsForLevel_Legacy() {}
    }
    public static class StatsForLevel {
    	public int 		mWins = 0;
    	public int 		mDraws = 0;
    	public int 		mLosses = 0;
    	/**
    	 * A long, because weighted point shares accumulate over many hands and could outgrow an
    	 * int.
    	 */
    	public long mPointsShareWeighted = 0l;
    	public int 		mHands = 0;
    	public int 	mHands_JoD = 0;
    	public int[]	mPositions = new int[4];
    	public int 	mMoons = 0;
    	public int 	mQoS = 0;
    	public int 	mJoD = 0;
    	
    	StatsForLevel() {}
    }
    
    private int mVersionDialogDoneUpTo;
    private boolean mWelcome1Done;
    private boolean mWelcome2Done;
    private boolean mWelcome3Done;
    private boolean mWelcome4Done;
    
    private Interpolator mInterp_in = null;
    private Interpolator mInterp_out = null;
    
    private int mMoveToAfterDismissLayout;

    /**
     * One entry per seat, 0 to 3, holding a character index into characterNames and
     * characterFaces. The picker only writes seats 1 to 3.
     */
    private final int[] mPlayerSelection = new int[4];
    private final FaceManager mFaceManager = new FaceManager();
    private int mPlayerChoice = 0;
    
    // Statistics
    private long mMatchTime_CountFrom = 0;
    private long mRoundTime_CountFrom = 0;

    /**
     * Sized 15 per level and 18 per character, matching characterNames. The elements start as
     * null, so each one must be constructed before its fields are used.
     */
    private final StatsForLevel[] mStatsPerLevel = new StatsForLevel[ 15 ];
    private final StatsAgainstCharacter[] mStatsAgainstCharacter = new StatsAgainstCharacter[ 18 ];
    private final StatsForCharacter[] mStatsPerCharacter_all = new StatsForCharacter[ 18 ];
    private final StatsForCharacter[] mStatsPerCharacter_session = new StatsForCharacter[ 18 ];
    private final StatsForLevel_Legacy[] mStatsPerLevel_legacy = new StatsForLevel_Legacy[ 15 ];
    private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy = new StatsForLevel_Legacy[ 18 ];
    private final StatsForCharacter[] mStatsPerCharacter_Temp = new StatsForCharacter[ 18 ];
    /**
     * The multiplier is final per instance, so it must be assigned exactly once while the activity
     * is constructed.
     */
    private final float STATS_SCREEN_ROW_HEIGHT_MULTIPLIER = 1.4f;
    		
    private Dialog mCurrentDialog = null;
    private int mDialogScrollTo = 0;
    private int AIFNET_popup_type = 0;
    
    private HeartsGridView mHeartsView = null;
    
    private boolean mIsPaused = false;
    private Toast m_toast = null;
    
    private int mGenericCounter = 0;
    private int mPerfectCounter = 0;
    
    Animation.AnimationListener animationListener_PopupGraphic = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view is looked up again when the animation ends, and a null result is skipped.
            // INVISIBLE keeps its layout space, unlike GONE.
            View mPopupGraphic_high = findViewById(R.id.popup_graphic_high);
            if (mPopupGraphic_high != null) {
                mPopupGraphic_high.clearAnimation();
                mPopupGraphic_high.setVisibility(View.INVISIBLE);
                mPopupGraphic_high.setAnimation(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };
    Animation.AnimationListener animationListener_PopupGraphic_Low = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            View mPopupGraphic_low = findViewById(R.id.popup_graphic_low);
            if (mPopupGraphic_low != null) {
                mPopupGraphic_low.clearAnimation();
                mPopupGraphic_low.setVisibility(View.INVISIBLE);
                mPopupGraphic_low.setAnimation(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };
    Animation.AnimationListener animationListener_PopupGraphic_EndHand = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            View mPopupGraphic_matchOver = findViewById(R.id.popup_match_over_container);
            if ( mPopupGraphic_matchOver != null ) {
                mPopupGraphic_matchOver.clearAnimation();
                mPopupGraphic_matchOver.setVisibility(View.INVISIBLE);
                mPopupGraphic_matchOver.setAnimation(null);
            }
            // Dialog 5 opens when the match-over animation ends, even if the container view is not
            // found.
            showAppDialog(5);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    /**
     * One listener for every clickable view. Each case acts on its view id. After the switch the
     * click sound plays for every id, including ids that match no case.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {

            switch ( v.getId() )
            {
                case R.id.ButtonPlay:
                {
                    // While mGameLocked is set, Play does nothing but play the click sound.
                    if (!mGameLocked)
                    {
                        // The intro checkbox decides whether sound effects are on, and
                        // mLastIntroSoundChoice keeps that choice.
                        mSoundManager.mSfxOn = ((CheckBox) findViewById(R.id.Intro_CheckBox)).isChecked();
                        mLastIntroSoundChoice = mSoundManager.mSfxOn;

                        AfterIntroScreenExit();

                        logScreenInteractEvent(getAppStateAsString(), "ButtonPlay");

                        // Every fifth run (run count 0, 5, 10, ...) goes to stage 1 instead of the
                        // game. The break skips the saved-game check and the interstitial.
                        if ( mRunCount % 5 == 0) {
                            changeCurrentStage_Request(1, false);
                            break;
                        }

                        // Stage 3 is kept when there is no save file. openFileInput throws
                        // FileNotFoundException for a missing file, which leaves 3. Stage 7 is
                        // used when the file opens.
                        int mMoveToAfterDismissLayout = 3;
                        try {
                            openFileInput("hearts-savegame.save").close();
                            mMoveToAfterDismissLayout = 7;
                        } catch (FileNotFoundException e){
                            // no saved game, so a new one is started
                        } catch (IOException e){
                            mMoveToAfterDismissLayout = 7;
                        }

                        changeCurrentStage_Request(mMoveToAfterDismissLayout, false);

                        // The interstitial is only attempted when HelperAPIs reports version 8 or
                        // above and mWelcome1Done is set.
                        if (HelperAPIs.getAndroidVersion() >= 8) {
                            if (mWelcome1Done) {
                                AIFNET_popup_type = 0;
                                attemptShowInterstitial(true, true, false, AIFNET_popup_type);
                            }
                        }
                    }
                }
                break;

                case R.id.ButtonSpeedUpPlay:
                {
                    // Hides the speed-up button and removes mHeartsView's reference to it before
                    // dialog 17 opens.
                    Button m_SpeedUpButton = (Button) findViewById(R.id.ButtonSpeedUpPlay);
                    if ( m_SpeedUpButton != null ) {
                        m_SpeedUpButton.setAnimation(null);
                        m_SpeedUpButton.setVisibility(View.GONE);
                        if ( mHeartsView != null ) {
                            mHeartsView.m_speedUpButton = null;
                        }
                    }

                    showAppDialog(17 );
                }
                break;

                case R.id.ButtonMenu:
                {
                    if ( IsActionBarShowing() ) {
                        HideActionBar();
                    } else {
                        ShowActionBar(false);
                    }
                }
                break;

                case R.id.Help_RulesButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "Help_RulesButton");
                    changeCurrentStage_Request(6, false);
                }
                break;

                case R.id.Help_ExitButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "Help_ExitButton");
                    changeCurrentStage_Request(-1, false);
                }
                break;

                case R.id.Settings_RecommendButton:
                {
                    showAppDialog(1);
                }
                break;

                case R.id.Settings_CheckBox01:
                {
                    // Also updates mLastIntroSoundChoice, keeping it in step with the intro
                    // checkbox.
                    mSoundManager.mSfxOn = ((CheckBox)v).isChecked();
                    mLastIntroSoundChoice = mSoundManager.mSfxOn;
                }
                break;

                case R.id.Settings_CheckBox02:
                {
                    mHideStatusBar = ((CheckBox)v).isChecked();

                    // need to handle both modes separately
                    if ( edgeToEdgeEnabled() )
                    {
                        // In edge-to-edge mode the window flags below are not touched. The insets
                        // controller handles the status bar instead.
                        final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(HeartsFreeActivity.this.getWindow(), HeartsFreeActivity.this.getWindow().getDecorView());

                        if ( mHideStatusBar ) {
                            controller.hide(WindowInsetsCompat.Type.statusBars());
                        }
                        else
                        {
                            controller.show(WindowInsetsCompat.Type.statusBars());
                        }
                    }
                    else if ( mHideStatusBar )
                    {
                        // Hide status bar
                        getWindow().setFlags(
                                0x00000400,
                                0x00000400
                        );
                    } else {
                        getWindow().clearFlags(0x00000400);
                    }
                }
                break;

                case R.id.Settings_CheckBox03: {
                    mScreenTransitions = ((CheckBox)v).isChecked();
                    // The flag is stored either way. It is pushed to AIF_LinearLayout only when
                    // that view is in the current layout.
                    if ( findViewById(R.id.AIF_LinearLayout) != null )
                    {
                        ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).setAnimationsActive(mScreenTransitions);
                    }
                }
                break;

                case R.id.Settings_CheckBox04: {
                    mTapToPlay = ((CheckBox)v).isChecked();
                    // Changing any of the three timing options (tap to play, tap to clear, fast
                    // animation) clears mShowSpeedUp.
                    mShowSpeedUp = false;
                }
                break;
                case R.id.Settings_CheckBox05: {
                    mTapToClearTrick = ((CheckBox)v).isChecked();
                    mShowSpeedUp = false;
                }
                break;
                case R.id.Settings_CheckBox06: {
                    mFastAnimation = ((CheckBox)v).isChecked();
                    mShowSpeedUp = false;
                }
                break;
                case R.id.Settings_CheckBox07: {
                    mShowFaces = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox08: {
                    mShowLegalMoves = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox09: {
                    mAnimateFaces = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox10: {
                    mAutoPlayLastCard = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox11: {
                    mShowPassedCardsRaised = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox20: {
                    mShowScoringCardPopups = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox21: {
                    mShowEndOfHandPopups = ((CheckBox)v).isChecked();
                }
                break;
                case R.id.Settings_CheckBox22: {
                    mOrderScoreTable = ((CheckBox)v).isChecked();
                }
                break;

                case R.id.Settings_ExitButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "Settings_ExitButton");
                    changeCurrentStage_Request(-1, false);
                }
                break;

                case R.id.ButtonUndo:
                {
                    // Undo acts only when the game can be interrupted and the match is not over. A
                    // click while the hint search runs only cancels that search and does not count
                    // as an undo use.
                    if ( mHeartsView.IsGameInterruptibleNow() ) {
                        if ( !mHeartsView.isMatchOver() )
                        {
                            if ( mHeartsView.isHintThinkingInProgress() )
                            {
                                mHeartsView.abandonAISearch();
                            }
                            else
                            {
                                // Each rewound move adds one to both the match and the round undo
                                // counters.
                                mMatchUndoUses++;
                                mRoundUndoUses++;

                                // Any AI search is stopped before the single-move rewind, then the
                                // stage flow is resumed from the rewound position.
                                mHeartsView.abandonAISearch();
                                mHeartsView.rewindSingleMove(false);
                                processNextGameStage();
                            }
                        }
                    }
                }
                break;

                case R.id.ButtonStatsHelp:
                {
                    // The help dialog follows the chosen stats screen: 3 opens 27, 2 opens 26, and
                    // 0 or 1 opens 22.
                    if ( mChosenStatsScreen == 3 ) {
                        showAppDialog(27);
                    }
                    else if ( mChosenStatsScreen == 2 )
                    {
                        showAppDialog(26);
                    }
                    else {
                        showAppDialog(22);
                    }
                }
                break;

                // In each option group every button is dimmed to alpha 128, then the clicked one
                // is set to 255 to mark it selected. Jack1 gives option 1 and Jack2 gives 0.
                case R.id.Jack1:
                case R.id.Jack2: {
                    ((ImageButton) findViewById(R.id.Jack1)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.Jack2)).setImageAlpha(128);

                    ImageButton mButton = (ImageButton) v;
                    mButton.setImageAlpha(255);

                    if (v.getId() == R.id.Jack1) {
                        mJackOption = 1;
                    } else {
                        mJackOption = 0;
                    }

                }
                break;

                // Pass1, Pass2 and Pass3 map to options 0, 1 and 2.
                case R.id.Pass1:
                case R.id.Pass2:
                case R.id.Pass3: {
                    ((ImageButton) findViewById(R.id.Pass1)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.Pass2)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.Pass3)).setImageAlpha(128);

                    ImageButton mButton = (ImageButton) v;
                    mButton.setImageAlpha(255);

                    if (v.getId() == R.id.Pass1) {
                        mPassOption = 0;
                    } else if (v.getId() == R.id.Pass2) {
                        mPassOption = 1;
                    } else {
                        mPassOption = 2;
                    }

                }
                break;

                // PlayTo1, PlayTo2 and PlayTo3 map to options 0, 1 and 2.
                case R.id.PlayTo1:
                case R.id.PlayTo2:
                case R.id.PlayTo3:{
                    ((ImageButton) findViewById(R.id.PlayTo1)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.PlayTo2)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.PlayTo3)).setImageAlpha(128);

                    ImageButton mButton = (ImageButton) v;
                    mButton.setImageAlpha(255);

                    if (v.getId() == R.id.PlayTo1) {
                        mPlayTo = 0;
                    } else if (v.getId() == R.id.PlayTo2) {
                        mPlayTo = 1;
                    } else {
                        mPlayTo = 2;
                    }

                }
                break;

                // SFTM1 gives 1 and SFTM2 gives 0, the same inverted order as the Jack buttons.
                case R.id.SFTM1:
                case R.id.SFTM2:
                {
                    ((ImageButton) findViewById(R.id.SFTM1)).setImageAlpha(128);
                    ((ImageButton) findViewById(R.id.SFTM2)).setImageAlpha(128);

                    ImageButton mButton = (ImageButton) v;
                    mButton.setImageAlpha(255);

                    if (v.getId() == R.id.SFTM1) {
                        mSFTMAltOption = 1;
                    } else {
                        mSFTMAltOption = 0;
                    }

                }
                break;


                // Steps back with wraparound, from 0 to 3. While mOtherCardGamesInstalled is 0,
                // dialog 12 is shown and the selection is forced back to 0.
                case R.id.Pieces_Left:
                {
                    mPieceSelection--;
                    if (mPieceSelection < 0) {
                        mPieceSelection = pieceButtons.length - 1;
                    }
                    if ( mOtherCardGamesInstalled == 0 ) {
                        showAppDialog(12);
                        mPieceSelection = 0;
                    }
                    ((ImageButton) findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
                }
                break;

                // Tapping the piece image advances like the right arrow, with 3 wrapping to 0. The
                // same rule forces 0 while mOtherCardGamesInstalled is 0.
                case R.id.Pieces:
                case R.id.Pieces_Right:
                {
                    mPieceSelection++;
                    if (mPieceSelection > pieceButtons.length - 1) {
                        mPieceSelection = 0;
                    }
                    if ( mOtherCardGamesInstalled == 0 ) {
                        showAppDialog(12);
                        mPieceSelection = 0;
                    }
                    ((ImageButton) findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
                }
                break;

                case R.id.Backgrounds_Custom:
                {
                    mChangedBackground = true;

                    runPhotoPicker();
                }
                break;

                case R.id.Background:
                case R.id.BackgroundArrowRight:
                {
                    mChangedBackground = true;

                    mCustomBackgroundPath = null;
                    // The custom bitmap is recycled and then the reference is nulled. A recycled
                    // bitmap cannot be drawn, so no field is left pointing at it. The path is
                    // cleared as well, so a built-in background replaces the custom one.
                    if ( mCustomBackground != null ) {
                        mCustomBackground.recycle();
                    }
                    mCustomBackground = null;

                    // Steps forward with wraparound: the last index goes back to 0.
                    mBackgroundSelection++;
                    if (mBackgroundSelection > backgroundButtons.length - 1) {
                        mBackgroundSelection = 0;
                    }
                    setBackground();
                    ((ImageButton) findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);
                }
                break;
                case R.id.BackgroundArrowLeft:
                {
                    mChangedBackground = true;

                    mCustomBackgroundPath = null;
                    if ( mCustomBackground != null ) {
                        mCustomBackground.recycle();
                    }
                    mCustomBackground = null;

                    // Steps back with wraparound: from 0 it goes to the last index.
                    mBackgroundSelection--;
                    if (mBackgroundSelection < 0) {
                        mBackgroundSelection = backgroundButtons.length - 1;
                    }
                    setBackground();
                    ((ImageButton) findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);
                }
                break;

                // The p2, p3 and p4 views map to seats 1, 2 and 3, and seat 0 is never picked
                // here. Dialog 4 is closed by the default branch once a free character is chosen.
                case R.id.p2_face:
                case R.id.p2_change:
                {
                    mPlayerChoice = 1;
                    showAppDialog(4 );
                }
                break;
                case R.id.p3_face:
                case R.id.p3_change:
                {
                    mPlayerChoice = 2;
                    showAppDialog(4 );
                }
                break;
                case R.id.p4_face:
                case R.id.p4_change:
                {
                    mPlayerChoice = 3;
                    showAppDialog(4 );
                }
                break;

                // plays the remaining cards automatically
                case R.id.AutoPlay:
                {
                    // The flag is set before processNextGameStage runs, so the next stage already
                    // sees it.
                    mHeartsView.m_autoPlayRemainingCards = true;
                    Button mAutoPlay = (Button) findViewById(R.id.AutoPlay);
                    mAutoPlay.setVisibility(View.GONE);
                    processNextGameStage();
                }
                break;

                case R.id.radio_levels: {
                    mChosenStatsScreen = 0;
                    refreshStatsScreen();
                }
                break;
                case R.id.radio_characters: {
                    mChosenStatsScreen = 1;
                    refreshStatsScreen();
                }
                break;
                case R.id.radio_against_characters: {
                    mChosenStatsScreen = 2;
                    refreshStatsScreen();
                }
                break;
                case R.id.radio_legacy: {
                    mChosenStatsScreen = 3;
                    refreshStatsScreen();
                }
                break;

                case R.id.CheckBox_Percentages:
                {
                    // The checkbox state is not read. The flag flips on every click, so it matches
                    // the box only if both start in step.
                    mViewStatsAsPercentage = !(mViewStatsAsPercentage);
                    refreshStatsScreen();
                }
                break;

                case R.id.Stats_ExitButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "Stats_ExitButton");
                    changeCurrentStage_Request(-1, false);
                }
                break;

                case R.id.NewGameSettings_DifficultyButton:
                {
                    showAppDialog(16 );
                }
                break;

                case R.id.NewGameSettings_STMHelpButton:
                {
                    showAppDialog(19);
                }
                break;

                case R.id.NewGameSettings_JackHelpButton:
                {
                    showAppDialog(20);
                }
                break;

                case R.id.NewGameSettings_ContinueButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "NewGameSettings_ContinueButton");
                    changeCurrentStage_Request(7, false);
                }
                break;

                case R.id.CrossProm_ViewAll:
                {
                    processViewAllGamesClick();
                }
                break;

                case R.id.CrossPromImage01:
                case R.id.CrossPromImage02:
                case R.id.CrossPromImage03:
                case R.id.CrossPromImage04:
                case R.id.CrossPromImage05:
                case R.id.CrossPromImage06:
                case R.id.CrossPromImage07:
                case R.id.CrossPromImage08:
                case R.id.CrossPromImage09:
                case R.id.CrossPromImage10:
                case R.id.CrossPromImage11:
                case R.id.CrossPromImage12:
                {
                    processMoreGamesIconClick( v.getId() );
                }
                break;

                case R.id.CrossProm_ExitButton:
                {
                    logScreenInteractEvent(getAppStateAsString(), "CrossProm_ExitButton");

                    // coming from the first state: continue a saved game or start a new one
                    if ( mAppState_Previous == 0 ) {

                        // Same rule as Play: stage 7 when the save file opens, stage 3 otherwise.
                        int mMoveToAfterDismissLayout = 3;
                        try {
                            openFileInput("hearts-savegame.save").close();
                            mMoveToAfterDismissLayout = 7;
                        } catch (FileNotFoundException ignored){
                            // no saved game, so a new one is started
                        } catch (IOException e){
                            mMoveToAfterDismissLayout = 7;
                        }

                        changeCurrentStage_Request(mMoveToAfterDismissLayout, false);
                    } else {
                        changeCurrentStage_Request(-1, false);
                    }
                }
                break;

                case R.id.passcards_now:
                case R.id.passcards_left:
                case R.id.passcards_right:
                case R.id.passcards_up:
                {
                    // All four pass buttons play the same pass move, and nothing is done unless
                    // the game can be interrupted.
                    if ( mHeartsView.IsGameInterruptibleNow() ) {

                        mHeartsView.playPassMove();
                    }
                }
                break;

                default:
                {
                    // character picker entries use ids 9000 upwards, one per character
                    if ( v.getId() >= 9000 && v.getId() < (9000 + characterNames.length)) {

                        // Ids start at 9000, so id 9005 gives character 5. Seats 1 to 3 are
                        // scanned. A character already held by another seat is rejected and the
                        // picker stays open. Picking the character the current seat already holds
                        // is accepted. Seat 0 is not checked.
                        int mNewFace = v.getId() - 9000;
                        boolean mAlreadyUsed = false;

                        for ( int i = 1; i < 4; i++ )
                        {
                            if ( mPlayerSelection[ i ] == mNewFace && mPlayerChoice != i ) mAlreadyUsed = true;
                        }

                        if ( !mAlreadyUsed ) {
                            dismissAppDialog(4);
                            // The chosen seat's face is updated to the blank face_00 when faces
                            // are hidden. It also gets full alpha, its difficulty stars and its
                            // name.
                            mPlayerSelection[mPlayerChoice] = mNewFace;

                            if (mPlayerChoice == 1) {
                                if (!mShowFaces) {
                                    ((ImageView) findViewById(R.id.p2_face)).setImageResource(R.drawable.face_00);
                                } else {
                                    ((ImageView) findViewById(R.id.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
                                }
                                ((ImageView) findViewById(R.id.p2_face)).setImageAlpha(255);
                                ((ImageView) findViewById(R.id.p2_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[1]]);
                                ((TextView) findViewById(R.id.p2_name)).setText(characterNames[mPlayerSelection[1]]);
                            } else if (mPlayerChoice == 2) {
                                if (!mShowFaces) {
                                    ((ImageView) findViewById(R.id.p3_face)).setImageResource(R.drawable.face_00);
                                } else {
                                    ((ImageView) findViewById(R.id.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
                                }
                                ((ImageView) findViewById(R.id.p3_face)).setImageAlpha(255);
                                ((ImageView) findViewById(R.id.p3_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[2]]);
                                ((TextView) findViewById(R.id.p3_name)).setText(characterNames[mPlayerSelection[2]]);
                            } else if (mPlayerChoice == 3) {
                                if (!mShowFaces) {
                                    ((ImageView) findViewById(R.id.p4_face)).setImageResource(R.drawable.face_00);
                                } else {
                                    ((ImageView) findViewById(R.id.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
                                }
                                ((ImageView) findViewById(R.id.p4_face)).setImageAlpha(255);
                                ((ImageView) findViewById(R.id.p4_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[3]]);
                                ((TextView) findViewById(R.id.p4_name)).setText(characterNames[mPlayerSelection[3]]);
                            }

                            // After a seat changes, the face manager is refreshed and its timer
                            // restarted. The label is rebuilt as the game difficulty followed by "
                            // x ".
                            updateFaceManager();
                            mFaceManager.startAnimateFacesTimer();
                            TextView mText = (TextView)findViewById(R.id.difficulty);
                            String text = getDifficultyOfGame() + " x ";
                            mText.setText( text );
                        }
                    }
                }
                break;
            }

            mSoundManager.playSound(0);
        }
    };

    /**
     * Attached to multiple actionbar-associated views to clear the actionbar on touch.
     */
    private final View.OnTouchListener mActionBarClearOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            view.performClick();

            if ( IsActionBarShowing() ) {
                HideActionBar();
            }

            // Returning false leaves the event to the view's own handling. The action bar is
            // hidden on any touch while it shows.
            return false;
        }
    };
    
    private final ActivityResultLauncher<String> photoPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            mCustomBackgroundPath -> {
                // The lambda parameter shadows the field of the same name, so "this." is needed to
                // store the chosen path in the field. The picker passes null when it is closed
                // without a choice, and nothing changes then.
                if (mCustomBackgroundPath != null) {
                        try {
                            this.mCustomBackgroundPath = mCustomBackgroundPath;

                            loadBackgroundCustomImage(mCustomBackgroundPath, true);

                            // The button image and the background change only when loading
                            // produced a bitmap.
                            if ( mCustomBackground != null ) {
                                if (findViewById( R.id.Background ) != null) {
                                    ((ImageButton) findViewById(R.id.Background)).setImageResource(R.drawable.src_background_cutsom);
                                }

                                setBackground();
                            }
                        }
                        catch (FileNotFoundException e) {
                            // A failed load is only logged.
                            Log.e("AIFACTORYLOG", "Image selection failed", e);
                        }
                }
            }
    );
    
    // Slowly scrolls the dialog's scroll view down, re-posting itself each tick
    private final Handler mScrollTimerHandler = new Handler();
    private final Runnable mUpdateTimeTask = new Runnable() {
    	@Override
    	public void run() {
    		// The step is half the density scale but never below one pixel, and screens with a
    		// step under one pixel tick at half the rate. At density 1.5 the step becomes 1 pixel
    		// every 100 ms. At density 4 it is 2 pixels every 50 ms.
    		float scrollStep = mDensityScale * 0.5F;
    		int delay;
    		if (scrollStep < 1.0F) {
    			delay = 100;
    			scrollStep = 1.0F;
    		} else {
    			delay = 50;
    		}
    		ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
    		if (scrollView != null) {
    			// The int cast truncates the fraction, so at density 3 the 1.5 step moves only 1
    			// pixel per tick. Steps between 1 and 2 all behave as 1.
    			scrollView.smoothScrollTo(0, (int) (scrollView.getScrollY() + scrollStep));
    		}
    		// The task re-posts itself even when the scroll view is not found. It keeps running
    		// until its callbacks are removed from mScrollTimerHandler.
    		mScrollTimerHandler.postDelayed(this, delay);
    	}
    };

    public static int byteArrayToInt(byte[] b)
    {
        final int MASK = 0xff;
        final int STEP = 8;
        // Big-endian: b[0] becomes the top byte, and it needs no mask because its sign-extended
        // bits are shifted out. Needs at least 4 bytes and ignores any beyond the fourth. Example:
        // {0x00,0x00,0x01,0x02} gives 258.
        return (b[0] << Integer.SIZE-STEP)
                | (b[1] & MASK) << Integer.SIZE-2*STEP
                | (b[2] & MASK) << Integer.SIZE-3*STEP
                | (b[3] & MASK) << Integer.SIZE-4*STEP;
    }


    /**
     * Big-endian, like ByteBuffer's default order; this reverses longToByteArray. More than 8
     * bytes throws BufferOverflowException at put. Fewer than 8 leave the limit short after flip,
     * so getLong throws BufferUnderflowException.
     */
    public static long byteArrayToLong(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.BYTES);
        byteBuffer.put(bytes);
        // flip moves the limit to the bytes written and rewinds to 0, so getLong reads from the
        // first byte put.
        byteBuffer.flip();
        //need flip
        return byteBuffer.getLong();
    }

    /**
     * Builds one row of fixed-size cells. It is not added to in_tL, so the caller must attach it.
     * A cell shows an image when in_images is non-null and its entry is not -1; otherwise
     * in_strings must hold text at that index. A divider 1dp wide follows column in_dividerFor; an
     * index outside the columns gives none.
     */
    private TableRow createStatsRow_FixedSizes(TableLayout in_tL, int[] in_images, String[] in_strings, int[] in_columnWidths, float in_textSize, int in_textCol, float in_rowHeightMul, int in_dividerFor, int in_dividerCol, float in_textScale) {
        //row height follows the scaled text size; the text itself keeps its unscaled size
        final float origTextSize=in_textSize*in_textScale;

        final float rowY=in_rowHeightMul*origTextSize;
        in_tL.getChildCount();

        TableRow resultTR = null;

        resultTR=new TableRow(this);

        for(int i=0;i<in_columnWidths.length;++i){
            // Widths are in dp, scaled by density and text scale. Example: width 40, density 2,
            // scale 1.5 gives 120 px.
            int nCellW=(int)(in_columnWidths[i] * getResources().getDisplayMetrics().density * in_textScale);
            // Example: text size 14, scale 1.5, multiplier 1.2, density 2 gives 25.2 * 2 = 50.4,
            // truncated to 50 px.
            int nCellH=(int)(rowY * getResources().getDisplayMetrics().density);

            if(in_images!=null && in_images[i] != -1) {

                ImageView nextImage = new ImageView(this);
                nextImage.setImageResource(in_images[i]);
                TableRow.LayoutParams params = new TableRow.LayoutParams(nCellW,nCellH);
                nextImage.setLayoutParams(params);

                resultTR.addView(nextImage);
            }
            else {
                TextView tv3 = new TextView(this);
                tv3.setText(in_strings[i]);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, in_textSize);

                tv3.setGravity(Gravity.CENTER);
                tv3.setTextColor(in_textCol);

                // Black text gets a white shadow and any other colour gets a black one, so the
                // text stands off the background.
                int bg_colour = Color.WHITE;
                if(in_textCol != Color.BLACK){
                    bg_colour = Color.BLACK;
                }

                tv3.setShadowLayer(0.5f,1,1,bg_colour);
                tv3.setTypeface(mAppFont, Typeface.BOLD);


                TableRow.LayoutParams params = new TableRow.LayoutParams(nCellW,nCellH);
                tv3.setLayoutParams(params);

                resultTR.addView(tv3);
            }

            if(in_dividerFor==i){
                View div=new View(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams((int)(1 * getResources().getDisplayMetrics().density),nCellH);
                div.setBackgroundColor(in_dividerCol);
                div.setLayoutParams(params);
                resultTR.addView(div);
            }

        }
        return resultTR;
    }

    /**
     * Short labels for stats cells. Locale.US keeps '.' as the decimal mark on every device.
     * Examples: 999 gives "999", 1234 gives "1.2k", 56789 gives "56k", 2500000 gives "2.5M",
     * 12345678 gives "12M". Negative values fall into the first branch and print in full.
     */
    private static String formatTableEntry(int in_entry){
        if(in_entry<1000){
            return ""+in_entry;
        }else    if(in_entry<10000){
            return String.format(Locale.US,"%.1fk",in_entry/1000.0);
        }else if(in_entry<100000){
            // Integer division truncates, so 15999 shows as "15k".
            return ""+(in_entry/1000)+"k";
        }else if(in_entry<1000000){
            return ""+(in_entry/1000)+"k";
        }else if(in_entry<10000000){
            return  String.format(Locale.US,"%.1fM",in_entry/1000000.0);
        }
        return ""+(in_entry/1000000)+"M";
    }
    private int getDifficultyOfGame() {
        // Sums seats 1 to 3 only, giving a range of 3 to 15.
        return weightedDifficulties[mPlayerSelection[1]]+weightedDifficulties[mPlayerSelection[3]]+weightedDifficulties[mPlayerSelection[2]];
    }

    private int popViewStack(){
        if(mViewStackCurrent>0){
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        // -1 means the stack was empty.
        return -1;
    }

    public static  byte[] intToByteArray(int val){

        byte[] vals=new byte[4];
       // Most significant byte first, the order byteArrayToInt reads back. Example: 258 gives
       // {0,0,1,2}.
       vals[0]=(byte)(val>>>24);
        vals[1]=(byte)(val>>>16);
        vals[2]=(byte)(val>>>8);
        vals[3]=(byte)(val);
        return vals;
    }

    /**
     * Writes 8 big-endian bytes, the order byteArrayToLong reads back.
     */
    public static byte[] longToByteArray(long value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.BYTES);
        byteBuffer.putLong(value);
        return byteBuffer.array();
    }

    @Override
    public void PlayButtonSFX(){
        mSoundManager.playSound(0);
    }

    public int GetGameStageForAnalytics(){
        return mAppState;
    }

    @Override
    public boolean ShouldDialogBeVisible_TopLevel(int in_dialogNumber, boolean in_bSuppressNewUserDialogs) {

        // Any state other than 0 makes every dialog visible. At state 0, suppression hides them
        // all.
        if(mAppState != 0 ){
            return true;
        }else{
            if(in_bSuppressNewUserDialogs)return false;
        }

        switch(in_dialogNumber){
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return false;

            case 15:
            return true;

            // Numbers not listed above, such as 3 and 11, are decided by the mid-level check.
            default:
                return ShouldDialogBeVisible_IntroScreen_MidLevel(in_dialogNumber);
        }
    }

    @Override
    public boolean GetDialogCancelable_TopLevel(int in_dialogNumber) {
        switch (in_dialogNumber) {
            case 0:
            case 5:
            case 18:
            case 21:
                return false;

            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return true;

            // Numbers not listed above, such as 3 and 11, are decided by the mid-level check.
            default:
                return GetDialogCancelable_Midlevel(in_dialogNumber);
        }
    }


    @Override
    protected String Get_PublicKey_PaidVersion() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    public String Get_VungleAppID(){
        return "YOUR_VUNGLE_APP_ID";
    }

    @Override
    public ViewGroup GetBaseLayoutForAdWarning() {
        ViewGroup rtg=(ViewGroup)findViewById(R.id.MainLayout);
        return rtg;
    }

    @Override
    public boolean GetAppAboutToShowCrossPromotionScreen() {
        if(mAppState>0)return false;
        // Only at app state 0 or below, and only on run counts divisible by 5 (0, 5, 10, ...).
        return mRunCount % 5 ==0;
    }

    public String Get_AdmobBannerID(){ return "YOUR_ADMOB_BANNER_ID"; }

    @Override
    public String Get_AdmobBannerID_Mediation() {
        return "YOUR_ADMOB_BANNER_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobBannerID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_BANNER_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobBannerID_AdmobOnly() {
        return "YOUR_ADMOB_BANNER_ID_ADMOB_ONLY";
    }

    public String Get_AdmobInterstitialID() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_GDPR_SUBSET";
    }

    @Override
    public String Get_AdmobInterstitialID_AdmobOnly() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_ADMOB_ONLY";
    }

    @Override
    public String Get_AdmobInterstitialID_Mediation() {
        return "YOUR_ADMOB_INTERSTITIAL_ID_MEDIATION";
    }

    @Override
    public String Get_AdmobRewardedID_AdmobGDPRSubset() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_AdmobRewardedID_AdmobOnly() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_AdmobRewardedID_Mediation() {
        return "YOUR_ADMOB_REWARDED_ID";
    }

    @Override
    public String Get_BannerID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_BANNER_ID";
    }

    @Override
    public String Get_BannerID_GP_MediumTablet_MAX() {
        return "YOUR_MAX_MEDIUM_TABLET_BANNER_ID";
    }

    @Override
    public String Get_BannerID_Gravite() {
        return "Hearts Banner";
    }

    @Override
    public String Get_BannerID_MAX() {
        return "YOUR_MAX_BANNER_ID";
    }

    @Override
    public String Get_InterstitialID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_INTERSTITIAL_ID";
    }

    @Override
    public String Get_InterstitialID_Gravite() {
        return "Hearts Inter";
    }

    @Override
    public String Get_InterstitialID_MAX() {
        return "YOUR_MAX_INTERSTITIAL_ID";
    }

    @Override
    public String Get_RewardedID_Amazon_MAX() {
        return "YOUR_MAX_AMAZON_REWARDED_ID";
    }

    @Override
    public String Get_RewardedID_Gravite() {
        return "Hearts Reward";
    }

    @Override
    public String Get_RewardedID_MAX() {
        return "YOUR_MAX_REWARDED_ID";
    }

    @Override
    public String Get_AppName(){ return "heartsfree"; }
    @Override
    public String Get_AppName_OldAndNew(final int n) {
        switch (n) {
            case 1:
                return getString(R.string.app_name_free_new);
            case 2:
                return getString(R.string.app_name_paid_old);
            // Any n other than 0, 1 or 2 gets the new paid name.
            default:
            case 3:
                return getString(R.string.app_name_paid_new);
            case 0:
                return getString(R.string.app_name_free_old);
        }
    }
    @Override
    public String  Get_AppTitle(){
        return getString(R.string.app_name);
    }
    @Override
    public int GetRunCounter(){
        return mRunCount;
    }


    @Override
    public ViewGroup Get_LayoutForPleaseWait() {
        if(findViewById(R.id.PleaseWaitHolder)!=null){
            return (ViewGroup)findViewById(R.id.PleaseWaitHolder);
        }else {
            return null;
        }

    }

    @Override
    public boolean GetLargeAdsOk() {
        // Large ads are allowed only when the inflated layout contains the xlarge tag view.
        return findViewById(R.id.xlarge_layout_tag) != null;
    }

    @Override
    public float Get_TextSizeForPleaseWait(){
        if(findViewById(R.id.TextView01)!=null){
            TextView tv=(TextView)findViewById(R.id.TextView01);
            // getTextSize is in pixels, so the result is doubled pixels. 50 is the fallback when
            // the view is absent.
            final float ts=tv.getTextSize();
            return ts*2;
        }else {
            return 50;
        }
    }

    public String  Get_Analytics_SampleRate(){
        return   getString(R.string.ga_sampleFrequency);
    }

    public String  Get_Analytics_TrackingID() {
        return  getString(R.string.ga_trackingId);
    }

    private void showTapScreenToast(boolean in_bIsClearOrPlay) {
        if (mHeartsView != null && mShowSpeedUp) {
            int scoreData[]=mHeartsView.eng_getScoreData();
            // Shows only when each of the first four score entries equals the entry four places
            // after it.
            if(scoreData[0]-scoreData[4]==0 && scoreData[1]-scoreData[5]==0 && scoreData[2]-scoreData[6]==0 && scoreData[3]-scoreData[7]==0) {

                // Cancel the previous toast so a new one replaces it and does not queue behind it.
                if (m_toast != null) {
                    m_toast.cancel();
                    m_toast = null;
                }
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast_tap, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) layout.findViewById(R.id.text);
                if (in_bIsClearOrPlay) {
                    text.setText(R.string.tap_to_clear);
                } else {
                    text.setText(R.string.tap_to_play);
                }
                text.setTypeface(mAppFont, Typeface.BOLD);
                int yOffset = mScreenSize[1] / 8;

                if (findViewById(R.id.p3) != null) {
                    View centre = findViewById(R.id.p3);
                    int centreY = (int) centre.getY();
                    int centreH = centre.getHeight();

                    // Places the toast half a p3 height below p3's bottom edge. Example: y 300,
                    // height 100 gives 450. getY is relative to p3's parent.
                    yOffset = centreY + centreH + centreH / 2;
                }

                m_toast = new Toast(getApplicationContext());
                m_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                m_toast.setDuration(Toast.LENGTH_SHORT);
                m_toast.setView(layout);
                m_toast.show();
            }
        }
    }

    private void showNewPopupOptionToast() {
        // Shown at most three times in total, and never when mNewUserAt2pt0 is set. The counter
        // only advances when a toast is actually shown.
        if(mNewUserAt2pt0 || mPopupOptionsCounter>2){
            return;
        }
        if(mHeartsView==null){
            return;
        }

        if(m_toast!=null){
            m_toast.cancel();
            m_toast=null;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(R.string.new_popup_option_toast);
        text.setTypeface(mAppFont, Typeface.BOLD);
        m_toast = new Toast(getApplicationContext());
        m_toast.setGravity(Gravity.CENTER, 0, mScreenSize[1]/8);
        m_toast.setDuration(Toast.LENGTH_LONG);
        m_toast.setView(layout);
        m_toast.show();
        mPopupOptionsCounter++;
    }

    private void updateFaceManager(){
        int players[]=null;
        ImageView faces[]=null,animFaces[]=null,animFaces2[]=null;

        // Slot 0 is a placeholder so array indexes match seats 1 to 3.
        players=new int[]{-1,mPlayerSelection[1],mPlayerSelection[2],mPlayerSelection[3]};
        faces=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face),(ImageView)findViewById(R.id.p3_face),(ImageView)findViewById(R.id.p4_face)};
        animFaces=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face_anim),(ImageView)findViewById(R.id.p3_face_anim),(ImageView)findViewById(R.id.p4_face_anim)};
        animFaces2=new ImageView[]{null,(ImageView)findViewById(R.id.p2_face_anim2),(ImageView)findViewById(R.id.p3_face_anim2),(ImageView)findViewById(R.id.p4_face_anim2)};

        // Passing all nulls turns face animation off completely.
        if(!mShowFaces || !mAnimateFaces){
            players=null;
            faces=null;
            animFaces=null;
            animFaces2=null;
        }
        mFaceManager.initPlayerAnimations(players,faces,animFaces,animFaces2);

    }
    private void setBackground(){

        // A custom bitmap overrides any selection.
        if(mCustomBackground != null){
            if(findViewById(R.id.backimage)!=null){
                ((ImageView)findViewById(R.id.backimage)).setImageBitmap(mCustomBackground);
            }
            return;
        }
        int setup=mBackgroundSelection;
        if(mBackgroundSelection==0){
            // Automatic choice cycles with the run count over 1..8, so bg_009 to bg_011 are only
            // reached by explicit selection. Example: run 0 gives 102 % 8 + 1 = 7, which is
            // bg_007.
            setup=((mRunCount + 102)%8)+1;
        }
        // Any value outside 1..11 falls back to bg_001.
        int id=R.drawable.bg_001;
        switch(setup){
            case 2:id=R.drawable.bg_002;break;
            case 3:id=R.drawable.bg_003;break;
            case 4:id=R.drawable.bg_004;break;
            case 5:id=R.drawable.bg_005;break;
            case 6:id=R.drawable.bg_006;break;
            case 7:id=R.drawable.bg_007;break;
            case 8:id=R.drawable.bg_008;break;
            case 9:id=R.drawable.bg_009;break;
            case 10:id=R.drawable.bg_010;break;
            case 11:id=R.drawable.bg_011;break;
            case 1:
            default:id=R.drawable.bg_001;break;
        }
        if(findViewById(R.id.backimage)!=null){
            ((ImageView)findViewById(R.id.backimage)).setImageResource(id);
        }

    }

    private void pushViewStack(int in_viewId){
        // Capacity is 20 entries, and mViewStackContents must hold at least that many. Pushes onto
        // a full stack are dropped silently.
        if(mViewStackCurrent<20){
            mViewStackContents[mViewStackCurrent++]=in_viewId;
        }
    }

    private void runPhotoPicker() {
        photoPickerLauncher.launch("image/*");
    }

    @Override
    public int GetDialogStyle() {
        return getDialogTheme();
    }

    @Override
    public boolean Get_ScreenTransitions() {
        return mScreenTransitions;
    }

    @Override
    public boolean Get_IsLayoutTransitioning() {
        // A missing layout counts as not transitioning. Only state 1 counts as settled.
        return findViewById(R.id.AIF_LinearLayout) != null &&
                ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1;
    }

    @Override
    public Typeface GetFont() {
        return mAppFont;
    }
    @Override
    protected byte[] Get_Salt() {
        return SALT;
    }

    @Override
    public void ShowActionBar(boolean in_bJustBeingPauseOnly) {
        // When the call only reflects a pause, the bar is shown only if it is configured as always
        // shown.
        if(in_bJustBeingPauseOnly && !mActionBarAlwaysShown)return;
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            tb.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) {
                // Rebuild the menu before showing the bar so its items match the current state.
                invalidateOptionsMenu();
                getSupportActionBar().show();
            }
        }
    }

    public void InvalidateActionBar() {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            if (getSupportActionBar() != null) {
                invalidateOptionsMenu();
            }
        }
    }

    public boolean IsActionBarShowing() {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            // Reports the toolbar view's visibility, not the support action bar's state.
            return tb.getVisibility() == View.VISIBLE;
        } else return false;
    }

    @Override
    public void HideActionBar(boolean in_bJustBeingSwitchingOff) {
        MaterialToolbar tb = findViewById(R.id.customToolbar);

        if (tb != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            tb.setVisibility(View.GONE);
        }
    }


    @Override
    public void LockGame_Specific() {
        if(findViewById(R.id.ButtonPlay)!=null){
            findViewById(R.id.ButtonPlay).setVisibility(View.INVISIBLE);
        }
        if(findViewById(R.id.Intro_CheckBox)!=null){
            findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void UnlockGame_Specific() {
        if(findViewById(R.id.ButtonPlay)!=null){
            findViewById(R.id.ButtonPlay).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void SaveAppSettings() {
        saveLocalVals();
    }

    @Override
    public boolean GetAIFNET_AreWeAtStartOfApp() {
        // Zero and negative states both count as the start of the app.
        return  mAppState <=0;
    }

	/**
	 * Builds a preview of the session statistics that already counts the game in progress. It
	 * works only on copies (the old_user locals and mStatsPerCharacter_Temp), so the session
	 * totals are not changed by showing this table.
	 */
	public void addCurrentPlayerStatsToDialogTable(TableLayout statsTable1, TableLayout statsTable2, TextView textViewGames, TextView textViewHands, boolean enlarged)
	{
		//save user's previous statistics for later
		int old_userWins = mUserStats_session.mWins;
		int old_userDraws = mUserStats_session.mDraws;
		int old_userLosses = mUserStats_session.mLosses;
		long old_userPointsShare = mUserStats_session.mPointsShareWeighted;
		int old_userHands = mUserStats_session.mHands;
		int old_userHands_JoD = mUserStats_session.mHands_JoD;
		// A copied array, so incrementing positions below leaves mUserStats_session unchanged.
		int[] old_userPositions = new int[4];
		System.arraycopy(mUserStats_session.mPositions, 0, old_userPositions, 0, 4);
		int old_userMoons = mUserStats_session.mMoons;
		int old_userQoS = mUserStats_session.mQoS;
		int old_userJoD = mUserStats_session.mJoD;

		int[] scoreDataForCurrentRound = mHeartsView.eng_getScoreData();
		int handCount = mHeartsView.getRoundsPlayed();

		// This is integer division, so scoreSum must be nonzero or ArithmeticException is thrown.
		// Example: scores 26,13,0,39 give a sum of 78. With 4 hands, seat 0 gets 10000*26*4/78 =
		// 13333.
		int scoreSum = scoreDataForCurrentRound[0] + scoreDataForCurrentRound[1] + scoreDataForCurrentRound[2] + scoreDataForCurrentRound[3];
		int[] pointsShare = new int[4];
		for (int i = 0; i < 4; ++i)
			pointsShare[i] = 10000 * scoreDataForCurrentRound[i] * handCount / scoreSum;

		// Fresh objects, with mPositions copied element by element. Incrementing the temp copies
		// below therefore never touches the session arrays.
		for (int i = 0; i < 18; ++i)
		{
			mStatsPerCharacter_Temp[i] = new StatsForCharacter();
			mStatsPerCharacter_Temp[i].mHands = mStatsPerCharacter_session[i].mHands;
			mStatsPerCharacter_Temp[i].mHands_JoD = mStatsPerCharacter_session[i].mHands_JoD;
			mStatsPerCharacter_Temp[i].mLosses = mStatsPerCharacter_session[i].mLosses;
			mStatsPerCharacter_Temp[i].mWins = mStatsPerCharacter_session[i].mWins;
			mStatsPerCharacter_Temp[i].mDraws = mStatsPerCharacter_session[i].mDraws;
			mStatsPerCharacter_Temp[i].mPointsShareWeighted = mStatsPerCharacter_session[i].mPointsShareWeighted;
			System.arraycopy(mStatsPerCharacter_session[i].mPositions, 0, mStatsPerCharacter_Temp[i].mPositions, 0, 4);
			mStatsPerCharacter_Temp[i].mQoS = mStatsPerCharacter_session[i].mQoS;
			mStatsPerCharacter_Temp[i].mJoD = mStatsPerCharacter_session[i].mJoD;
			mStatsPerCharacter_Temp[i].mMoons = mStatsPerCharacter_session[i].mMoons;
		}

		// This array is sorted in place below; the unsorted scoreDataForCurrentRound is still
		// needed for indices 9..20 and the draw check.
		int[] scoreDataForCurrentRound_withPlayer = mHeartsView.eng_getScoreData();
		int[] order = new int[4];
		order[0] = 0;
		order[1] = 1;
		order[2] = 2;
		order[3] = 3;
		int loop1;
		int loop2;
		// Bubble sort into ascending score. order[] moves with the scores, so afterwards order[k]
		// is the seat with the k-th lowest score. Finishing position index 0 goes to the lowest
		// score.
		for (loop1 = 0; loop1 < 3; ++loop1)
			for (loop2 = 0; loop2 < (3 - loop1); ++loop2)
				if (scoreDataForCurrentRound_withPlayer[loop2] > scoreDataForCurrentRound_withPlayer[loop2+1])
				{
					int orderTemp = order[loop2];
					order[loop2] = order[loop2+1];
					order[loop2+1] = orderTemp;

					int scoreTemp = scoreDataForCurrentRound_withPlayer[loop2];
					scoreDataForCurrentRound_withPlayer[loop2] = scoreDataForCurrentRound_withPlayer[loop2+1];
					scoreDataForCurrentRound_withPlayer[loop2+1] = scoreTemp;
				}

		int prevScore = scoreDataForCurrentRound_withPlayer[0];
		int[] inputOrder = new int[4];
		inputOrder[0] = 0;
		inputOrder[1] = 1;
		inputOrder[2] = 2;
		inputOrder[3] = 3;
		// equal scores share the same finishing position
		for (loop1 = 0; loop1 < 4; ++loop1)
		{
			if (loop1 > 0)
				if (scoreDataForCurrentRound_withPlayer[loop1] == scoreDataForCurrentRound_withPlayer[loop1-1])
					inputOrder[loop1] = inputOrder[loop1-1];
		}

		// Seat 0 is the user. Seats 1..3 are mapped through mPlayerSelection to a character index
		// 0..17.
		for (loop1 = 0; loop1 < 4; ++loop1)
			if (order[loop1] == 0)
				++old_userPositions[inputOrder[loop1]];
			else
				++mStatsPerCharacter_Temp[mPlayerSelection[order[loop1]]].mPositions[inputOrder[loop1]];
			
		// Score data holds per-seat counts at indices 9..12, 13..16 and 17..20, with seat 0 first
		// in each group.
		old_userQoS += scoreDataForCurrentRound[9];
		old_userJoD += scoreDataForCurrentRound[13];
		old_userMoons += scoreDataForCurrentRound[17];

		mStatsPerCharacter_Temp[mPlayerSelection[1]].mQoS += scoreDataForCurrentRound[10];
		mStatsPerCharacter_Temp[mPlayerSelection[2]].mQoS += scoreDataForCurrentRound[11];
		mStatsPerCharacter_Temp[mPlayerSelection[3]].mQoS += scoreDataForCurrentRound[12];
		mStatsPerCharacter_Temp[mPlayerSelection[1]].mJoD += scoreDataForCurrentRound[14];
		mStatsPerCharacter_Temp[mPlayerSelection[2]].mJoD += scoreDataForCurrentRound[15];
		mStatsPerCharacter_Temp[mPlayerSelection[3]].mJoD += scoreDataForCurrentRound[16];
		mStatsPerCharacter_Temp[mPlayerSelection[1]].mMoons += scoreDataForCurrentRound[18];
		mStatsPerCharacter_Temp[mPlayerSelection[2]].mMoons += scoreDataForCurrentRound[19];
		mStatsPerCharacter_Temp[mPlayerSelection[3]].mMoons += scoreDataForCurrentRound[20];

		old_userHands += handCount;
		old_userPointsShare += pointsShare[0];

		// Only one of win, draw or loss is counted. If none of the three tests holds, the user's
		// record is unchanged.
		if (mHeartsView.userWonVsAI())
			++old_userWins;
		else
			if (mHeartsView.userDrawVsAI())
				++old_userDraws;
		else
			if (mHeartsView.userLostVsAI())
				++old_userLosses;

		mStatsPerCharacter_Temp[mPlayerSelection[1]].mPointsShareWeighted += pointsShare[1];
		mStatsPerCharacter_Temp[mPlayerSelection[2]].mPointsShareWeighted += pointsShare[2];
		mStatsPerCharacter_Temp[mPlayerSelection[3]].mPointsShareWeighted += pointsShare[3];

		mStatsPerCharacter_Temp[mPlayerSelection[1]].mHands += handCount;
		mStatsPerCharacter_Temp[mPlayerSelection[2]].mHands += handCount;
		mStatsPerCharacter_Temp[mPlayerSelection[3]].mHands += handCount;
		// Hands are counted toward the jack column only while that option is on. This matches the
		// extra ninth column built below.
		if (mJackOption == 1)
		{
			mStatsPerCharacter_Temp[mPlayerSelection[1]].mHands_JoD += handCount;
			mStatsPerCharacter_Temp[mPlayerSelection[2]].mHands_JoD += handCount;
			mStatsPerCharacter_Temp[mPlayerSelection[3]].mHands_JoD += handCount;
		}

		// At most one AI branch applies. States 3, 4 and 5 credit the win to seat 1, 2 or 3, and
		// the other two seats take losses. State 6 gives a draw to every AI seat holding the
		// lowest score and a loss to the rest.
		if (mHeartsView.userWonVsAI())
		{
			++mStatsPerCharacter_Temp[mPlayerSelection[1]].mLosses;
			++mStatsPerCharacter_Temp[mPlayerSelection[2]].mLosses;
			++mStatsPerCharacter_Temp[mPlayerSelection[3]].mLosses;
		}
		else
			if (mHeartsView.eng_testGameState() == 3)
			{
				++mStatsPerCharacter_Temp[mPlayerSelection[1]].mWins;
				++mStatsPerCharacter_Temp[mPlayerSelection[2]].mLosses;
				++mStatsPerCharacter_Temp[mPlayerSelection[3]].mLosses;
				}
			else
				if (mHeartsView.eng_testGameState() == 4)
				{
					++mStatsPerCharacter_Temp[mPlayerSelection[1]].mLosses;
					++mStatsPerCharacter_Temp[mPlayerSelection[2]].mWins;
					++mStatsPerCharacter_Temp[mPlayerSelection[3]].mLosses;
			}
			else
				if (mHeartsView.eng_testGameState() == 5)
				{
					++mStatsPerCharacter_Temp[mPlayerSelection[1]].mLosses;
					++mStatsPerCharacter_Temp[mPlayerSelection[2]].mLosses;
					++mStatsPerCharacter_Temp[mPlayerSelection[3]].mWins;
				}
				else
					if (mHeartsView.eng_testGameState() == 6)
					{
						// Starting value above any expected score, so the first comparison always
						// replaces it.
						int lowestScore = 99999;
						for (loop1 = 0; loop1 < 4; ++loop1)
							if (scoreDataForCurrentRound[loop1] < lowestScore)
								lowestScore = scoreDataForCurrentRound[loop1];
						if (scoreDataForCurrentRound[1] == lowestScore)
							++mStatsPerCharacter_Temp[mPlayerSelection[1]].mDraws;
						else
							++mStatsPerCharacter_Temp[mPlayerSelection[1]].mLosses;
						if (scoreDataForCurrentRound[2] == lowestScore)
							++mStatsPerCharacter_Temp[mPlayerSelection[2]].mDraws;
						else
							++mStatsPerCharacter_Temp[mPlayerSelection[2]].mLosses;
						if (scoreDataForCurrentRound[3] == lowestScore)
							++mStatsPerCharacter_Temp[mPlayerSelection[3]].mDraws;
						else
							++mStatsPerCharacter_Temp[mPlayerSelection[3]].mLosses;
					}


		statsTable1.removeAllViews();
		statsTable2.removeAllViews();

		// Text and column sizes are scaled by 1.5 in the enlarged dialog.
		float statsMultiplier = ((enlarged == false) ? 1.0f : 1.5f);

		String[] nameStrings = new String[3];
		String[] statStrings;
		if (mJackOption == 1)
			statStrings = new String[9];
		else
			statStrings = new String[8];
		nameStrings[0] = "";
		nameStrings[1] = "";
		nameStrings[2] = "";
		statStrings[0] = getString(R.string.stats_wins);
		statStrings[1] = getString(R.string.stats_pts);
		statStrings[2] = getString(R.string.stats_1st);
		statStrings[3] = getString(R.string.stats_2nd);
		statStrings[4] = getString(R.string.stats_3rd);
		statStrings[5] = getString(R.string.stats_4th);
		statStrings[6] = "";
		statStrings[7] = "";
		if (mJackOption == 1)
			statStrings[8] = "";
		int[] nameIcons = new int[3];
		int[] statIcons;
		if (mJackOption == 1)
			statIcons = new int[9];
		else
			statIcons = new int[8];
		nameIcons[0] = -1;
		nameIcons[1] = -1;
		nameIcons[2] = -1;
		statIcons[0] = -1;
		statIcons[1] = -1;
		statIcons[2] = -1;
		statIcons[3] = -1;
		statIcons[4] = -1;
		statIcons[5] = -1;
		statIcons[6] = R.drawable.stats_moon;
		statIcons[7] = R.drawable.stats_qs;
		if (mJackOption == 1)
			statIcons[8] = R.drawable.stats_jd;
		int[] columnWidths;
		if (mJackOption == 1)
			columnWidths = new int[9];
		else
			columnWidths = new int[8];
		int[] nameColumns = new int[3];
		nameColumns[0] = 25;
		nameColumns[1] = 25;
		nameColumns[2] = 40;
		columnWidths[0] = 50;
		columnWidths[1] = 50;
		columnWidths[2] = 40;
		columnWidths[3] = 40;
		columnWidths[4] = 40;
		columnWidths[5] = 40;
		columnWidths[6] = 40;
		columnWidths[7] = 40;
		if (mJackOption == 1)
			columnWidths[8] = 40;

		// Header rows. The moon, queen and jack icons appear only here; they are reset to -1
		// afterwards so data rows show text only.
		TableRow newTableRow1 = createStatsRow_FixedSizes(statsTable1, null, nameStrings, nameColumns, 13.0f, Color.BLACK, 2.0f, -1, Color.BLACK, statsMultiplier);
		statsTable1.addView(newTableRow1);
		TableRow newTableRow2 = createStatsRow_FixedSizes(statsTable2, statIcons, statStrings, columnWidths, 13.0f, Color.BLACK, 2.0f, 5, Color.BLACK, statsMultiplier);
		statsTable2.addView(newTableRow2);

		statIcons[6] = -1;
		statIcons[7] = -1;
		if (mJackOption == 1)
			statIcons[8] = -1;

		final TableRow[] orderedRows_1 = new TableRow[4];
		final TableRow[] orderedRows_2 = new TableRow[4];
		final int[] orderedIds = new int[4];
		final float[] orderedWeights = new float[4];

		StatsForCharacter mStatsPerCharacter_Local;

		// -1 marks the user row. The colouring below uses it to give that row a different tint.
		orderedIds[0] = -1;
		nameStrings[0] = "-";
		nameStrings[1] = "-";
		nameStrings[2] = getString(R.string.player);

		statStrings[0] = "-";
		statStrings[1] = "-";
		statStrings[2] = "-";
		statStrings[3] = "-";
		statStrings[4] = "-";
		statStrings[5] = "-";

		statStrings[6] = "-";
		statStrings[7] = "-";
		if (mJackOption == 1)
			statStrings[8] = "-";

		if (old_userPositions[0] > 0)
			statStrings[2] = formatTableEntry(old_userPositions[0]);
		if (old_userPositions[1] > 0)
			statStrings[3] = formatTableEntry(old_userPositions[1]);
		if (old_userPositions[2] > 0)
			statStrings[4] = formatTableEntry(old_userPositions[2]);
		if (old_userPositions[3] > 0)
			statStrings[5] = formatTableEntry(old_userPositions[3]);

		if (old_userMoons > 0)
			statStrings[6] = formatTableEntry(old_userMoons);
		if (old_userQoS > 0)
			statStrings[7] = formatTableEntry(old_userQoS);
		if (mJackOption == 1 && old_userJoD > 0)
			statStrings[8] = formatTableEntry(old_userJoD);

		// Draws count as wins here. Example: 3 wins, 1 draw, 4 losses gives 400/8 = 50%. The value
		// stays -1, shown as "-", when no games were recorded.
		int old_userWinPercentage = -1;
		if ((old_userWins + old_userDraws + old_userLosses) > 0)
			old_userWinPercentage = (old_userWins * 100 + old_userDraws * 100) / (old_userWins + old_userDraws + old_userLosses);
		if (old_userWinPercentage >= 0)
			statStrings[0] = String.valueOf(old_userWinPercentage) + "%";

		if (old_userHands >= 0)
			statStrings[1] = String.valueOf(String.format(Locale.US, "%.1f", (float)old_userPointsShare / old_userHands / 100.0f) + "%");

		orderedWeights[0] = getWeightForOrdering(old_userPositions, true);

		nameIcons[0] = R.drawable.face_00;
		orderedRows_1[0] = createStatsRow_FixedSizes(statsTable1, nameIcons, nameStrings, nameColumns, 13.0f, Color.BLACK, 2.0f, -1, Color.BLACK, statsMultiplier);
		orderedRows_2[0] = createStatsRow_FixedSizes(statsTable2, statIcons, statStrings, columnWidths, 13.0f, Color.BLACK, 2.0f, 5, Color.BLACK, statsMultiplier);

		int rowCount = 1;
		// Walks character ids from 17 down to 0 and adds one row for each id held by seats 1..3.
		// Filling rows 1..3 relies on the three seats holding different characters.
		for (int loop = 17; loop >= 0; --loop)
			if ((mPlayerSelection[1] == loop) || (mPlayerSelection[2] == loop) || (mPlayerSelection[3] == loop))
			{
				orderedIds[rowCount] = loop;
				nameStrings[0] = "-";
				nameStrings[1] = "-";
				nameStrings[2] = getString(characterNames[loop]);

				statStrings[0] = "-";
				statStrings[1] = "-";
				statStrings[2] = "-";
				statStrings[3] = "-";
				statStrings[4] = "-";
				statStrings[5] = "-";

				statStrings[6] = "-";
				statStrings[7] = "-";
				if (mJackOption == 1)
					statStrings[8] = "-";


				mStatsPerCharacter_Local = mStatsPerCharacter_Temp[loop];
				int winPercentage = -1;
				if ((mStatsPerCharacter_Local.mWins + mStatsPerCharacter_Local.mLosses + mStatsPerCharacter_Local.mDraws) > 0)
					winPercentage = (mStatsPerCharacter_Local.mWins * 100 + mStatsPerCharacter_Local.mDraws * 100) / (mStatsPerCharacter_Local.mWins + mStatsPerCharacter_Local.mLosses + mStatsPerCharacter_Local.mDraws);

				if (mStatsPerCharacter_Local.mPositions[0] > 0)
					statStrings[2] = formatTableEntry(mStatsPerCharacter_Local.mPositions[0]);
				if (mStatsPerCharacter_Local.mPositions[1] > 0)
					statStrings[3] = formatTableEntry(mStatsPerCharacter_Local.mPositions[1]);
				if (mStatsPerCharacter_Local.mPositions[2] > 0)
					statStrings[4] = formatTableEntry(mStatsPerCharacter_Local.mPositions[2]);
				if (mStatsPerCharacter_Local.mPositions[3] > 0)
					statStrings[5] = formatTableEntry(mStatsPerCharacter_Local.mPositions[3]);

				if (mStatsPerCharacter_Local.mMoons > 0)
					statStrings[6] = formatTableEntry(mStatsPerCharacter_Local.mMoons);
				if (mStatsPerCharacter_Local.mQoS > 0)
					statStrings[7] = formatTableEntry(mStatsPerCharacter_Local.mQoS);
				if (mJackOption == 1 && mStatsPerCharacter_Local.mJoD > 0)
					statStrings[8] = formatTableEntry(mStatsPerCharacter_Local.mJoD);

				if (winPercentage >= 0)
					statStrings[0] = String.valueOf(winPercentage) + "%";

				if (mStatsPerCharacter_Local.mHands > 0)
					statStrings[1] = String.valueOf(String.format(Locale.US, "%.1f", (float)mStatsPerCharacter_Local.mPointsShareWeighted / mStatsPerCharacter_Local.mHands / 100.0f) + "%");

				orderedWeights[rowCount] = getWeightForOrdering(mStatsPerCharacter_Temp[loop].mPositions, false);

				nameIcons[0] = characterFaces[loop];
				nameIcons[1] = characterDisplayedDifficulties_small[loop];
				orderedRows_1[rowCount] = createStatsRow_FixedSizes(statsTable1, nameIcons, nameStrings, nameColumns, 13.0f, Color.BLACK, 2.0f, -1, Color.BLACK, statsMultiplier);
				orderedRows_2[rowCount] = createStatsRow_FixedSizes(statsTable2, statIcons, statStrings, columnWidths, 13.0f, Color.BLACK, 2.0f, 5, Color.BLACK, statsMultiplier);

				++rowCount;
			}


		// Bubble sort into descending weight. Rows, weights and ids are swapped together so
		// orderedIds stays aligned with the rows. Rows with equal weights keep their order, so the
		// user row stays ahead of an equal character row.
		boolean sorted = false;
		while (!sorted)
		{
			sorted = true;

			for (int loop = 0; loop < 3; ++loop)
			{
				if (orderedWeights[loop] < orderedWeights[loop+1])
				{
					TableRow rowTemp = orderedRows_1[loop];
					orderedRows_1[loop] = orderedRows_1[loop+1];
					orderedRows_1[loop+1] = rowTemp;

					rowTemp = orderedRows_2[loop];
					orderedRows_2[loop] = orderedRows_2[loop+1];
					orderedRows_2[loop+1] = rowTemp;

					float weightTemp = orderedWeights[loop];
					orderedWeights[loop] = orderedWeights[loop+1];
					orderedWeights[loop+1] = weightTemp;

					int idTemp = orderedIds[loop];
					orderedIds[loop] = orderedIds[loop+1];
					orderedIds[loop+1] = idTemp;

					sorted = false;
				}
			}
		}

		for (int loop = 0; loop < 4; ++loop)
			statsTable1.addView(orderedRows_1[loop]);

		for (int loop = 0; loop < 4; ++loop)
			statsTable2.addView(orderedRows_2[loop]);


		// Starts at 1 to skip the header row, so row loop corresponds to orderedIds[loop-1].
		// Children whose class is exactly View are left uncoloured. The alpha alternates with row
		// parity.
		for (int loop = 1; loop < statsTable1.getChildCount(); ++loop)
		{
			TableRow tableRow = (TableRow) statsTable1.getChildAt(loop);
			for (int rowLoop = 0; rowLoop < tableRow.getChildCount(); ++rowLoop)
			{
				View subView = tableRow.getChildAt(rowLoop);
				if (subView.getClass() != android.view.View.class)
				{
					if (orderedIds[loop-1] == -1)
						subView.setBackgroundColor((loop % 2 == 0) ? 0x30FFFF00 : 0x38FFFF00);
					else
						subView.setBackgroundColor((loop % 2 == 0) ? 0x20000000 : 0x28000000);
				}
			}
		}

		for (int loop = 1; loop < statsTable2.getChildCount(); ++loop)
		{
			TableRow tableRow = (TableRow) statsTable2.getChildAt(loop);
			int colourSelect = 0;
			// colourSelect counts only coloured cells, so the column stripes alternate across
			// visible cells.
			for (int rowLoop = 0; rowLoop < tableRow.getChildCount(); ++rowLoop)
			{
				View subView = tableRow.getChildAt(rowLoop);
				if (subView.getClass() != android.view.View.class)
				{
					if (orderedIds[loop-1] == -1)
					{
						if ((colourSelect % 2) == 0)
							subView.setBackgroundColor((loop % 2 == 0) ? 0x28FFFF00 : 0x20FFFF00);
						else
							subView.setBackgroundColor((loop % 2 == 0) ? 0x30FFFF00 : 0x38FFFF00);
					}
					else
					{
						if ((colourSelect % 2) == 0)
							subView.setBackgroundColor((loop % 2 == 0) ? 0x18000000 : 0x10000000);
						else
						subView.setBackgroundColor((loop % 2 == 0) ? 0x20000000 : 0x28000000);
					}
					++colourSelect;
				}
			}
		}


		// The totals shown include the current game, because they come from the updated locals.
		textViewGames.setText(String.format(Locale.US, "%s %d", getString(R.string.games_played), old_userWins + old_userDraws + old_userLosses));
		textViewHands.setText(String.format(Locale.US, "%s %d", getString(R.string.hands_played), old_userHands));
	}

	private static final String kSaveRecordsFilename = "hearts-saverecords.save";

	public void addStatsRowData(String[] columns, int numGames, int[] gamePositionStats, long totalPoints, int numMoons, int numQoS, int numJoD, int numHands, int numHands_JoD) {
		// Keeps at most one decimal and drops a trailing ".0": 33.333 gives "33.3", 25.0 gives
		// "25".
		DecimalFormat myformat = new DecimalFormat("0.#");
		myformat.setDecimalSeparatorAlwaysShown(false);
		// Columns 1 to 9 are written only when their count is positive; otherwise whatever the
		// caller put in them stays.
		if (mViewStatsAsPercentage == false) {
			if (numGames > 0) {
				columns[1] = formatTableEntry(gamePositionStats[0]);
				columns[2] = formatTableEntry(gamePositionStats[1]);
				columns[3] = formatTableEntry(gamePositionStats[2]);
				columns[4] = formatTableEntry(gamePositionStats[3]);
			}
			if (numHands > 0) {
				// Points are averaged per hand and divided by 100 before "%" is appended, so each
				// hand's share is counted in hundredths of a percent: 25000 over 10 hands shows
				// "25%".
				columns[5] = String.valueOf(myformat.format(((float)totalPoints / (float)numHands) / 100.0f) + "%");
				columns[6] = formatTableEntry(numHands);
				columns[7] = formatTableEntry(numMoons);
				columns[8] = formatTableEntry(numQoS);
			}
		} else {
			if (numGames > 0) {
				// Share of games finished in each place, e.g. 3 of 8 games shows "37.5%".
				columns[1] = String.valueOf(myformat.format((float)(gamePositionStats[0] * 100.0f) / (float)numGames) + "%");
				columns[2] = String.valueOf(myformat.format((float)(gamePositionStats[1] * 100.0f) / (float)numGames) + "%");
				columns[3] = String.valueOf(myformat.format((float)(gamePositionStats[2] * 100.0f) / (float)numGames) + "%");
				columns[4] = String.valueOf(myformat.format((float)(gamePositionStats[3] * 100.0f) / (float)numGames) + "%");
			}
			if (numHands > 0) {
				columns[5] = String.valueOf(myformat.format(((float)totalPoints / (float)numHands) / 100.0f) + "%");
				columns[6] = formatTableEntry(numHands);
				columns[7] = String.valueOf(myformat.format((float)(numMoons * 100.0f) / (float)(numHands)) + "%");
				columns[8] = String.valueOf(myformat.format((float)(numQoS * 100.0f) / (float)(numHands)) + "%");
			} 
		}
		if ((numJoD > 0) && (numHands > 0)) {
			if (mViewStatsAsPercentage == false) {
				columns[9] = formatTableEntry(numJoD);
			} else {
				// The jack percentage is over numHands_JoD, not numHands, though the guard above
				// tests numHands.
				columns[9] = String.valueOf(myformat.format((numJoD * 100.0f) / (float)(numHands_JoD)) + "%");
			}
		}
	}

	@Override
	protected boolean areThereExistingInternalStatsLogged() {
		int totalGames = 0;
		// Arrays must hold at least 18 entries; legacy totals count too.
		for(int i = 0; i < 18; i++) {
			totalGames += mStatsPerCharacter_all[i].mWins + mStatsPerCharacter_all[i].mLosses + mStatsPerCharacter_all[i].mDraws;
			totalGames += mStatsPerCharacter_legacy[i].mWins + mStatsPerCharacter_legacy[i].mLosses + mStatsPerCharacter_legacy[i].mDraws;
		}
		return totalGames > 0;
	}

	@Override
	protected boolean attemptInternalStatsLoad() {
		try {
			// Success here means only that the records file opens; its contents are not read.
			openFileInput(kSaveRecordsFilename).close();
			return true;
		}
		catch (FileNotFoundException fiex) {
			// No saved records yet: fall back to restoring defaults
			restoreEverything(true);
			return false;
		}
		catch (IOException ioex) {
			return true;
		}
	}


	/**
	 * Switches to a stage: 0 splash, 1 cross-promotion, 3 match settings, 4 settings, 5 and 6
	 * help, 7 game, 9 stats, or -1 to go back. Unknown stages inflate nothing but still run the
	 * shared setup below.
	 */
	public void changeCurrentStage_Final(int newStage)
	{
		// For any stage other than 0, a locked game ends the activity.
		if ((newStage != 0) && (mGameLocked))
		{
			finish();
		}

		// Cleared on every stage change.
		mFullScreenAdShowing = false;

		mAppState_Previous = mAppState;
		// -1 means go back: the previous stage comes off the view stack, and an empty stack (-1)
		// closes the activity instead of building a screen.
		if (newStage == -1)
		{
			mAppState = popViewStack();
			if (mAppState == -1)
			{
				finish();
				return;
			}
		}
		else
		{
			mAppState = newStage;
			// The cross-promotion screen is never put on the view stack.
			if (mAppState_Previous != 1) pushViewStack(mAppState_Previous);
		}

		// Runs after mAppState is chosen but before the new layout is inflated, so the old stage
		// is torn down using the value saved in mAppState_Previous.
		cleanUpStage(mAppState_Previous);

		HelperAPIs.getScreenSize(mActivityContext);

		TextView aboutTextView = null;

		switch(mAppState)
		{
			case 0:
				setContentView(R.layout.layout_splash);

				mHeartsView = findViewById(R.id.hearts);
				// The splash view gets no controls (all nulls) and sets up a match for display,
				// with all four seats at difficulty 15 and style 0. Its first argument is -1,
				// where the game screen passes 0.
				mHeartsView.initView(mActivityHandler, null, null, null, null, null, null, null, null, null, null, null, null, null, false, mTapToPlay, false, false, 0, mPieceSelection, false, false, false);
				{
					int[] diffs = new int[4];
					int[] styles = new int[4];
					for (int loop=0;loop<4;loop++)
					{
						diffs[loop] = 15;
						styles[loop] = 0;
					}

					mHeartsView.setUpNewMatch(-1, diffs, styles, 150, 2, 0, 0);
				}

				// openFileInput serves only as an existence check: with no records file the
				// FileNotFoundException is caught and nothing is restored.
				try
				{
					openFileInput("hearts-saverecords.save").close();
					restoreEverything(true);
				}
				catch (IOException fnfe)
				{
				}

				findViewById(R.id.ButtonPlay).requestFocus();
				((CheckBox)findViewById(R.id.Intro_CheckBox)).setChecked(mLastIntroSoundChoice);
				findViewById(R.id.ButtonPlay).setOnClickListener(mClickListener);

				{
					TextView tv = findViewById(R.id.TextView01);
					if (tv != null)
					{
						ViewGroup vg = (ViewGroup)tv.getParent();

						if (IsVersionPaid())
						{
							createPrivacyLink(vg, tv, false, false, false);
						}
						else
						{
							createPrivacyLink_Button(vg, tv, false, false, false, Color.BLACK);
						}

						aboutTextView = tv;
					}

					if (findViewById(R.id.Intro_CheckBox) != null) findViewById(R.id.Intro_CheckBox).setVisibility(View.INVISIBLE);
				}

				if (findViewById(R.id.Logo) != null)
				{
					((ImageView)findViewById(R.id.Logo)).setClickable(true);
					((ImageView)findViewById(R.id.Logo)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSoundManager.playSound(0);
							processViewAllGamesClick();
						}
					});
				}

				// The version dialog (message 995) is posted with a 1 s delay only while
				// mVersionDialogDoneUpTo is below 3 and mRunCount is non-negative. Otherwise it is
				// marked done so that it never appears.
				if ((mVersionDialogDoneUpTo < 3) && (mRunCount >= 0))
				{
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(995), 1000);
				}
				else
				{
					// make sure this is marked as done.
					mVersionDialogDoneUpTo = 3;
				}
				break;

			case 1:
				setContentView(R.layout.layout_crossprom_dynamic);

				// At a view stack depth of 2 or less the exit button reads "continue"; deeper than
				// that it reads "back".
				if (mViewStackCurrent <= 2)
				{
					((TextView) findViewById(R.id.CrossProm_ExitButton)).setText(R.string.continue_message);
				}
				else
				{
					((TextView) findViewById(R.id.CrossProm_ExitButton)).setText(R.string.back);
				}

				// These four arrays are parallel: entry i of each belongs to slot i, so all must
				// keep the same order and length (12). They are assigned before
				// prepareMoreGamesLayout() is called.
				crossPromButtons = new int[] {
						R.id.CrossPromImage01,
						R.id.CrossPromImage02,
						R.id.CrossPromImage03,
						R.id.CrossPromImage04,
						R.id.CrossPromImage05,
						R.id.CrossPromImage06,
						R.id.CrossPromImage07,
						R.id.CrossPromImage08,
						R.id.CrossPromImage09,
						R.id.CrossPromImage10,
						R.id.CrossPromImage11,
						R.id.CrossPromImage12
				};
				crossPromText = new int[] {
						R.id.CrossPromText01,
						R.id.CrossPromText02,
						R.id.CrossPromText03,
						R.id.CrossPromText04,
						R.id.CrossPromText05,
						R.id.CrossPromText06,
						R.id.CrossPromText07,
						R.id.CrossPromText08,
						R.id.CrossPromText09,
						R.id.CrossPromText10,
						R.id.CrossPromText11,
						R.id.CrossPromText12
				};
				crossPromTick = new int[] {
						R.id.CrossPromTick01,
						R.id.CrossPromTick02,
						R.id.CrossPromTick03,
						R.id.CrossPromTick04,
						R.id.CrossPromTick05,
						R.id.CrossPromTick06,
						R.id.CrossPromTick07,
						R.id.CrossPromTick08,
						R.id.CrossPromTick09,
						R.id.CrossPromTick10,
						R.id.CrossPromTick11,
						R.id.CrossPromTick12
				};

				crossPromSlots = new int[] {
						R.id.CrossPromImage01_holder,
						R.id.CrossPromImage02_holder,
						R.id.CrossPromImage03_holder,
						R.id.CrossPromImage04_holder,
						R.id.CrossPromImage05_holder,
						R.id.CrossPromImage06_holder,
						R.id.CrossPromImage07_holder,
						R.id.CrossPromImage08_holder,
						R.id.CrossPromImage09_holder,
						R.id.CrossPromImage10_holder,
						R.id.CrossPromImage11_holder,
						R.id.CrossPromImage12_holder
				};

				prepareMoreGamesLayout();

				if (findViewById(R.id.CrossProm_ViewAll) != null) findViewById(R.id.CrossProm_ViewAll).setOnClickListener(mClickListener);
				findViewById(R.id.CrossProm_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.CrossProm_ExitButton).requestFocus();
				break;

			case 5:
				setContentView(R.layout.layout_help);

				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);

				findViewById(R.id.Help_RulesButton).setOnClickListener(mClickListener);
				Linkify.addLinks((TextView)findViewById(R.id.TextView02), Linkify.ALL);

				break;
			case 6:
				setContentView(R.layout.layout_help2);

				findViewById(R.id.ScrollView).requestFocus();
				findViewById(R.id.Help_ExitButton).setOnClickListener(mClickListener);

				break;
			case 4:
				setContentView(R.layout.layout_settings);

				{
					LinearLayout ll = findViewById(R.id.AIF_LinearLayout);
					float textSize = ((TextView)findViewById(R.id.Settings_CheckBox01)).getTextSize();
					// getTextSize() returns pixels, so the size is scaled to 4/5 (for example 40px
					// becomes 32px) and then set back with COMPLEX_UNIT_PX. Setting it as sp would
					// scale it a second time.
					textSize = textSize*4.0f/5.0f;

					TextView tv = new TextView(this);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					tv.setTextColor(Color.LTGRAY);
					tv.setShadowLayer(1.5f, 1.0f, 1.0f, Color.BLACK);
					tv.setLayoutParams(lp);

					if (IsVersionPaid())
					{
						createPrivacyLink(ll, tv, false, false, false);
					}
					else
					{
						createPrivacyLink_Button(ll, tv, false, false, false, Color.BLACK);
					}
					mSettingsVisited = true;

					aboutTextView = tv;
				}

				findViewById(R.id.Settings_CheckBox01).requestFocus();
				findViewById(R.id.Settings_CheckBox01).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox02).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox03).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox04).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox05).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox06).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox07).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox08).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox09).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox10).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox11).setOnClickListener(mClickListener);

				findViewById(R.id.Settings_CheckBox20).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox21).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_CheckBox22).setOnClickListener(mClickListener);

				findViewById(R.id.Settings_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.Settings_RecommendButton).setOnClickListener(mClickListener);

				findViewById(R.id.Backgrounds_Custom).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces_Left).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces).setOnClickListener(mClickListener);
				findViewById(R.id.Pieces_Right).setOnClickListener(mClickListener);
				findViewById(R.id.Background).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowLeft).setOnClickListener(mClickListener);
				findViewById(R.id.BackgroundArrowRight).setOnClickListener(mClickListener);

				((ImageButton)findViewById(R.id.Pieces)).setImageResource(pieceButtons[mPieceSelection]);
				((ImageButton)findViewById(R.id.Background)).setImageResource(backgroundButtons[mBackgroundSelection]);
				// A custom background overrides the image of the preset background chosen on the
				// line above.
				if (mCustomBackground != null) ((ImageButton)findViewById(R.id.Background)).setImageResource(R.drawable.src_background_cutsom);

				((CheckBox)findViewById(R.id.Settings_CheckBox01)).setChecked(mSoundManager.mSfxOn);
				((CheckBox)findViewById(R.id.Settings_CheckBox02)).setChecked(mHideStatusBar);
				((CheckBox)findViewById(R.id.Settings_CheckBox03)).setChecked(mScreenTransitions);
				((CheckBox)findViewById(R.id.Settings_CheckBox04)).setChecked(mTapToPlay);
				((CheckBox)findViewById(R.id.Settings_CheckBox05)).setChecked(mTapToClearTrick);
				((CheckBox)findViewById(R.id.Settings_CheckBox06)).setChecked(mFastAnimation);
				((CheckBox)findViewById(R.id.Settings_CheckBox07)).setChecked(mShowFaces);
				((CheckBox)findViewById(R.id.Settings_CheckBox08)).setChecked(mShowLegalMoves);
				((CheckBox)findViewById(R.id.Settings_CheckBox09)).setChecked(mAnimateFaces);
				((CheckBox)findViewById(R.id.Settings_CheckBox10)).setChecked(mAutoPlayLastCard);
				((CheckBox)findViewById(R.id.Settings_CheckBox11)).setChecked(mShowPassedCardsRaised);

				((CheckBox)findViewById(R.id.Settings_CheckBox20)).setChecked(mShowScoringCardPopups);
				((CheckBox)findViewById(R.id.Settings_CheckBox21)).setChecked(mShowEndOfHandPopups);
				((CheckBox)findViewById(R.id.Settings_CheckBox22)).setChecked(mOrderScoreTable);

				((CheckBox)findViewById(R.id.Settings_CheckBox20)).setTextColor(Color.rgb(180, 180, 255));
				((CheckBox)findViewById(R.id.Settings_CheckBox21)).setTextColor(Color.rgb(180, 180, 255));
				((CheckBox)findViewById(R.id.Settings_CheckBox22)).setTextColor(Color.rgb(180, 180, 255));

				// On screen size 3 and up, the status bar option is made INVISIBLE rather than
				// GONE, so it still keeps its space in the layout.
				if (mConfigScreenSize >= 3) ((CheckBox)findViewById(R.id.Settings_CheckBox02)).setVisibility(View.INVISIBLE);

				checkCardGamesInstalled();

				break;
			case 9:
				setContentView(R.layout.layout_stats);

				((RadioGroup)findViewById(R.id.radioGroup)).check(R.id.radio_against_characters);

				findViewById(R.id.Stats_ExitButton).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);
				findViewById(R.id.ButtonStatsHelp).setOnClickListener(mClickListener);

				findViewById(R.id.radio_levels).setOnClickListener(mClickListener);
				findViewById(R.id.radio_characters).setOnClickListener(mClickListener);
				findViewById(R.id.radio_against_characters).setOnClickListener(mClickListener);
				findViewById(R.id.radio_legacy).setOnClickListener(mClickListener);

				findViewById(R.id.CheckBox_Percentages).setOnClickListener(mClickListener);

				((CheckBox)findViewById(R.id.CheckBox_Percentages)).setTextColor(Color.WHITE);

				findViewById(R.id.Stats_ExitButton).requestFocus();

				refreshStatsScreen();
				break;

			case 3:
				setContentView(R.layout.layout_matchsettings);

				// With faces turned off, all three opponents show face_00. Otherwise each face
				// comes from that seat's entry in mPlayerSelection (seats 1 to 3).
				if (!mShowFaces)
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(R.drawable.face_00);
				}
				else
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
				}

				((ImageView)findViewById(R.id.p2_face)).setImageAlpha((int)(1.0f*255));
				((ImageView)findViewById(R.id.p3_face)).setImageAlpha((int)(1.0f*255));
				((ImageView)findViewById(R.id.p4_face)).setImageAlpha((int)(1.0f*255));

				((ImageView)findViewById(R.id.p2_face)).setClickable(true);
				((ImageView)findViewById(R.id.p3_face)).setClickable(true);
				((ImageView)findViewById(R.id.p4_face)).setClickable(true);
				findViewById(R.id.p2_face).setOnClickListener(mClickListener);
				findViewById(R.id.p3_face).setOnClickListener(mClickListener);
				findViewById(R.id.p4_face).setOnClickListener(mClickListener);

				((ImageView)findViewById(R.id.p2_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[1]]);
				((ImageView)findViewById(R.id.p3_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[2]]);
				((ImageView)findViewById(R.id.p4_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[3]]);

				((TextView)findViewById(R.id.p2_name)).setText(characterNames[mPlayerSelection[1]]);
				((TextView)findViewById(R.id.p3_name)).setText(characterNames[mPlayerSelection[2]]);
				((TextView)findViewById(R.id.p4_name)).setText(characterNames[mPlayerSelection[3]]);

				((TextView)findViewById(R.id.difficulty)).setText(""+String.format("%s x ", String.valueOf(getDifficultyOfGame())));

				findViewById(R.id.Pass1).setOnClickListener(mClickListener);
				findViewById(R.id.Pass2).setOnClickListener(mClickListener);
				findViewById(R.id.Pass3).setOnClickListener(mClickListener);

				findViewById(R.id.Jack1).setOnClickListener(mClickListener);
				findViewById(R.id.Jack2).setOnClickListener(mClickListener);

				findViewById(R.id.SFTM1).setOnClickListener(mClickListener);
				findViewById(R.id.SFTM2).setOnClickListener(mClickListener);

				findViewById(R.id.PlayTo1).setOnClickListener(mClickListener);
				findViewById(R.id.PlayTo2).setOnClickListener(mClickListener);
				findViewById(R.id.PlayTo3).setOnClickListener(mClickListener);

				((ImageButton)findViewById(R.id.Pass1)).setImageAlpha(mPassOption==0 ? 255 : 128);
				((ImageButton)findViewById(R.id.Pass2)).setImageAlpha(mPassOption==1 ? 255 : 128);
				((ImageButton)findViewById(R.id.Pass3)).setImageAlpha(mPassOption==2 ? 255 : 128);

				((ImageButton)findViewById(R.id.Jack1)).setImageAlpha(mJackOption==1 ? 255 : 128);
				((ImageButton)findViewById(R.id.Jack2)).setImageAlpha(mJackOption==0 ? 255 : 128);

				((ImageButton)findViewById(R.id.SFTM1)).setImageAlpha(mSFTMAltOption==1 ? 255 : 128);
				((ImageButton)findViewById(R.id.SFTM2)).setImageAlpha(mSFTMAltOption==0 ? 255 : 128);

				((ImageButton)findViewById(R.id.PlayTo1)).setImageAlpha(mPlayTo==0 ? 255 : 128);
				((ImageButton)findViewById(R.id.PlayTo2)).setImageAlpha(mPlayTo==1 ? 255 : 128);
				((ImageButton)findViewById(R.id.PlayTo3)).setImageAlpha(mPlayTo==2 ? 255 : 128);

				// Only the last successful requestFocus keeps focus, so focus ends on the STM help
				// button.
				findViewById(R.id.NewGameSettings_ContinueButton).requestFocus();

				findViewById(R.id.NewGameSettings_DifficultyButton).requestFocus();
				findViewById(R.id.NewGameSettings_JackHelpButton).requestFocus();
				findViewById(R.id.NewGameSettings_STMHelpButton).requestFocus();

				// The action bar counts as always shown only when the layout has no ButtonMenu.
				mActionBarAlwaysShown = true;
				if (findViewById(R.id.ButtonMenu) != null)
				{
					findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);
					mActionBarAlwaysShown = false;
				}

				updateFaceManager();

				findViewById(R.id.p2_change).setOnClickListener(mClickListener);
				findViewById(R.id.p3_change).setOnClickListener(mClickListener);
				findViewById(R.id.p4_change).setOnClickListener(mClickListener);

				findViewById(R.id.NewGameSettings_ContinueButton).setOnClickListener(mClickListener);

				findViewById(R.id.NewGameSettings_DifficultyButton).setOnClickListener(mClickListener);
				findViewById(R.id.NewGameSettings_JackHelpButton).setOnClickListener(mClickListener);
				findViewById(R.id.NewGameSettings_STMHelpButton).setOnClickListener(mClickListener);

				((LinearLayout) findViewById(R.id.p2_holder)).setClickable(false);
				((LinearLayout) findViewById(R.id.p3_holder)).setClickable(false);
				((LinearLayout) findViewById(R.id.p4_holder)).setClickable(false);

				break;

			case 7:
				// Back is switched off while the game screen is built.
				mBackIsAllowed = false;

				setContentView(R.layout.layout_main_medium);

				clear_PauseAdsBannerDone_Flag();

				findViewById(R.id.hearts).requestFocus();

				// Seat 0 gets no name view and no extra text, so these slots are passed to
				// initView as null.
				LinearLayout[] playerLayouts = new LinearLayout[1];
				TextView[] playerNames = new TextView[4];
				TextView[] playerResults = new TextView[4];
				TextView[] extraText = new TextView[2];
				ImageView[] passImages = new ImageView[3];
				Button buttonMenu;
				Button buttonSpeedPlay;
				Button buttonAutoPlay;

				playerLayouts[0] = findViewById(R.id.p1);

				playerNames[0] = null;
				playerNames[1] = findViewById(R.id.p2_name);
				playerNames[2] = findViewById(R.id.p3_name);
				playerNames[3] = findViewById(R.id.p4_name);
				playerResults[0] = findViewById(R.id.p1_won);
				playerResults[1] = findViewById(R.id.p2_won);
				playerResults[2] = findViewById(R.id.p3_won);
				playerResults[3] = findViewById(R.id.p4_won);
				extraText[0] = null;
				extraText[1] = null;
				passImages[0] = findViewById(R.id.passcards_left);
				passImages[1] = findViewById(R.id.passcards_right);
				passImages[2] = findViewById(R.id.passcards_up);
				if (findViewById(R.id.ButtonMenu) != null)	buttonMenu = findViewById(R.id.ButtonMenu);
				else										buttonMenu = null;
				buttonSpeedPlay = findViewById(R.id.ButtonSpeedUpPlay);
				buttonAutoPlay = findViewById(R.id.AutoPlay);

				if (buttonSpeedPlay != null)
				{
					// The speed-up button shows only when tap-to-play or tap-to-clear-trick is on
					// and mShowSpeedUp is set. When hidden, it is passed to initView as null.
					if (((mTapToPlay) || (mTapToClearTrick)) && (mShowSpeedUp))
					{
						buttonSpeedPlay.setVisibility(View.VISIBLE);
						buttonSpeedPlay.setOnClickListener(mClickListener);
					}
					else
					{
						buttonSpeedPlay.setVisibility(View.GONE);
						buttonSpeedPlay = null;
					}
				}

				buttonAutoPlay.setOnClickListener(mClickListener);

				mHeartsView = findViewById(R.id.hearts);
				mHeartsView.initView(
						mActivityHandler,
						findViewById(R.id.ButtonUndo),
						findViewById(R.id.passcards_now),
						buttonMenu,
						buttonSpeedPlay,
						buttonAutoPlay,
						null,
						passImages,
						playerLayouts, playerNames, playerResults, extraText,
						findViewById(R.id.passcards),
						findViewById(R.id.twoOfClubs),
						mShowLegalMoves, mTapToPlay, mTapToClearTrick, false, 0, mPieceSelection, mFastAnimation, mAutoPlayLastCard, mShowPassedCardsRaised);

				updateFaceManager();

				findViewById(R.id.ButtonUndo).setOnClickListener(mClickListener);
				findViewById(R.id.passcards_now).setOnClickListener(mClickListener);
				findViewById(R.id.passcards_left).setOnClickListener(mClickListener);
				findViewById(R.id.passcards_right).setOnClickListener(mClickListener);
				findViewById(R.id.passcards_up).setOnClickListener(mClickListener);

				((Button)findViewById(R.id.ButtonSpeedUpPlay)).setOnClickListener(mClickListener);

				mActionBarAlwaysShown = true;
				if (findViewById(R.id.ButtonMenu) != null)
				{
					findViewById(R.id.ButtonMenu).setOnClickListener(mClickListener);
					mActionBarAlwaysShown = false;
				}
				// Touches on the board are routed to mActionBarClearOnTouchListener only when a
				// menu button exists.
				if (!mActionBarAlwaysShown) mHeartsView.setOnTouchListener(mActionBarClearOnTouchListener);

				if (!mShowFaces)
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(R.drawable.face_00);
				}
				else
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
				}

				((TextView)findViewById(R.id.p2_name)).setText(characterNames[mPlayerSelection[1]]);
				((TextView)findViewById(R.id.p3_name)).setText(characterNames[mPlayerSelection[2]]);
				((TextView)findViewById(R.id.p4_name)).setText(characterNames[mPlayerSelection[3]]);

				{
					int[] diffs = new int[4];
					// Seat 0 is fixed at difficulty 25 and style 0; seats 1 to 3 take the values
					// of their selected characters.
					diffs[0] = 25;
					diffs[1] = characterDifficulties[mPlayerSelection[1]];
					diffs[2] = characterDifficulties[mPlayerSelection[2]];
					diffs[3] = characterDifficulties[mPlayerSelection[3]];

					int[] styles = new int[4];
					styles[0] = 0;
					styles[1] = characterStyles[mPlayerSelection[1]];
					styles[2] = characterStyles[mPlayerSelection[2]];
					styles[3] = characterStyles[mPlayerSelection[3]];

					// Coming from match settings (3), saved data is restored and a new match
					// always starts, using the options just chosen there.
					if (mAppState_Previous == 3)
					{
						restoreEverything(true);

						updateTrackersForNewMatch();
						clearSessionStatsIfNewPlayersAreDifferent();
						// Target score is mPlayTo*50 + 50, so option 0, 1 and 2 give 50, 100 and
						// 150.
						mHeartsView.setUpNewMatch(0, diffs, styles, mPlayTo*50 + 50, mPassOption, mJackOption, mSFTMAltOption);
					}
					else
					{
						// Entering the game from the splash, or moving forward out of
						// cross-promotion, pushes match settings (3) so that back from the game
						// leads there.
						if ((mAppState_Previous == 0) ||
							((mAppState_Previous == 1) && (newStage != -1)))
						{
							pushViewStack(3);
						}

						// A new match starts only when restoreEverything(false) returns false, so
						// a game in progress is resumed rather than replaced.
						if (!restoreEverything(false))
						{
							updateTrackersForNewMatch();
							clearSessionStatsIfNewPlayersAreDifferent();
							mHeartsView.setUpNewMatch(0, diffs, styles, mPlayTo*50 + 50, mPassOption, mJackOption, mSFTMAltOption);
						}
					}
				}

				break;

			default:
				break;

		}

		// Looked up after setContentView, so it belongs to the new layout. It is null for layouts
		// without AIF_LinearLayout, and the edge-to-edge and transition setup below is then
		// skipped.
		LinearLayout ll = findViewById(R.id.AIF_LinearLayout);

		View rootView = getWindow().getDecorView().getRootView();
		if (rootView != null)
		{
			// The app font is applied to every view under the decor view. This runs after the
			// switch so that the views of the new layout are included.
			AIFBase_Core.applyFontToViews(rootView, mAppFont, 1);

			// Runs after the font pass, so the privacy text ends up with its default styling
			// rather than the app font.
			if (aboutTextView != null) restorePrivacyTextToDefaults();
		}

		final MaterialToolbar materialToolbar = findViewById(R.id.customToolbar);
		if (materialToolbar != null)
		{
			// First, ensure you tell the Activity it should NOT create a new default bar
			setSupportActionBar(materialToolbar);
			if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		{
			if ((edgeToEdgeEnabled()) && (ll != null))
			{
				// Captured so the insets lambda can look up views and resources of this activity.
				final HeartsFreeActivity activity = this;

				// Insets go to ll as padding. Returning CONSUMED stops them from being passed on
				// to child views, which would otherwise pad a second time.
				ViewCompat.setOnApplyWindowInsetsListener(ll, (v1, insets) -> {

					Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

					v1.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);

					LinearLayout adContainer = (LinearLayout)activity.findViewById(R.id.adcontainer);
					if (adContainer != null)
					{
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)adContainer.getLayoutParams();
						// Lifts the ad container clear of the bottom system inset.
						mlp.setMargins(0, 0, 0, systemInsets.bottom);
						adContainer.setLayoutParams(mlp);
					}

					FrameLayout pops = (FrameLayout)activity.findViewById(R.id.popup_holder);
					if (pops != null)
					{
						int advertAderjustment = 0;
						// The free version leaves 50dp extra below the popups, which is 100px at
						// density 2.0.
						if (!activity.IsVersionPaid()) advertAderjustment = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, activity.getResources().getDisplayMetrics());

						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)pops.getLayoutParams();
						mlp.setMargins(0, systemInsets.top, 0, advertAderjustment + systemInsets.bottom);
						pops.setLayoutParams(mlp);
					}

					if (materialToolbar != null)
					{
						// The toolbar grows by the top inset: at density 2.0 with a 48px status
						// bar it becomes 48 + 128 = 176px tall, and its top padding keeps the
						// content below the status bar.
						int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());

						// Calculate the NEW TOTAL height (Status Bar + Action Bar)
						int newHeight = systemInsets.top + actionBarHeight;

						// Apply this new height directly to the container's layout parameters.
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) materialToolbar.getLayoutParams();
						params.height = newHeight;
						materialToolbar.setLayoutParams(params);

						// The new height already includes the top inset, so no bottom padding is applied.
						materialToolbar.setPadding(
								systemInsets.left,
								systemInsets.top,
								systemInsets.right,
								0
						);
					}

					return WindowInsetsCompat.CONSUMED;
				});

				ViewCompat.requestApplyInsets(ll);
			}
		}

		{
			// The layout's transition state is configured before setBackground(), using the
			// current screen-transition setting and the two interpolators.
			if (ll != null)
			{
				(((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout))).setActivityHandler(mActivityHandler);
				(((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout))).setAnimationsActive(mScreenTransitions);
				(((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout))).setInterpolators(mInterp_in, mInterp_out);

				setBackground();
			}
		}

		HideActionBar();
	}

    public void changeCurrentStage_Request( int goto_stage_index, boolean skip_transition )
    {
        // Dismisses the current layout with an animation first (when transitions are on),
        // otherwise switches to the new stage straight away.

        // stop repeating/continuous actions that are performed after delays
        closeOptionsMenu();
        // Timers and handlers are stopped before any branch, so they stay stopped even when the
        // autosave below makes this call return without changing stage.
        HideActionBar();
        if( mHeartsView != null )
            mHeartsView.handlerCleanUp();
        mFaceManager.stopAnimateFacesTimer();


        // leaving the game screen: autosave
        if( mAppState == 7 )
        {
            // The ad container is hidden before the autosave, whatever the target stage.
            if( findViewById( R.id.adcontainer ) != null )
                ((LinearLayout)findViewById( R.id.adcontainer )).setVisibility( View.INVISIBLE);

            if( goto_stage_index != -1 )
            {
                // A failed save while the game can be interrupted aborts the stage change: the
                // save file is deleted and the screen stays where it is. If the game cannot be
                // interrupted right now, no save is tried and the change goes ahead.
                if( mHeartsView.IsGameInterruptibleNow() && !saveEverything( false ) )
                {
                    deleteFile( "hearts-savegame.save" );
                    return;
                }
            }
            else
            {
                // app cleaning up, autosave
                saveEverything( true );
                deleteFile( "hearts-savegame.save" );
            }
        }


        // The switch is immediate when the caller skips the transition, when transitions are off,
        // or when the current layout has no AIF_LinearLayout to dismiss.
        if( !skip_transition && mScreenTransitions )
        {
            // dismiss the current view before changing to the next
            if( findViewById( R.id.AIF_LinearLayout ) != null )
            {
                // Stored because this path returns without calling changeCurrentStage_Final. The
                // target stage has to survive until the dismissal finishes.
                mMoveToAfterDismissLayout = goto_stage_index;

                // fade out the title image on the first screen
                if( mAppState == 0 )
                {
                    AlphaAnimation fader;
                    fader = new AlphaAnimation(1.0f, 0.00f);
                    fader.setDuration(500);
                    fader.setStartTime(0);
                    fader.setStartOffset(0);
                    fader.setFillBefore(false);
                    // Fades from fully opaque to transparent over 500 ms. Fill-after keeps the
                    // image hidden once the animation ends instead of snapping back.
                    fader.setFillAfter(true);
                    ((ImageView)findViewById( R.id.ImageView01 ) ).startAnimation(fader);
                }

                ((AIF_LinearLayout)findViewById( R.id.AIF_LinearLayout )).dismissLayout();
                return;
            }
        }
        changeCurrentStage_Final( goto_stage_index );
    }

    public void checkCardGamesInstalled()
    {
        mOtherCardGamesInstalled = 0;
        // Each game counts once, whether its free or paid package is installed, because of the
        // else-if. Four games give at most 4. Gin rummy, spades and euchre installed give 3, which
        // the cap below reduces to 2.
        if(      AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.ginrummyfree", this ) )  ++mOtherCardGamesInstalled;
        else if( AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.ginrummy", this ) )      ++mOtherCardGamesInstalled;

        if(      AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.spadesfree", this ) )  ++mOtherCardGamesInstalled;
        else if( AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.spades", this ) )      ++mOtherCardGamesInstalled;

        if(      AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.euchrefree", this ) )  ++mOtherCardGamesInstalled;
        else if( AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.euchre", this ) )      ++mOtherCardGamesInstalled;

        if(      AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.solitairefree", this ) )  ++mOtherCardGamesInstalled;
        else if( AIFBase_Core.packageIsInstalled( "uk.co.zalnovik.solitaire", this ) )      ++mOtherCardGamesInstalled;

        // capped at 2
        if( mOtherCardGamesInstalled > 2 )
            mOtherCardGamesInstalled = 2;
    }

    // returns false if no stats file present on external storage
    @Override
    public boolean checkIfExternalStatsFileExists()
    {
        String extStorageState = Environment.getExternalStorageState();
        // A read-only mount is enough here, because the file is only checked for existence.
        if( (Environment.MEDIA_MOUNTED.equals(extStorageState) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) )
        {
            File sdcard = Environment.getExternalStorageDirectory();
            // java.io.File normalises the doubled separator, so this resolves to a file inside the
            // "AI Factory Stats" folder.
            File exportFile = new File( sdcard, "AI Factory Stats//" + "HeartsFree.stats" );
            return exportFile.exists();
        }
        return false;
    }


    public void cleanUpStage( int stage )
    {
        // Clean up the listeners and focus of the views of a stage
        if( stage != -1 )
        {
            if( mHeartsView != null )
            {
                // The game view is released for every stage. Nulling it makes later calls skip its
                // handler clean-up.
                mHeartsView.cleanUpGridBaseView();
                mHeartsView = null;
            }

            // stop game animation timers
            stopScrollingTimer();


            switch( stage )
            {
                case 0:
                    findViewById( R.id.ButtonPlay ).setOnClickListener( null );
                    findViewById( R.id.ButtonPlay ).clearFocus();
                break;

                case 1:
                {
                    // Cross-promo buttons may be missing from the layout and are null-checked.
                    // Their slots are not, so each slot must exist.
                    for( int a=0; a<mTotalCrossPromAds; ++a )
                    {
                        if( findViewById( crossPromButtons[a] ) != null )
                        {
                            ((ImageButton)findViewById( crossPromButtons[a] )).setImageDrawable( null );
                            ((ImageButton)findViewById( crossPromButtons[a] )).setOnClickListener( null );
                            findViewById( crossPromButtons[a] ).clearFocus();
                        }

                        ((LinearLayout)findViewById( crossPromSlots[a] )).removeAllViews();
                    }
                    findViewById( R.id.CrossProm_ExitButton ).setOnClickListener( null );
                    findViewById( R.id.CrossProm_ExitButton ).clearFocus();

                    if( findViewById( R.id.CrossProm_ViewAll ) != null )
                    {
                        findViewById( R.id.CrossProm_ViewAll ).setOnClickListener( null );
                        findViewById( R.id.CrossProm_ViewAll ).clearFocus();
                    }
                }
                break;

                // Game screen: ad views are killed and the container emptied, and the opponent
                // portraits are cleared.
                case 7:
                    killAdViews( false );
                    findViewById( R.id.ButtonUndo ).clearFocus();
                    findViewById( R.id.passcards_now ).clearFocus();
                    findViewById( R.id.passcards_left ).clearFocus();
                    findViewById( R.id.passcards_right ).clearFocus();
                    findViewById( R.id.passcards_up ).clearFocus();
                    findViewById( R.id.hearts ).clearFocus();
                    if( findViewById( R.id.adcontainer ) != null )
                        ((LinearLayout)findViewById( R.id.adcontainer )).removeAllViews();
                    findViewById( R.id.ButtonUndo ).setOnClickListener( null );
                    findViewById( R.id.passcards_now ).setOnClickListener( null );
                    findViewById( R.id.passcards_left ).setOnClickListener( null );
                    findViewById( R.id.passcards_right ).setOnClickListener( null );
                    findViewById( R.id.passcards_up ).setOnClickListener( null );
                    ((ImageView)findViewById( R.id.p2_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p3_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p4_face )).setImageDrawable( null );

                    // Not every layout has a menu button, hence the null check.
                    if( findViewById( R.id.ButtonMenu ) != null )
                    {
                        findViewById( R.id.ButtonMenu ).setOnClickListener( null );
                        findViewById( R.id.ButtonMenu ).clearFocus();
                    }
                break;

                case 3:
                    findViewById( R.id.p2_change ).setOnClickListener( null );
                    findViewById( R.id.p3_change ).setOnClickListener( null );
                    findViewById( R.id.p4_change ).setOnClickListener( null );
                    findViewById( R.id.NewGameSettings_ContinueButton ).setOnClickListener( null );
                    findViewById( R.id.p2_change ).clearFocus();
                    findViewById( R.id.p3_change ).clearFocus();
                    findViewById( R.id.p4_change ).clearFocus();
                    findViewById( R.id.NewGameSettings_ContinueButton ).clearFocus();
                    ((ImageView)findViewById( R.id.p2_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p3_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p4_face )).setImageDrawable( null );

                    ((ImageView)findViewById( R.id.p2_stars )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p3_stars )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id.p4_stars )).setImageDrawable( null );

                    if( findViewById( R.id.ButtonMenu ) != null )
                    {
                        findViewById( R.id.ButtonMenu ).setOnClickListener( null );
                        findViewById( R.id.ButtonMenu ).clearFocus();
                    }
                    // game options
                    findViewById( R.id.Pass1 ).clearFocus();
                    findViewById( R.id.Pass2 ).clearFocus();
                    findViewById( R.id.Pass3 ).clearFocus();
                    findViewById( R.id.Jack1 ).clearFocus();
                    findViewById( R.id.Jack2 ).clearFocus();
                    findViewById( R.id.PlayTo1 ).clearFocus();
                    findViewById( R.id.PlayTo2 ).clearFocus();
                    findViewById( R.id.PlayTo3 ).clearFocus();
                    findViewById( R.id.Pass1 ).setOnClickListener( null );
                    findViewById( R.id.Pass2 ).setOnClickListener( null );
                    findViewById( R.id.Pass3 ).setOnClickListener( null );
                    findViewById( R.id.Jack1 ).setOnClickListener( null );
                    findViewById( R.id.Jack2 ).setOnClickListener( null );
                    findViewById( R.id.PlayTo1 ).setOnClickListener( null );
                    findViewById( R.id.PlayTo2 ).setOnClickListener( null );
                    findViewById( R.id.PlayTo3 ).setOnClickListener( null );

                break;

                case 6:
                    findViewById( R.id.Help_ExitButton ).setOnClickListener( null );
                    findViewById( R.id.ScrollView ).clearFocus();
                    findViewById( R.id.Help_ExitButton ).clearFocus();
                break;
            case 5:
                findViewById( R.id.Help_ExitButton ).setOnClickListener( null );
                findViewById( R.id.Help_RulesButton ).setOnClickListener( null );
                findViewById( R.id.ScrollView ).clearFocus();
                findViewById( R.id.Help_ExitButton ).clearFocus();
                findViewById( R.id.Help_RulesButton ).clearFocus();
                break;
                case 4:
                    findViewById( R.id.Pieces_Left ).setOnClickListener( null );
                    findViewById( R.id.Pieces ).setOnClickListener( null );
                    findViewById( R.id.Pieces_Right ).setOnClickListener( null );

                    findViewById( R.id.Background ).setOnClickListener( null );
                    findViewById( R.id.BackgroundArrowLeft ).setOnClickListener( null );
                    findViewById( R.id.BackgroundArrowRight ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox01 ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox02 ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox03 ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox04 ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox05 ).setOnClickListener( null );
                    findViewById( R.id.Settings_CheckBox06 ).setOnClickListener( null );
                    findViewById( R.id.Settings_ExitButton ).setOnClickListener( null );
                    findViewById( R.id.Settings_RecommendButton ).setOnClickListener( null );

                    findViewById( R.id.Pieces_Left ).clearFocus();
                    findViewById( R.id.Pieces ).clearFocus();
                    findViewById( R.id.Pieces_Right ).clearFocus();
                    findViewById( R.id.Background ).clearFocus();
                    findViewById( R.id.BackgroundArrowLeft ).clearFocus();
                    findViewById( R.id.BackgroundArrowRight ).clearFocus();
                    findViewById( R.id.Settings_CheckBox01 ).clearFocus();
                    findViewById( R.id.Settings_CheckBox02 ).clearFocus();
                    findViewById( R.id.Settings_CheckBox03 ).clearFocus();
                    findViewById( R.id.Settings_CheckBox04 ).clearFocus();
                    findViewById( R.id.Settings_CheckBox05 ).clearFocus();
                    findViewById( R.id.Settings_CheckBox06 ).clearFocus();
                    findViewById( R.id.Settings_ExitButton ).clearFocus();
                    findViewById( R.id.Settings_RecommendButton ).clearFocus();

                break;
                case 9:
                    findViewById( R.id.Stats_ExitButton ).setOnClickListener( null );
                    findViewById( R.id.Stats_ExitButton ).clearFocus();
                break;
            }

            // The handler is detached and animations stopped so the outgoing layout cannot call
            // back into the activity after the stage is gone.
            if( findViewById( R.id.AIF_LinearLayout ) != null )
            {
                ((AIF_LinearLayout)findViewById( R.id.AIF_LinearLayout )).setActivityHandler( null );
                ((AIF_LinearLayout)findViewById( R.id.AIF_LinearLayout )).setAnimationsActive( false );
            }
        }
   }


    /**
     * Session stats are kept only while every chosen opponent (slots 1 to 3; slot 0 is skipped)
     * already has session hands. For example, opponents with 5, 0 and 3 hands: slot 2 has none, so
     * the user stats and all character stats are wiped.
     */
    public void clearSessionStatsIfNewPlayersAreDifferent()
    {
        // any opponent without session hands?
        for( int p=1; p<4; ++p )
        {
            // mPlayerSelection entries must be valid indices into mStatsPerCharacter_session, i.e.
            // 0 to 17 given the reset loop below.
            if( mStatsPerCharacter_session[ mPlayerSelection[p] ].mHands != 0 )
            {
                continue;
            }

            // clear player stats & level stats
            mUserStats_session = new StatsForLevel();
            // One empty opponent is enough to reset every character, not just the new one. The
            // loop then returns, so the other slots are not checked.
            for( int char_index=0; char_index<18; ++char_index )
            {
                mStatsPerCharacter_session[ char_index ] = new StatsForCharacter();
            }
            return;
        }
    }
	
	@Override
	public Dialog createDialog(int id) {

		// The final copy lets the anonymous listeners below dismiss the dialog they belong to.
		final int dialogID = id;
  	// Ids the base class handles are returned as built there, so neither the layout setup nor the
  	// listener wiring below runs for them.
  	Dialog dialog = super.createDialog(id);
  	if ((dialog)!=null) return dialog;
  	
		switch (id) {
		// Not cancelable, so the user must pick one of the buttons.
		case 0: // game over
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_gameover_expanded);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
			        // Only the first press of SEARCH is consumed. Every other key, including
			        // repeats, falls through to default dialog handling.
			        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			        	return true;
			        else
			            return false;
			    }
			});
			break;

		case 1:  // recommend warning
		case 16: // difficulty explain
		case 8:  // welcome 1
		case 9:  // welcome 2
		case 10: // welcome 3
		case 19: // shoot the moon explain
		case 20: // jack explain
		case 22: // stats help long
		case 23: // stats help short
		case 26: // stats help against
		case 27: // stats help legacy

			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_prompt);
			dialog.setCancelable(true);
			break;

		case 15: // new feature
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_newfeature);
			dialog.setCancelable(true);
			break;

		case 25: // stats old format
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_stats_old_format);
			dialog.setCancelable(true);
			break;

		case 21: // player suggestions
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_player_suggestions);
			dialog.setCancelable(true);
			break;

		case 24: // what sort of player
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_intro_difficulty_question);
			dialog.setCancelable(true);
			break;

		case 4: // player selection
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_playerselection);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			break;

		case 2:  // splat confirm
		case 13: // reset stats
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_yesno);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
			        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			        	return true;
			        else
			            return false;
			    }
			});
			break;

		case 6: // exit game (with stats)
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_exitgame);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
			        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			        	return true;
			        else
			            return false;
			    }
			});
			break;
			
		// Not cancelable, so play moves on only through Continue.
		case 5: // round over
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_score);
			dialog.setCancelable(false);  
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
			        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			        	return true;
			        else
			            return false;
			    }
			});
			// Without a board view, the score layout is shown with its default contents.
			if (mHeartsView!=null)
			{
				int[] scoreThisRoundData = mHeartsView.eng_getScoreData();
		    int[] temp_order = {0,1,2,3}; 
				int temp_value;
				// sort the players by score, lowest first
		    for (int c=0;c<3;c++)
		    {
		    	for (int d=0;d<3-c;d++)
		    	{
		    		if (scoreThisRoundData[d] > scoreThisRoundData[d+1]) 
		    		{
		    			temp_value=temp_order[d];
		    			temp_order[d] = temp_order[d+1];
		    			temp_order[d+1] = temp_value;
		    			temp_value=scoreThisRoundData[d];
		    			scoreThisRoundData[d] = scoreThisRoundData[d+1];
		    			scoreThisRoundData[d+1] = temp_value;
		    		}
		    	}
		    }
		    // After the ascending sort, index 0 holds the lowest score. Every seat equal to it is
		    // highlighted, so ties share the highlight.
		    int scoreThisRoundData_lowest = scoreThisRoundData[0];
		    boolean [] score_boxes_to_highlight = {false,false,false,false};
		    boolean [] score_boxes_to_highlight_end= {false,false,false,false};
		    int [] score_sort = {0,1,2,3};
		    for (int d=0;d<4;d++)
		    {
	      	if (scoreThisRoundData[d]==scoreThisRoundData_lowest) score_boxes_to_highlight[d] = true;
	      	// A seat at or above the target score is marked even when it is not the lowest.
	      	if (scoreThisRoundData[d]>=mHeartsView.getTargetScore())
	      	  score_boxes_to_highlight_end[d] = true;
		    	// Ranks are assigned while the scores are still sorted, and equal scores share the
		    	// earlier rank. Example: sorted {10,10,20,30} gives score_sort {0,0,2,3}, shown as
		    	// 1st, 1st, 3rd, 4th. This must run before the table is put back into seat order.
		    	if ((d>0)&&(scoreThisRoundData[d]==scoreThisRoundData[d-1])) score_sort[d]=score_sort[d-1];
		    }    
	      if (!mOrderScoreTable)
	      {
	      	// put the players back into seat order
			    for (int c=0;c<3;c++)
			    {
			    	// Sorting by seat index moves every parallel array in the same swap, so each
			    	// column keeps its own rank and highlights. Afterwards temp_order is
			    	// {0,1,2,3}.
			    	for (int d=0;d<3-c;d++)
			    	{
			    		if (temp_order[d] > temp_order[d+1]) 
			    		{
			    			temp_value=temp_order[d];
			    			temp_order[d] = temp_order[d+1];
			    			temp_order[d+1] = temp_value;
				    		
			    			temp_value=scoreThisRoundData[d];
			    			scoreThisRoundData[d] = scoreThisRoundData[d+1];
			    			scoreThisRoundData[d+1] = temp_value;

			    			temp_value=score_sort[d];
			    			score_sort[d] = score_sort[d+1];
			    			score_sort[d+1] = temp_value;
			    			
			    			temp_value=score_boxes_to_highlight[d] ? 1 : 0;
			    			score_boxes_to_highlight[d] = score_boxes_to_highlight[d+1] ? true : false;
			    			score_boxes_to_highlight[d+1] = temp_value==1 ? true : false;

			    			temp_value=score_boxes_to_highlight_end[d] ? 1 : 0;
			    			score_boxes_to_highlight_end[d] = score_boxes_to_highlight_end[d+1] ? true : false;
			    			score_boxes_to_highlight_end[d+1] = temp_value==1 ? true : false;
			    		}
			    	}
			    }
	      }
				for (int i = 0; i < 4; i++)
				{
					((ImageView) dialog.findViewById(scoreTablePlayerImageViews[i])).setImageResource((temp_order[i]!=0) ? characterFaces_dialog[mPlayerSelection[temp_order[i]]] : R.drawable.face_00);
					if (temp_order[i]==0) ((ImageView) dialog.findViewById(scoreTablePlayerStarsViews[i])).setImageDrawable(null); 
					else ((ImageView) dialog.findViewById(scoreTablePlayerStarsViews[i])).setImageResource(characterDisplayedDifficulties_small[mPlayerSelection[temp_order[i]]]);
					((TextView) dialog.findViewById(scoreTableNameViews[i])).setText((temp_order[i]!=0) ? characterNames[mPlayerSelection[temp_order[i]]] : R.string.player);
					((ImageView) dialog.findViewById(scoreTablePositionViews[i])).setImageResource(positionImages[score_sort[i]]);
					int highlight_solid_colour=0;
					// This is ARGB, so 0x22 alpha over yellow gives a faint tint. Zero means fully
					// transparent.
					if (score_boxes_to_highlight[i]) highlight_solid_colour=0x22FFFF00;
					((LinearLayout) dialog.findViewById(scoreColumns[i])).setBackgroundColor(highlight_solid_colour);					
				}	
				int score_table_data[] = mHeartsView.eng_getScoreTableData();
				for (int c=0;c<scoreTableViews.length;c++)    
        {
					((TextView) dialog.findViewById(scoreTableViews[c])).setTypeface(mAppFont,Typeface.BOLD); 
					int playerThisScoreIsFor=c%4;
					int deckUsed = temp_order[playerThisScoreIsFor];
					// scoreTableViews is read as rows of four: c%4 is the column and
					// c-playerThisScoreIsFor is where the row starts in score_table_data. The
					// column's seat is then added to that start. Example: c=9 in column 1, with
					// temp_order[1]=3, reads score_table_data[8+3]=[11].
					int score_table_for=deckUsed+(c-playerThisScoreIsFor);
			    // Only the first row shows "-" for zero; later rows print zeros as numbers.
			    if (c<=3) {
		        if (score_table_data[score_table_for]==0) ((TextView) dialog.findViewById(scoreTableViews[c])).setText("-");
			      	else ((TextView) dialog.findViewById(scoreTableViews[c])).setText(String.valueOf(score_table_data[score_table_for]));
			    }
			    else ((TextView) dialog.findViewById(scoreTableViews[c])).setText(String.valueOf(score_table_data[score_table_for]));
			    // Only rows from index 8 onward get the winner or point-limit background. A
			    // lowest-score highlight takes precedence over a reached-target highlight.
			    if (c>=8)
			    {
			    	if (score_boxes_to_highlight[playerThisScoreIsFor])
					{
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setVisibility(View.VISIBLE);
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setImageResource(R.drawable.winning_bg);
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setAlpha(0.7f); // 70% opaque
					}
			    	else if (score_boxes_to_highlight_end[playerThisScoreIsFor])
					{
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setVisibility(View.VISIBLE);
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setImageResource(R.drawable.highlight_point_limit);
				    	((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setAlpha(1.0f); // fully opaque
					}
			    	 else ((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setVisibility(View.GONE);
			    	if (score_boxes_to_highlight[playerThisScoreIsFor] || !score_boxes_to_highlight_end[playerThisScoreIsFor])
			    		((ImageView) dialog.findViewById(scoreWinnerBackground[playerThisScoreIsFor])).setAlpha(0.7f); // 70% opaque
			    }
				}
				((TextView) dialog.findViewById(R.id.PlayToText)).setText(String.format(getString(R.string.playing_to),String.valueOf(mHeartsView.getTargetScore())));
			}
			break;

		case 17: // speed up
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_yesno_speedup);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
			        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			        	return true;
			        else
			            return false;
			    }
			});
			break;

		case 7: // illegal move
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_illegalmove);
			dialog.setCancelable(true);
			break;
		case 12: // upgrade
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_upgrade);
			dialog.setCancelable(true);
			break;
		case 14: // promo
			dialog = new Dialog(this, getDialogTheme());
			dialog.setContentView(R.layout.dialog_bonusdeck);
			dialog.setCancelable(true);
			break;
		case 18: // shoot the moon choice
				dialog = new Dialog(this, getDialogTheme());
				dialog.setContentView(R.layout.dialog_stm);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				    @Override
				    public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent event) {
				        if (KeyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
				        	return true;
				        else
				            return false;
				    }
				});
				break;
		}	    	

  	// The font is applied only to dialogs built in this method. An id with no case leaves dialog
  	// null, and null is returned.
  	if (dialog != null)
  	{
      View layout = dialog.findViewById(android.R.id.content);
      if(layout != null) {
      	AIFBase_Core.applyFontToViews(layout, mAppFont, 0x01 );
      }
	  }
  	
		// The first switch picks layouts. This one fills text and attaches listeners, and it
		// relies on the matching layout having been set above.
		switch (dialogID) {
 
		case 0:

  	  logScreenViewEvent("HEARTS_DIALOG_GAME_OVER");

  	  // With game-over state at most 1, or in app state 7, the three buttons only dismiss and log.
  	  // The early return skips the stats, undo and new-match handlers installed below.
  	  if ((mHeartsView.getGameOverState() <= 1) && (mAppState != 7))
  	  {
				((Button) dialog.findViewById(R.id.MainMenu)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

						dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","MainMenu");

					}
				});
				
				((Button) dialog.findViewById(R.id.UndoLastMove)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

						dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","UndoLastMove");

					}
				});
				
				((Button) dialog.findViewById(R.id.PlayAgain)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

						dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","PlayAgain");

					}
				});
				
				return dialog;
  	  }

			((Button) dialog.findViewById(R.id.MainMenu)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {

					mSoundManager.playSound(0);

					// End-of-game stats are recorded before opponent progress is assessed from the
					// same match.
					processStatsAtEndOfGame(false, false);

					logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","MainMenu");

					int []progress_opponent_selection = {mPlayerSelection[1],mPlayerSelection[2],mPlayerSelection[3]};
					int rounds_played = mHeartsView.getRoundsPlayed();
			  	mOpponentsToSuggest = progress_AssessOpponentChange(progress_opponent_selection,rounds_played);

					// Back must be allowed before the stage change request is made.
					mBackIsAllowed = true;
					changeCurrentStage_Request(-1,false); 
					
					dismissAppDialog(dialogID);
				}
			});

			((Button) dialog.findViewById(R.id.UndoLastMove)).setVisibility(mHeartsView.eng_getCurrentMoveInHistory() > 0 ? View.VISIBLE : View.INVISIBLE);
			((Button) dialog.findViewById(R.id.UndoLastMove)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					mSoundManager.playSound(0);
	        // One undo counts toward both the match total and the round total.
	        mMatchUndoUses++;
	        mRoundUndoUses++;

					// Rewind first, then redraw, then let the game stage logic resume from the
					// restored position.
					mHeartsView.rewindSingleMove(false);

					mHeartsView.refreshBoardState(false);
					processNextGameStage();

					dismissAppDialog(dialogID);

					logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","UndoLastMove");

				}
			});

			((Button) dialog.findViewById(R.id.PlayAgain)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					mSoundManager.playSound(0);

					processStatsAtEndOfGame(false, true);

					int []progress_opponent_selection = {mPlayerSelection[1],mPlayerSelection[2],mPlayerSelection[3]};
					int rounds_played = mHeartsView.getRoundsPlayed();
			  	mOpponentsToSuggest = progress_AssessOpponentChange(progress_opponent_selection,rounds_played);

			  	// When a suggestion is due, the suggestion dialog is shown instead of starting a
			  	// match. In app state 7 its Accept and Decline buttons start the match. The flag
			  	// is cleared so the suggestion is not queued twice.
			  	if ((mOpponentsToSuggest)&&(mDontShowOpponentSuggestions == false))
			  	{
				  	mOpponentsToSuggest = false;
				  	showAppDialog(21);
			  	}
				  else startNewMatch();

	    		dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","PlayAgain");

				}
			});

			((Button) dialog.findViewById(R.id.ButtonStatsHelp)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					mSoundManager.playSound(0);
		  		showAppDialog(23);
					logScreenInteractEvent("HEARTS_DIALOG_GAME_OVER","ButtonStatsHelp");

				}
			});

			break;

		case 1:

	  	logScreenViewEvent("HEARTS_DIALOG_RECOMMEND_WARNING");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.recommend_warning));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
					i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_body));
					i.setType("text/plain");
					Intent chooser = Intent.createChooser(i, getString(R.string.mail_prompt));
					Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
					// Start the chooser only if one was created.
					if (chooser != null) startActivity(chooser);

					dismissAppDialog(dialogID);
					
					logScreenInteractEvent("HEARTS_DIALOG_RECOMMEND_WARNING","ContinueButton");
				}
			});

			break;

		case 16: 

	  	logScreenViewEvent("HEARTS_DIALOG_DIFFICULTY_EXPLAIN");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.difficulty_explain));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_DIFFICULTY_EXPLAIN","ContinueButton");

				}
			});
			
			break;

		case 22: 

	  	logScreenViewEvent("HEARTS_DIALOG_STATS_HELP_LONG");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.stats_explain_long));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);

					logScreenInteractEvent("HEARTS_DIALOG_STATS_HELP_LONG","ContinueButton");

				}
			});
			
			break;

		case 23: 

	  	logScreenViewEvent("HEARTS_DIALOG_STATS_HELP_SHORT");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.stats_explain_short));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);

					dismissAppDialog(dialogID);

					logScreenInteractEvent("HEARTS_DIALOG_STATS_HELP_SHORT","ContinueButton");

				}
			});
			
			break;

		case 24: 

	  	logScreenViewEvent("HEARTS_DIALOG_WHAT_SORT_OF_PLAYER");

			((Button) dialog.findViewById(R.id.Option1)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					// Option 1 and Option 2 replace all three opponents with fixed character
					// indices. These must stay below the 18 entries of characterNames. Option 3
					// leaves the current selection as it is.
					mWhatSortOfPlayer = -1;
					mPlayerSelection[1] = 5;
					mPlayerSelection[2] = 2;
					mPlayerSelection[3] = 8;
					updatePlayerSelectionPlayers();
					logScreenInteractEvent("HEARTS_DIALOG_WHAT_SORT_OF_PLAYER","Option1");

				}
			});
			
			((Button) dialog.findViewById(R.id.Option2)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					mWhatSortOfPlayer = 1;
		  		mPlayerSelection[1]=17;
					mPlayerSelection[2]=10;
					mPlayerSelection[3]=8;
					updatePlayerSelectionPlayers();
					logScreenInteractEvent("HEARTS_DIALOG_WHAT_SORT_OF_PLAYER","Option2");

				}
			});
			
			((Button) dialog.findViewById(R.id.Option3)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					mWhatSortOfPlayer = 0;
					logScreenInteractEvent("HEARTS_DIALOG_WHAT_SORT_OF_PLAYER","Option3");

				}
			});

			break;

		case 25:

	  	logScreenViewEvent("HEARTS_DIALOG_STATS_OLD_FORMAT");

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					
					// Continue stops this prompt from being asked again and switches to stats
					// screen 3. Cancelling the dialog leaves both settings unchanged.
					mStatsOldFormat_DontAsk=true;
					mChosenStatsScreen=3;
					refreshStatsScreen();
					logScreenInteractEvent("HEARTS_DIALOG_STATS_OLD_FORMAT","ContinueButton");

				}
			});

			break;
		case 26: 

	  	logScreenViewEvent("HEARTS_DIALOG_STATS_HELP_AGAINST");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.stats_explain_against));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);

					dismissAppDialog(dialogID);

					logScreenInteractEvent("HEARTS_DIALOG_STATS_HELP_AGAINST","ContinueButton");

				}
			});
			
			break;

		case 27: 

	  	logScreenViewEvent("HEARTS_DIALOG_STATS_HELP_LEGACY");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.stats_explain_legacy));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);

					dismissAppDialog(dialogID);

					logScreenInteractEvent("HEARTS_DIALOG_STATS_HELP_LEGACY","ContinueButton");

				}
			});
			
			break;

		case 20: 

	  	logScreenViewEvent("HEARTS_DIALOG_JACK_EXPLAIN");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.jack_explain));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_JACK_EXPLAIN","ContinueButton");

				}
			});
			
			break;

		case 19: 

	  	logScreenViewEvent("HEARTS_DIALOG_STM_EXPLAIN");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.stm_explain));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_STM_EXPLAIN","ContinueButton");

				}
			});
			
			break;

		case 8: 

	  	logScreenViewEvent("HEARTS_DIALOG_WELCOME_1");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.welcome1));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_WELCOME_1","ContinueButton");

				}
			});
			
			break;

		case 9: 

	  	logScreenViewEvent("HEARTS_DIALOG_WELCOME_2");

			if (mTapToPlay) ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.welcome2));
			else            ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.welcome2_alt));
			
			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_WELCOME_2","ContinueButton");
				}
			});

			break;

		case 10: 

	  	logScreenViewEvent("HEARTS_DIALOG_WELCOME_3");

	  	((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.welcome3));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					mSoundManager.playSound(0);
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_WELCOME_3","ContinueButton");
				}
			});

			break;

		case 5:

	  	logScreenViewEvent("HEARTS_DIALOG_ROUND_OVER");

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {

  				mSoundManager.playSound(0);

					dismissAppDialog(dialogID);
					// Without a board view, the dialog closes and nothing else happens, not even
					// the log call.
					if (mHeartsView!= null)
					{
						if (mHeartsView.isGameOver() == true)
						{
			      	// At game over this dialog hands over to the game-over dialog instead of
			      	// starting a new round.
			      	showAppDialog(0);
						}
						else
		    		{
		    			if (mNewUserAt2pt0)
					    	{
					    		// show an interstitial when a player first passes 50 or 100 points this round
					    		int [] score = mHeartsView.eng_getScoreData();
					    		boolean reached_50_score=false;
					    		if (mHeartsView.getTargetScore()>50)
					    		{
							    	for (int i=0;i<4;i++)
							    	{
							    		if (score[i]-score[i+4]>=50) 
							    		{
							    			reached_50_score=false;
							    			break;
							    		}
							    		else if ((score[i]>=50)&&(score[i]-score[i+4]<50))
						    			{
							    			reached_50_score=true;
							    		}
							    	}
					    		}
					    		boolean reached_100_score=false;
					    		if (mHeartsView.getTargetScore()>100)
					    		{
					    			// The 100 check follows the same rule and runs only when the
					    			// 50 check did not fire and the target is above 100, so at
					    			// most one of the two triggers the interstitial.
					    			if (!reached_50_score)
					    			{
								    	for (int i=0;i<4;i++)
								    	{
								    		if (score[i]-score[i+4]>=100) 
								    		{
								    			reached_100_score=false;
								    			break;
								    		}
								    		else if ((score[i]>=100)&&(score[i]-score[i+4]<100))
							    			{
								    			reached_100_score=true;
								    		}
								    	}
					    			}
					    		}
					    		if ((reached_50_score)||(reached_100_score))
						    	  attemptShowInterstitial(false,false,true,4);
					    	}
					    	// Close the round's trackers, open the next round's, then advance the
					    	// game stage, in that order.
					    	updateTrackersRoundOver(null);
		    			updateTrackersForNewRound();
	      			processNextGameStage();
		    		}
						logScreenInteractEvent("HEARTS_DIALOG_ROUND_OVER","ContinueButton");
					}
				}
			});

			break;

	  case 2:

  	  logScreenViewEvent("HEARTS_DIALOG_SPLAT_CONFIRM");

	  	((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.splat_confirm));

			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
						mBackIsAllowed = true;
						logScreenInteractEvent("HEARTS_DIALOG_SPLAT_CONFIRM","YesButton");
						changeCurrentStage_Request(-1,false);
			  		dismissAppDialog(dialogID);
					}
				});

			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
			  		dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_SPLAT_CONFIRM","NoButton");
					}
				});
			break;

	  case 6:

  	  logScreenViewEvent("HEARTS_DIALOG_SPLAT_CONFIRM_STATS");

			((Button) dialog.findViewById(R.id.ResignButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
						mBackIsAllowed = true;
						// Resign runs the end-of-game stats with the first argument true. Abandon
						// never calls processStatsAtEndOfGame and only reports the match as
						// abandoned.
						processStatsAtEndOfGame(true, false);
						logScreenInteractEvent("HEARTS_DIALOG_SPLAT_CONFIRM_STATS","ResignButton");
						changeCurrentStage_Request(-1,false);
			  		dismissAppDialog(dialogID);
					}
				});

			((Button) dialog.findViewById(R.id.AbandonButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
						mBackIsAllowed = true;
						attemptShowInterstitial(true,false,false,1);
						updateTrackersMatchOver("abandon","abandon");
						logScreenInteractEvent("HEARTS_DIALOG_SPLAT_CONFIRM_STATS","AbandonButton");
						changeCurrentStage_Request(-1,false);
			  		dismissAppDialog(dialogID);
					}
				});

			((Button) dialog.findViewById(R.id.CancelButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
			  		dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_SPLAT_CONFIRM_STATS","CancelButton");
					}
				});
			break;

	  case 21:

  	  logScreenViewEvent("HEARTS_DIALOG_OPPONENT_SUGGESTION");

  	  // The dialog is captured in a final local so both listeners can read its checkbox.
  	  final Dialog final_dialog = dialog;

			((Button) dialog.findViewById(R.id.Accept)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

			  		dismissAppDialog(dialogID);
			  		// The checkbox is read on Accept and on Decline, so either answer stores the
			  		// user's choice.
			  		mDontShowOpponentSuggestions = ((CheckBox) final_dialog.findViewById(R.id.Settings_CheckBox01)).isChecked();

			  		if (mAppState==7)
			  		{
				  		// A -1 entry leaves that seat's opponent unchanged. Suggestion slots 0 to
				  		// 2 map to seats 1 to 3.
				  		if (progress_mSuggestedOpponentChanges!= null)
				  		{
				  			if (progress_mSuggestedOpponentChanges[0]!=-1) mPlayerSelection[1] = progress_mSuggestedOpponentChanges[0];
				  			if (progress_mSuggestedOpponentChanges[1]!=-1) mPlayerSelection[2] = progress_mSuggestedOpponentChanges[1];
				  			if (progress_mSuggestedOpponentChanges[2]!=-1) mPlayerSelection[3] = progress_mSuggestedOpponentChanges[2];
				  			// The on-screen faces and names are refreshed to match the new
				  			// selection. When faces are hidden, the generic face is kept.
				  			if (!mShowFaces)
							  {
						  	  ((ImageView) findViewById(R.id.p2_face)).setImageResource(R.drawable.face_00);
						  	  ((ImageView) findViewById(R.id.p3_face)).setImageResource(R.drawable.face_00);
						  	  ((ImageView) findViewById(R.id.p4_face)).setImageResource(R.drawable.face_00);
							  }
							  else
							  {
								  ((ImageView) findViewById(R.id.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
								  ((ImageView) findViewById(R.id.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
								  ((ImageView) findViewById(R.id.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
							  }
							  ((TextView) findViewById(R.id.p2_name)).setText(characterNames[mPlayerSelection[1]]);
							  ((TextView) findViewById(R.id.p3_name)).setText(characterNames[mPlayerSelection[2]]);
							  ((TextView) findViewById(R.id.p4_name)).setText(characterNames[mPlayerSelection[3]]);
							  updateFaceManager();
 					    }
				  	  startNewMatch();  // NOT a typo - called from both choices
			  		}
			  		else if (mAppState==3)
			  		{
				  		// In app state 3 only the selection screen is refreshed and no match is
				  		// started.
				  		if (progress_mSuggestedOpponentChanges!= null)
				  		{
				  			if (progress_mSuggestedOpponentChanges[0]!=-1) mPlayerSelection[1] = progress_mSuggestedOpponentChanges[0];
				  			if (progress_mSuggestedOpponentChanges[1]!=-1) mPlayerSelection[2] = progress_mSuggestedOpponentChanges[1];
				  			if (progress_mSuggestedOpponentChanges[2]!=-1) mPlayerSelection[3] = progress_mSuggestedOpponentChanges[2];
				  			updatePlayerSelectionPlayers();
				  		}
			  		}

						logScreenInteractEvent("HEARTS_DIALOG_OPPONENT_SUGGESTION","Accept");

					}
				});
		    
			((Button) dialog.findViewById(R.id.Decline)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {

					mSoundManager.playSound(0);

	  			dismissAppDialog(dialogID);

		  		mDontShowOpponentSuggestions = ((CheckBox) final_dialog.findViewById(R.id.Settings_CheckBox01)).isChecked();

		  		// Decline starts a match only in app state 7. Elsewhere it just closes the dialog.
		  		if (mAppState==7)
		  			startNewMatch();
					logScreenInteractEvent("HEARTS_DIALOG_OPPONENT_SUGGESTION","Decline");
				
				}
			});
		    
			break;

		case 13:

  	  logScreenViewEvent("HEARTS_DIALOG_RESET_STATS");

	  	((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.reset_question));

			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

					  // The reset covers all 15 level slots and all 18 character slots, legacy
					  // ones included, and the session total. The saved records file is deleted
					  // before saving, so the cleared state replaces it.
					  for (int i=0;i<15;i++) { mStatsPerLevel[i] = new StatsForLevel(); mStatsPerLevel_legacy[i] = new StatsForLevel_Legacy(); }
					  mUserStats_session= new StatsForLevel(); 
					  for (int i=0;i<18;i++) 
					  {
						  mStatsPerCharacter_all[i]= new StatsForCharacter();
						  mStatsPerCharacter_session[i]= new StatsForCharacter();
						  mStatsPerCharacter_legacy[i] = new StatsForLevel_Legacy();
					  }
					  for (int i=0;i<18;i++) mStatsAgainstCharacter[i]= new StatsAgainstCharacter();
					  mChosenStatsScreen=0;
						deleteFile("hearts-saverecords.save");
					  refreshStatsScreen();
					  saveEverything(true);
			  		dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_RESET_STATS","YesButton");
					}
				});

			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
			  		dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_RESET_STATS","NoButton");
					}
				});
			break;

		case 14:

  	  logScreenViewEvent("HEARTS_DIALOG_PROMO");

			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

	  			storeLinkClick("spadesfree","spadespromo");
	  			dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_PROMO","YesButton");
					}
				});

			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
			  		dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_PROMO","NoButton");
					}
				});

			break;

		case 15: 

	  	logScreenViewEvent("HEARTS_DIALOG_VERSION_POPUP_INTRO");

		  ((TextView)dialog.findViewById(R.id.Text)).setText(getString(R.string.new_feature_intro));

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
		  		mSoundManager.playSound(0);
					// Only Continue marks the intro as seen. Cancelling leaves
					// mVersionDialogDoneUpTo unchanged, so the intro can be shown again.
					mVersionDialogDoneUpTo=3;
					dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_VERSION_POPUP_INTRO","ContinueButton");

				}
			});

			break;

		case 12:

  	  logScreenViewEvent("HEARTS_DIALOG_UPGRADE");

			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

				  dismissAppDialog(dialogID);

				  checkCardGamesInstalled();
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","NoButton");

					}
				});

			((ImageView) dialog.findViewById(R.id.Hearts_Icon)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("hearts","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","HeartsProButton");
					}
				});
			((TextView) dialog.findViewById(R.id.Hearts_Text)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("heartsfree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","HeartsProButton");
					}
				});

			((ImageView) dialog.findViewById(R.id.Spades_Icon)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("spadesfree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","SpadesButton");
					}
				});
			((TextView) dialog.findViewById(R.id.Spades_Text)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("spadesfree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","SpadesButton");
					}
				});

			((ImageView) dialog.findViewById(R.id.Euchre_Icon)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("euchrefree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","EuchreButton");
					}
				});
			((TextView) dialog.findViewById(R.id.Euchre_Text)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("euchrefree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","EuchreButton");
					}
				});

			((ImageView) dialog.findViewById(R.id.GinRummy_Icon)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("ginrummyfree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","GinRummyButton");
					}
				});
			((TextView) dialog.findViewById(R.id.GinRummy_Text)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  	storeLinkClick("ginrummyfree","deckunlock");
						logScreenInteractEvent("HEARTS_DIALOG_UPGRADE","GinRummyButton");
					}
				});
			
			break;

		case 7:

  	  logScreenViewEvent("HEARTS_DIALOG_ILLEGAL_MOVE");
  	  
			int illegal_move_type = mHeartsView.mIllegalMoveType;
			// Types 0 to 2 have their own messages, and any other value is reported as a penalty
			// card in the first trick.
			if (illegal_move_type==0)
				((TextView) dialog.findViewById(R.id.Text)).setText("Illegal Move\n\nYou must follow the suit that was led.");
			else if (illegal_move_type==1)
				((TextView) dialog.findViewById(R.id.Text)).setText("Illegal Move\n\nHearts have not yet been broken.");
			else if (illegal_move_type==2)
				((TextView) dialog.findViewById(R.id.Text)).setText("Illegal Move\n\nYou must lead with Two of Clubs.");
			else 
				((TextView) dialog.findViewById(R.id.Text)).setText("Illegal Move\n\nCan't play penalty card in first trick.");

			((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);
				  dismissAppDialog(dialogID);
						logScreenInteractEvent("HEARTS_DIALOG_ILLEGAL_MOVE","ContinueButton");

					}
				});

			((Button) dialog.findViewById(R.id.RulesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
	  				mSoundManager.playSound(0);
				  dismissAppDialog(dialogID);
					logScreenInteractEvent("HEARTS_DIALOG_ILLEGAL_MOVE","RulesButton");
					// The dialog is dismissed before switching to stage 6.
					changeCurrentStage_Request(6,false);

					}
				});
			
			break;
			
		case 17:
			
  	  logScreenViewEvent("HEARTS_DIALOG_SPEEDUP");

			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

	  			// Yes switches off both tap-to-play and tap-to-clear-trick, on the activity and on
	  			// the view, and then resumes the game.
	  			mTapToPlay = false;
	  			mTapToClearTrick = false;
	  			if (mHeartsView != null)
	  			{
	  				mHeartsView.m_tapToPlay = false;
	  				mHeartsView.m_tapToClearTrick = false;
	  			}
	  			mShowSpeedUp=false;
	  			
	  			dismissAppDialog(dialogID);

	  			if (mHeartsView!= null) mHeartsView.refreshBoardState(false);
	  			processNextGameStage();

				logScreenInteractEvent("HEARTS_DIALOG_SPEEDUP","YesButton");

		  	}
				});
			
			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				mSoundManager.playSound(0);

						// mShowSpeedUp is cleared on either answer. A cancel or an outside touch
						// leaves it set.
						mShowSpeedUp=false;
	  			dismissAppDialog(dialogID);
	  			if (mHeartsView!= null) mHeartsView.refreshBoardState(false);
					logScreenInteractEvent("HEARTS_DIALOG_SPEEDUP","NoButton");

					}
				});

			break;

		case 18:
			
  		logScreenViewEvent("HEARTS_DIALOG_SHOOTFORTHEMOON_CHOICE");

  		// Zeros are used when there is no board view, so the text can still be built.
  		int[] scoreThisRoundData = { 0,0,0,0 };
  		if (mHeartsView!= null) scoreThisRoundData = mHeartsView.eng_getScoreData();
  		String sfm_text=getString(R.string.sftm_choice1);
  		// 26 is every penalty point in a hand, 13 hearts plus 13 for the queen of spades. The
  		// user's line shows the score with those points removed.
  		sfm_text += "You: "+String.valueOf(scoreThisRoundData[0]-26)+"\n";
  		sfm_text += getString(characterNames[mPlayerSelection[1]])+": "+String.valueOf(scoreThisRoundData[1])+"\n";
  		sfm_text += getString(characterNames[mPlayerSelection[2]])+": "+String.valueOf(scoreThisRoundData[2])+"\n";
  		sfm_text += getString(characterNames[mPlayerSelection[3]])+": "+String.valueOf(scoreThisRoundData[3]);
  		sfm_text += getString(R.string.sftm_choice2);
  		
  		((TextView) dialog.findViewById(R.id.Text)).setText(sfm_text);
			((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  				// This dialog is not cancelable, so the hand is resolved only through Yes or
	  				// No.
	  				if (mHeartsView != null) mHeartsView.playResolveHandScore_alt();
	  				mSoundManager.playSound(0);
						dismissAppDialog(dialogID);

						logScreenInteractEvent("HEARTS_DIALOG_SHOOTFORTHEMOON_CHOICE","YesButton");

					}
				});

			((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {

	  					if (mHeartsView != null) mHeartsView.playResolveHandScore();
		  				mSoundManager.playSound(0);

		  				dismissAppDialog(dialogID);

		  				logScreenInteractEvent("HEARTS_DIALOG_SHOOTFORTHEMOON_CHOICE","NoButton");

					}
				});
			break;

		}	    	

		return dialog;
	}

    //Keyboard input selection extra dispatch
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (mAppState == 7) { //gameplay
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9)
                mHeartsView.requestFocus();
            if (event.getUnicodeChar() >= '0' && event.getUnicodeChar()<= '9' )
                mHeartsView.requestFocus();
        }

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Acts on every action except ACTION_UP, so key repeats can trigger it again. Both
            // down and up are consumed, so the system back handling never runs for this activity.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                //ignore back while the layout is not fully on screen
                if (findViewById(R.id.AIF_LinearLayout) != null)
                {
                    AIF_LinearLayout layout_container = (AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout);
                    if (layout_container.getLayoutState() != 1)
                        return true;
                }

                // Leaving is blocked only while an interstitial is both ready and showing; either
                // condition false lets back proceed.
                if (!isInterstitialReadyToShow() || !mFullScreenAdShowing) {
                    if (testLeaveGame(-1))
                    {
                        logScreenInteractEvent(getAppStateAsString(), "KEYCODE_BACK");
                        changeCurrentStage_Request(-1,true);
                    }
                }
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // The volume keys are consumed even when there is no sound manager, so the system
            // volume never changes here.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                if (mSoundManager != null) {
                    mSoundManager.increaseVolume();
                }
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                if (mSoundManager != null) {
                    mSoundManager.decreaseVolume();
                }
            }
            return true;
        }
        else
            return super.dispatchKeyEvent(event);
    }

    //the touch dispatcher (called before activity/views)
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev)
    {
        switch (mAppState)
        {
            case 0: //splash
            {
                //only while the layout is on screen: if nothing else handles the touch,
                //forward it to the play button
                if (findViewById(R.id.AIF_LinearLayout) == null ||
                        ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() == 1)
                {
                    // Views get the touch first; only an unhandled DOWN or UP is replayed on the
                    // play button, so a tap anywhere acts as a press. The touch is consumed either
                    // way.
                    if (!super.dispatchTouchEvent(ev) && findViewById(R.id.ButtonPlay) != null)
                    {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN ||
                                ev.getAction() == MotionEvent.ACTION_UP)
                            findViewById(R.id.ButtonPlay).dispatchTouchEvent(ev);
                    }
                    return true;
                }
                //else fall into the pass on to views at bottom
            }
            // Reached only while the layout is not in state 1, so the touch goes to the normal
            // view dispatch below.
            break;

            case 3: //new game settings
            case 4: //settings
            {
                //abort any scrolling while the layout is on screen
                if (findViewById(R.id.AIF_LinearLayout) == null ||
                        ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() == 1) {
                    stopScrollingTimer();
                }
            }
            break;

            case 7: //gameplay
            {
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    //cancel any toast that may be showing
                    if (m_toast != null)
                    {
                        m_toast.cancel();
                        // Cleared so the next ACTION_DOWN does not cancel the same toast again.
                        m_toast = null;
                    }
                }
                return super.dispatchTouchEvent(ev);
            }

            default:
            {
                return super.dispatchTouchEvent(ev);
            }
        }

        //throw unhandled touches to the views
        return super.dispatchTouchEvent(ev);
    }

    public boolean edgeToEdgeEnabled()
    {
        if (HelperAPIs.getAndroidVersion() >= 30)
            return true;
        else
            return false;
    }

    public String getAppStateAsString()
    {
        switch (mAppState)
        {
            case 0: return "HEARTS_STATE_SPLASH";
            case 1: return "HEARTS_STATE_CROSSPROM";
            case 5: return "HEARTS_STATE_HELP";
            case 6: return "HEARTS_STATE_HELP2";
            case 7: return "HEARTS_STATE_GAMEPLAY";
            case 4: return "HEARTS_STATE_SETTINGS";
            case 3: return "HEARTS_STATE_NEWGAME_SETTINGS";
            case 9: return "HEARTS_STATE_STATS";
        }
        // States not listed, such as 2 and 8, give the literal text "null", never a null
        // reference.
        return "null";
    }

    int getDialogTheme(){
        if (this.getUsingNonFloatingDialogs())
        {
            return R.style.PlaqueTheme_NonFloat;
        }
        else
        {
            return R.style.PlaqueTheme;
        }

    }

    //Statistics helper functions, to return as a bundle for the log events
    public int getMatchPointsMargin()
    {
        //return the difference between the first player's match score and the lowest of the other three
        if (mHeartsView != null)
        {
            int scoretable[] = mHeartsView.eng_getScoreTableData();

            // Index 8 is the first player's match score and 9 to 11 are the others'. Example: 40
            // against min(55,30,70)=30 gives 10.
            int best_setscore = scoretable[8];
            int worst_setscore = scoretable[9]<scoretable[10]?scoretable[9]:scoretable[10];
            worst_setscore = scoretable[11]<worst_setscore?scoretable[11]:worst_setscore;

            return (best_setscore - worst_setscore);
        }
        return 0;
    }

    public int getRoundPointsMargin()
    {
        //return the difference between the first player's round score and the lowest of the other three
        if (mHeartsView != null)
        {
            int scoretable[] = mHeartsView.eng_getScoreTableData();

            // Indices 4 to 7 hold the round scores, in the same player order as 8 to 11.
            int best_roundscore = scoretable[4];
            int worst_roundscore = scoretable[5] < scoretable[6] ? scoretable[5] : scoretable[6];
            worst_roundscore = scoretable[7] < worst_roundscore ? scoretable[7] : worst_roundscore;

            return (best_roundscore - worst_roundscore);
        }
        return 0;
    }

    @Override public View.OnClickListener getOnClickListener()
    {
        return mClickListener;
    }

    public String getPlayersTrackingString()
    {
        // Slot 0 is left out; slots 1 to 3 must each be 0 to 17 to index characterNames.
        int CPU_index[] = new int[]{mPlayerSelection[1], mPlayerSelection[2], mPlayerSelection[3]};

        //sorted to make it easy to determine a combination of CPUs but not their position because that info adds nothing
        Arrays.sort(CPU_index);

        //return a string with the names of the three opponents
        return this.getString(characterNames[CPU_index[0]]).toLowerCase() + "_" +
               this.getString(characterNames[CPU_index[1]]).toLowerCase() + "_" +
               this.getString(characterNames[CPU_index[2]]).toLowerCase();
    }

    @Override
    protected String getRateMeText()
    {
        return this.getString(R.string.rate_body);
    }

    public float getWeightForOrdering(int[] input, boolean next)
    {
        float offset = 0.0f;

        //weight by the first three entries; an all-zero array goes last
        if (input[0]+input[1]+input[2]+input[3]>0)
            offset = input[0]*1000000+input[1]*1000+input[2];
        else
            offset = -9999999f;

        if (next) //increase a little if true
            offset += 0.1f;

        return offset;
    }

    // Reacts to game, animation and UI messages: popups, toasts, dialogs and advancing the game stage.
    @Override
    public boolean handleMessage(Message message) {
        // The base class handles every message first; this method returns true for every code,
        // known or not.
        super.handleMessage(message);
        HeartsGridView heartsGridView;
        int what = message.what;
        // Codes 5, 0 and 1 are handled the same way.
        if (what == 5 || what == 0 || what == 1) {
            heartsGridView = mHeartsView;
            if (heartsGridView != null) {
                heartsGridView.setViewAccessMode(0);
                mHeartsView.postAnimationRefreshBoardState(false);
                if (!mHeartsView.isDemo()) {
                    // Saves once every four moves, when the move index is a multiple of 4. Demo
                    // games are never saved.
                    if (mHeartsView.eng_getCurrentMoveInHistory() % 4 == 0) {
                        saveLocalVals();
                        saveMatch();
                    }

                    // Only one scoring-card popup is shown per move; broken hearts takes priority
                    // over the other two checks.
                    if (mShowScoringCardPopups) {
                        if (mHeartsView.getLastMoveBrokeHearts()) {
                            startPopupGraphicAnimation(0, -1, -1);
                        } else if (mHeartsView.getLastMoveWasQueenOfSpades()) {
                            startPopupGraphicAnimation(1, -1, -1);
                        } else if (mHeartsView.getLastMoveWasJackOfDiamonds()) {
                            startPopupGraphicAnimation(2, -1, -1);
                        }
                    }
                }

                mHeartsView.unlockBoard();
                if (!mHeartsView.isGameOver()) {
                    // Advances the stage right away unless the stage is 1, the move index is above
                    // 1 and this is not a demo. Only that case gets the end-of-hand popup or
                    // dialog 5.
                    if (mHeartsView.eng_getGameStage() != 1 || mHeartsView.eng_getCurrentMoveInHistory() <= 1 || mHeartsView.isDemo()) {
                        processNextGameStage();
                    } else if (mShowEndOfHandPopups) {
                        // Scores 0-3 are match totals, 4-7 the points of the round just played.
                        int[] scores = mHeartsView.eng_getScoreData();
                        // The starting values are above any reachable score, so the first compare
                        // always replaces them.
                        int bestAIMatchScore = 99999999;
                        int bestAIScoreBefore = 9999999;
                        int player = 1;
                        while (player < 4) {
                            int aiScore = scores[player];
                            if (bestAIMatchScore > aiScore) {
                                bestAIMatchScore = aiScore;
                            }
                            int aiRoundScore = scores[player + 4];
                            // The lowest earlier AI total is tracked apart from the lowest current
                            // one, so the two minimums can come from different AIs.
                            if (bestAIScoreBefore > aiScore - aiRoundScore) {
                                bestAIScoreBefore = aiScore - aiRoundScore;
                            }
                            player++;
                        }
                        int playerScoreNow = scores[0];
                        int playerScoreBefore = playerScoreNow - scores[4];
                        int pointsDistanceToBestAI = bestAIMatchScore - playerScoreNow;
                        int pointsDistanceToBestAIBefore = bestAIScoreBefore - playerScoreBefore;
                        // A positive value means the player lost ground on the lead AI. Example:
                        // AI now 35 and before 35, player now 40 and before 30. The distance goes
                        // from 5 to -5, so the change is 10.
                        int pointsGapChangeOnLeader = pointsDistanceToBestAIBefore - pointsDistanceToBestAI;
                        int lowestScoreNow = 999999;
                        int bestScoreBefore = 9999999;
                        for (int index = 0; index < 4; index++) {
                            int score = scores[index];
                            int scoreBefore = score - scores[index + 4];
                            if (scoreBefore < bestScoreBefore) {
                                bestScoreBefore = scoreBefore;
                            }
                            if (score < lowestScoreNow) {
                                lowestScoreNow = score;
                            }
                        }
                        // A tie for the lowest total still counts as winning, both now and before
                        // the round.
                        boolean playerWinningNow = scores[0] == lowestScoreNow;
                        boolean playerWinningBefore = playerScoreBefore == bestScoreBefore;
                        // Counts players tied for the lowest total before the round. The
                        // lead-change popups need exactly one.
                        int winnersBefore = 0;
                        for (int index = 0; index < 4; index++) {
                            if (scores[index] - scores[index + 4] == bestScoreBefore) {
                                winnersBefore++;
                            }
                        }
                        // With mJackOption above 0, a round is good only at -7 points or fewer.
                        // Otherwise it needs 1 or fewer.
                        int goodRoundLimit = mJackOption > 0 ? -7 : 1;
                        int bestRoundScore = 999999;
                        int bestAIRoundScore = 999999;
                        int roundWinners = 0;
                        for (int index = 0; index < 4; index++) {
                            int roundScore = scores[index + 4];
                            if (bestRoundScore > roundScore) {
                                bestRoundScore = roundScore;
                            }
                            // Index 0 is the player, so it is left out of the best AI round score.
                            if (index > 0 && bestAIRoundScore > roundScore) {
                                bestAIRoundScore = roundScore;
                            }
                        }
                        for (int index = 0; index < 4; index++) {
                            if (bestRoundScore == scores[index + 4]) {
                                roundWinners++;
                            }
                        }
                        int playerRoundScore = scores[4];
                        boolean userWonRoundAlone = bestRoundScore == playerRoundScore && roundWinners == 1;
                        // Positive when the player took fewer points this round than the best AI.
                        int userRoundScoreGapToBestAI = bestAIRoundScore - playerRoundScore;
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "---------------------------------------");
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerScoreNow: " + playerScoreNow);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerScoreBefore: " + playerScoreBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIMatchScore: " + bestAIMatchScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAI: " + pointsDistanceToBestAI);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAIBefore: " + pointsDistanceToBestAIBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsGapChangeOnLeader: " + pointsGapChangeOnLeader);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestScoreBefore: " + bestScoreBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerWinningBefore: " + playerWinningBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "winnersBefore: " + winnersBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerRoundScore: " + playerRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestRoundScore: " + bestRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIRoundScore: " + bestAIRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "roundWinners: " + roundWinners);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "userWonRoundAlone: " + userWonRoundAlone);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "userRoundScoreGapToBestAI: " + userRoundScoreGapToBestAI);
                        // Checks run in priority order and start exactly one popup. Moon shots
                        // come first, then a change of lead.
                        if (mHeartsView.getPlayerShootForTheMoonSuccess()) {
                            startPopupGraphicAnimation(-1, 51, -1);
                        } else if (mHeartsView.getCPUShootForTheMoonSuccess_Usual()) {
                            startPopupGraphicAnimation(-1, 60, -1);
                        } else if (mHeartsView.getCPUShootForTheMoonSuccess_Alt()) {
                            startPopupGraphicAnimation(-1, 61, -1);
                        } else if (!playerWinningBefore && playerWinningNow && winnersBefore == 1) {
                            startPopupGraphicAnimation(-1, 54, -1);
                        } else if (playerWinningBefore && !playerWinningNow && winnersBefore == 1) {
                            startPopupGraphicAnimation(-1, 55, -1);
                        } else if (mHeartsView.getPlayerHadPerfectRound()) {
                            startPopupGraphicAnimation(-1, 62, -1);
                        } else if (mHeartsView.getPlayerHadCleanRound()) {
                            startPopupGraphicAnimation(-1, 50, -1);
                        } else if (!userWonRoundAlone || playerRoundScore > goodRoundLimit) {
                            // A round of 15 or more points overrides the gap-change popups.
                            if (playerRoundScore >= 15) {
                                startPopupGraphicAnimation(-1, 53, -1);
                            } else {
                                // Each gap-change popup needs a swing of at least 5 points and the
                                // same leading state before and after. Anything else falls through
                                // to 63.
                                if (pointsGapChangeOnLeader <= -5 && playerWinningNow && playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 56, -1);
                                } else if (pointsGapChangeOnLeader <= -5 && !playerWinningNow && !playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 57, -1);
                                } else if (pointsGapChangeOnLeader >= 5 && playerWinningNow && playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 58, -1);
                                } else if (pointsGapChangeOnLeader >= 5 && !playerWinningNow && !playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 59, -1);
                                } else {
                                    startPopupGraphicAnimation(-1, 63, -1);
                                }
                            }
                        } else {
                            startPopupGraphicAnimation(-1, 52, -1);
                        }
                    } else {
                        showAppDialog(5);
                    }
                }
            }
        } else if (what == 2) {
            if (mHeartsView.lastMoveWasAHint()) {
                mHeartsView.resetAfterHint();
            }
        } else if (what == 9) {
            heartsGridView = mHeartsView;
            // Advances only while paused in state 7 with the game still running.
            if (heartsGridView != null && mIsPaused && mAppState == 7 && !heartsGridView.isGameOver()) {
                processNextGameStage();
            }
        } else if (what == 10998) {
            if (findViewById(R.id.AIF_LinearLayout) != null) {
                ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
            }

            if (mAppState == 7) {
                SetupBannerAd((ViewGroup) findViewById(R.id.adcontainer), false);
            }

            mFaceManager.startAnimateFacesTimer();

            // Both state 7 and state 0 unlock the board and advance the stage.
            if (mAppState == 7 || mAppState == 0) {
                mHeartsView.unlockBoard();
                mHeartsView.refreshBoardState(false);
                processNextGameStage();
            }

            int appState = mAppState;
            if ((appState == 7 || appState == 3) && mActionBarAlwaysShown) {
                InvalidateActionBar();
                if (!mFullScreenAdShowing) {
                    ShowActionBar(false);
                }
            }

            if (mAppState == 3 && !mWelcome1Done) {
                showAppDialog(24);
                // Set right after showing, so dialog 24 appears only while this flag is still
                // false.
                mWelcome1Done = true;
            }

            // The legacy-stats dialog appears only if some old counter is non-zero and the user
            // has not opted out.
            if (mAppState == 9 && !mStatsOldFormat_DontAsk && legacyStatsExist()) {
                showAppDialog(25);
            }

            if (mAppState == 4) {
                startScrollingTimer();
            }

            if (mAppState == 3) {
                startScrollingTimer();

                if (mOpponentsToSuggest && !mDontShowOpponentSuggestions) {
                    // Cleared before the dialog opens, so the suggestions are offered once per
                    // time the flag is raised.
                    mOpponentsToSuggest = false;
                    showAppDialog(21);
                }
            }

            int currentState = mAppState;
            if (currentState == 0) {
                logScreenViewEvent("HEARTS_STATE_SPLASH");
            } else if (currentState == 1) {
                logScreenViewEvent("HEARTS_STATE_CROSSPROM");
            } else if (currentState == 7) {
                logScreenViewEvent("HEARTS_STATE_GAMEPLAY");
            } else if (currentState == 3) {
                logScreenViewEvent("HEARTS_STATE_NEWGAME_SETTINGS");
            } else if (currentState == 4) {
                logScreenViewEvent("HEARTS_STATE_SETTINGS");
            } else if (currentState == 5) {
                logScreenViewEvent("HEARTS_STATE_HELP");
            } else if (currentState == 6) {
                logScreenViewEvent("HEARTS_STATE_HELP2");
            } else if (currentState == 9) {
                logScreenViewEvent("HEARTS_STATE_STATS");
            }
        } else if (what == 996) {
            showAppDialog(14);
        } else if (what == 995) {
            showAppDialog(15);
        } else if (what == 105) {
            HeartsGridView aiView = mHeartsView;
            if (aiView != null) {
                aiView.playAIMove();
            }
        } else if (what == 997) {
            // Restores the saved scroll position, but only when the current dialog has a
            // ScrollView.
            if (mCurrentDialog != null) {
                ScrollView scrollView = (ScrollView) mCurrentDialog.findViewById(R.id.ScrollView);
                if (scrollView != null) {
                    scrollView.scrollTo(0, mDialogScrollTo);
                }
            }
        } else if (what == 107) {
            // Cancels the previous toast so quick repeated illegal moves replace it instead of
            // queueing.
            Toast toast = m_toast;
            if (toast != null) {
                toast.cancel();
                m_toast = null;
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            View inflate = layoutInflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView textView = (TextView) inflate.findViewById(R.id.text);
            int illegalMoveType = mHeartsView.mIllegalMoveType;
            if (illegalMoveType == 0) {
                textView.setText("Illegal Move\nYou must follow the suit that was led.");
            } else if (illegalMoveType == 1) {
                textView.setText("Illegal Move\nHearts have not yet been broken.");
            } else if (illegalMoveType == 2) {
                textView.setText("Illegal Move\nYou must lead with Two of Clubs.");
            } else {
                textView.setText("Illegal Move\nCan't play penalty card in first trick.");
            }
            textView.setTypeface(mAppFont, Typeface.BOLD);
            m_toast = new Toast(getApplicationContext());
            // Offset is one eighth of mScreenSize[1]. Example: 1920 gives 240 pixels.
            m_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mScreenSize[1] / 8);
            // 0 is Toast.LENGTH_SHORT.
            m_toast.setDuration(0);
            m_toast.setView(inflate);
            m_toast.show();
        } else if (what == 10999) {
            // Moves to the stage stored in mMoveToAfterDismissLayout.
            changeCurrentStage_Final(mMoveToAfterDismissLayout);
        } else if (what == 108) {
            showTapScreenToast(false);
        } else if (what == 109) {
            showTapScreenToast(true);
        } else if (what == 103) {
            heartsGridView = mHeartsView;
            if (heartsGridView != null && !heartsGridView.isDemo()) {
                mSoundManager.playSound(4);
            }
        } else if (what == 106) {
            HeartsGridView soundView = mHeartsView;
            if (soundView != null && !soundView.isDemo()) {
                // nextInt(3) returns 0, 1 or 2 with equal chance, mapped to sounds 1 to 3.
                int nextInt = mRandy.nextInt(3);
                if (nextInt == 0) {
                    mSoundManager.playSound(1);
                } else if (nextInt == 1) {
                    mSoundManager.playSound(2);
                } else {
                    mSoundManager.playSound(3);
                }
            }
        } else if (what == 101) {
            if (!mHeartsView.isDemo()) {
                // Dialogs 6 and 2 are closed before the end-of-match result is shown.
                dismissAppDialog(6);
                dismissAppDialog(2);
                if (!mShowEndOfHandPopups) {
                    showAppDialog(5);
                } else {
                    int targetScore = mHeartsView.getTargetScore();
                    // Integer division. A target of 100 gives 25 and 10; a target of 50 gives 12
                    // and 5.
                    int largeGap = targetScore / 4;
                    int smallGap = targetScore / 10;
                    int[] finalScores = mHeartsView.eng_getScoreData();
                    int bestAIScore = 99999999;
                    int player = 1;
                    int playersWithLowerScore = 0;
                    while (player < 4) {
                        int aiScore = finalScores[player];
                        if (bestAIScore > aiScore) {
                            bestAIScore = aiScore;
                        }
                        // Only AIs strictly below the player are counted, so tied AIs are not.
                        if (aiScore < finalScores[0]) {
                            playersWithLowerScore++;
                        }
                        player++;
                    }
                    int playerScore = finalScores[0];
                    int pointsDistanceToBestAI = bestAIScore - playerScore;
                    int playerScoreBefore = playerScore - finalScores[4];
                    int lowestScoreBefore = 9999999;
                    for (int index = 0; index < 4; index++) {
                        int scoreBefore = finalScores[index] - finalScores[index + 4];
                        if (scoreBefore < lowestScoreBefore) {
                            lowestScoreBefore = scoreBefore;
                        }
                    }
                    boolean userWinningBefore = playerScoreBefore == lowestScoreBefore;
                    int winnersBefore = 0;
                    for (int index = 0; index < 4; index++) {
                        if (finalScores[index] - finalScores[index + 4] == lowestScoreBefore) {
                            winnersBefore++;
                        }
                    }
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "---------------------------------------");
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIScore: " + bestAIScore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAI: " + pointsDistanceToBestAI);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "playersWithLowerScore: " + playersWithLowerScore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "lowestScoreBefore: " + lowestScoreBefore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "userWinningBefore: " + userWinningBefore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "winnersBefore: " + winnersBefore);
                    int outcomePopup = 10;
                    int commentPopup;
                    if (mHeartsView.userWonVsAI()) {
                        // The order matters. Taking a sole lead in the last round wins first, then
                        // a margin of at least largeGap, then one of at most smallGap, otherwise
                        // 20.
                        commentPopup = !userWinningBefore && winnersBefore == 1 ? 21 : Math.abs(pointsDistanceToBestAI) >= largeGap ? 22 : Math.abs(pointsDistanceToBestAI) <= smallGap ? 23 : 20;
                    } else if (!mHeartsView.userDrawVsAI()) {
                        // Any count other than 1 or 2, including 0, maps to 13.
                        outcomePopup = playersWithLowerScore == 1 ? 11 : playersWithLowerScore == 2 ? 12 : 13;
                        // A loss checks whether the player held the sole lead before the last
                        // round, then the same margin bands as a win.
                        commentPopup = userWinningBefore && winnersBefore == 1 ? 41 : Math.abs(pointsDistanceToBestAI) >= largeGap ? 42 : Math.abs(pointsDistanceToBestAI) <= smallGap ? 43 : 40;
                    } else {
                        outcomePopup = 14;
                        commentPopup = 30;
                    }
                    startPopupGraphicAnimation(-1, outcomePopup, commentPopup);
                }
            } else {
                // A demo restarts with a new game. The cast keeps only the low 32 bits of the
                // elapsed time as the seed.
                mHeartsView.setUpNewGame((int) SystemClock.elapsedRealtime());
                mHeartsView.refreshBoardState(false);
                processNextGameStage();
            }
        }
        return true;
    }

    public boolean legacyStatsExist() {
        // Reads exactly 15 entries, so the array must hold at least 15 non-null elements.
        for (int i = 0; i < 15; i++) {
            StatsForLevel_Legacy statsForLevel_Legacy = mStatsPerLevel_legacy[i];
            // Returns on the first level with any non-zero counter.
            if (statsForLevel_Legacy.mWins > 0 || statsForLevel_Legacy.mDraws > 0 || statsForLevel_Legacy.mLosses > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadLocalStatsFile() {
        restoreEverything(true);
    }


   /**
    * Read all the stats from a stream.
    *
    * @param stream       The stream holding the stats data.
    * @param invalidate   If set, reject the data when the version or any results are out of range.
    */
   @Override
   public boolean loadStatsFromStream(InputStream stream, boolean invalidate)
   {

      // A null stream counts as success: nothing is read, nothing changes and true is returned.
      if (stream != null)
      {
         try
         {
            // Read the version byte first, it decides how the rest is loaded.
            //
            byte[] intBytes = new byte[4];
            byte[] longBytes = new byte[8];
            byte[] versionByte = new byte[1];
            // An empty stream fails here before any stats are touched.
            if (stream.read(versionByte) != 1) return false;
            // Java bytes are signed, so stored values 128 to 255 arrive negative and fail this
            // check. Without invalidate, any version byte is accepted and the loading continues.
            if (invalidate && ((versionByte[0] < 0) || (versionByte[0] > 3))) return false;


            // Read all the level stats.
            //
            for (int r=0;r<15;r=r+1)
            {
               // Fields are read strictly in sequence with no tags, so this order is the stored
               // layout. Reordering, adding or removing a read changes how every later byte is
               // interpreted. When a read returns fewer than 4 bytes, the field keeps its previous
               // value.
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mLosses = byteArrayToInt(intBytes);
               if (invalidate)
               {
                  // Only wins, draws and losses are checked, each against the range 0 to 100000.
                  // On rejection, entries already read in this call keep their new values, so a
                  // false result can leave the stats partly loaded.
                  if ((mStatsPerLevel_legacy[r].mWins < 0) || (mStatsPerLevel_legacy[r].mDraws < 0) || (mStatsPerLevel_legacy[r].mLosses < 0) ||
                   (mStatsPerLevel_legacy[r].mWins > 100000) || (mStatsPerLevel_legacy[r].mDraws > 100000) || (mStatsPerLevel_legacy[r].mLosses > 100000))
                  {
                     return false;
                  }
               }
            }

            // Read all the character stats.
            // The version of the data set will determine how many characters there are.
            //
            int characterCount = versionByte[0] > 1 ? 18 : 15;
            // Versions 2 and 3 hold 18 characters, while versions 0 and 1 hold 15. A negative
            // version, possible only without invalidate, also gives 15. For example, version 3
            // reads 18 times 12 = 216 bytes here.
            for (int r=0;r<characterCount;r=r+1)
            {
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mLosses = byteArrayToInt(intBytes);
               if (invalidate)
               {
                  if ((mStatsPerCharacter_legacy[r].mWins < 0) || (mStatsPerCharacter_legacy[r].mDraws < 0) || (mStatsPerCharacter_legacy[r].mLosses < 0) ||
                   (mStatsPerCharacter_legacy[r].mWins > 100000) || (mStatsPerCharacter_legacy[r].mDraws > 100000) || (mStatsPerCharacter_legacy[r].mLosses > 100000))
                  {
                     return false;
                  }
               }
            }

            // Version 3 and above of the Stats data.
            //
            if (versionByte[0] >= 3)
            {
               // Read all the level stats.
               //
               for (int r=0;r<15;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mLosses = byteArrayToInt(intBytes);
                  // The weighted points share is the only 8 byte field in each record. It sits
                  // fourth, between losses and hands.
                  if (stream.read(longBytes) == 8) mStatsPerLevel[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mMoons = byteArrayToInt(intBytes);
                  // As with the legacy records, only wins, draws and losses are range-checked.
                  // Points, hands, positions, queens, jacks and moons load unchecked. The session
                  // block that follows has no range check at all.
                  if (invalidate)
                  {
                     if ((mStatsPerLevel[r].mWins < 0) || (mStatsPerLevel[r].mDraws < 0) || (mStatsPerLevel[r].mLosses < 0) ||
                      (mStatsPerLevel[r].mWins > 100000) || (mStatsPerLevel[r].mDraws > 100000) || (mStatsPerLevel[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the session stats.
               //
               if (stream.read(intBytes) == 4) mUserStats_session.mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mLosses = byteArrayToInt(intBytes);
               if (stream.read(longBytes) == 8) mUserStats_session.mPointsShareWeighted = byteArrayToLong(longBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mHands = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mHands_JoD = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[0] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[1] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[2] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[3] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mQoS = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mJoD = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mMoons = byteArrayToInt(intBytes);

               // Read the overall stats for every character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  // Each version 3 record is 4 + 4 + 4 + 8 + 9 × 4 = 56 bytes, and this loop
                  // always reads 18 of them, whatever characterCount was above.
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mLosses = byteArrayToInt(intBytes);
                  if (stream.read(longBytes) == 8) mStatsPerCharacter_all[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mMoons = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsPerCharacter_all[r].mWins < 0) || (mStatsPerCharacter_all[r].mDraws < 0) || (mStatsPerCharacter_all[r].mLosses < 0) ||
                      (mStatsPerCharacter_all[r].mWins > 100000) || (mStatsPerCharacter_all[r].mDraws > 100000) || (mStatsPerCharacter_all[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the session stats for every character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mLosses = byteArrayToInt(intBytes);
                  if (stream.read(longBytes) == 8) mStatsPerCharacter_session[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mMoons = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsPerCharacter_session[r].mWins < 0) || (mStatsPerCharacter_session[r].mDraws < 0) || (mStatsPerCharacter_session[r].mLosses < 0) ||
                      (mStatsPerCharacter_session[r].mWins > 100000) || (mStatsPerCharacter_session[r].mDraws > 100000) || (mStatsPerCharacter_session[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the stats against each character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mLosses = byteArrayToInt(intBytes);
                  // This record has a different layout from the per-character ones: two 8 byte
                  // values, difference first, then hands. That makes it 4 + 4 + 4 + 8 + 8 + 4 = 32
                  // bytes.
                  if (stream.read(longBytes) == 8) mStatsAgainstCharacter[r].mPointsShareWeighted_Difference = byteArrayToLong(longBytes);
                  if (stream.read(longBytes) == 8) mStatsAgainstCharacter[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mHands = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsAgainstCharacter[r].mWins < 0) || (mStatsAgainstCharacter[r].mDraws < 0) || (mStatsAgainstCharacter[r].mLosses < 0) ||
                      (mStatsAgainstCharacter[r].mWins > 100000) || (mStatsAgainstCharacter[r].mDraws > 100000) || (mStatsAgainstCharacter[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }
            }

            // In all other versions just zero everything.
            //
            else
            {
               // Zero all the level stats.
               //
               for (int r=0;r<15;r=r+1) mStatsPerLevel[r] = new StatsForLevel();

               // Zero the user session stats.
               //
               mUserStats_session = new StatsForLevel();

               // Zero all the character stats.
               //
               for (int r=0;r<18;r=r+1)
               {
                  // Older versions carry no data for these arrays, so each entry gets a fresh
                  // zeroed object. The legacy arrays keep the values just read.
                  mStatsPerCharacter_all[r] = new StatsForCharacter();
                  mStatsPerCharacter_session[r] = new StatsForCharacter();
               }

               // Zero all the stats against individual characters.
               //
               for (int r=0;r<18;r=r+1)
               {
                  mStatsAgainstCharacter[r] = new StatsAgainstCharacter();
               }
            }

            // Update the page content if now on the stats page (app state 9).
            //
            stream.close();
            // The refresh and save happen only on the successful path, after the stream is closed,
            // and only while the stats page is showing.
            if (mAppState == 9) { refreshStatsScreen();  saveEverything(true); }
         }
         catch (IOException e)
         {
            // Values read before the failure stay in place. The caller sees only false.
            Log.e("AIFACTORYLOG", "loadStatsFromStream IOException", e);
            return false;
         }
         finally
         {
            try { stream.close(); } catch (IOException ignored) { }
         }
      }

      // All done.
      return true;
   }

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
            if (this.mHideStatusBar) {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            }
            else {
                windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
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

    @Override
    protected void onResume()
    {
        // Both timers restart at resume, so elapsed time is counted from this moment.
        mMatchTime_CountFrom = System.currentTimeMillis();
        mRoundTime_CountFrom = System.currentTimeMillis();

        if (mAppState == 0) {
            // in app state 0, dismiss all dialogs

            dismissAppDialog(0);
            dismissAppDialog(1);
            dismissAppDialog(2);
            dismissAppDialog(4);
            dismissAppDialog(6);
            dismissAppDialog(7);
            dismissAppDialog(5);
            dismissAppDialog(12);
            dismissAppDialog(13);
            dismissAppDialog(14);
            dismissAppDialog(15);
            dismissAppDialog(16);
            dismissAppDialog(19);
            dismissAppDialog(20);
            dismissAppDialog(17);
        }

        if (mHeartsView != null) {
            // A paused game restarts only in state 7 on a human turn; AI turns and finished games
            // are not restarted here. The flag is cleared before the call, which may read it.
            if ((mIsPaused) && (mAppState == 7) && (!mHeartsView.isAIMove()) && (!mHeartsView.isGameOver())) {
                mIsPaused = false;
                processNextGameStage();
            }
        }
        // Cleared in every case, including when nothing was restarted.
        mIsPaused = false;

        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void prepareDialog(int id, Dialog dialog)
    {
        super.prepareDialog(id, dialog);
        TextView Text1;
        Button btn_tmp;

        switch (id)
        {
            case 0:
            {
                int mosg = mHeartsView.getGameOverState();

                switch (mosg)
                {
                    case 1 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.game_over);
                        dismissAppDialog(0);
                        break;
                    }
                    case 0 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.game_over);
                        dismissAppDialog(0);
                        break;
                    }

                    case 2 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.you_win);
                        break;
                    }
                    case 6 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.draw);
                        break;
                    }
                    default :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        // Game-over states 3 to 5 name the winner by seat, so state 3 reads
                        // mPlayerSelection[1] and state 5 reads mPlayerSelection[3]; state 2 is
                        // handled above as the player's own win.
                        Text1.setText(String.format("%s wins!", getString(characterNames[mPlayerSelection[mosg-2]])));
                        break;
                    }
                }
                TableLayout table = (TableLayout) dialog.findViewById(R.id.TableView);
                TableLayout table2 = (TableLayout) dialog.findViewById(R.id.TableView2);
                TextView statsText_Games = (TextView) dialog.findViewById(R.id.Text_Games);
                TextView statsText_Hands = (TextView) dialog.findViewById(R.id.Text_Hands);
                boolean LargeTableFlag = false;
                // The large table variant is detected by the presence of a tag view in the
                // inflated layout.
                if (dialog.findViewById(R.id.tag_large) != null) LargeTableFlag = true;
                addCurrentPlayerStatsToDialogTable(table, table2, statsText_Games, statsText_Hands, LargeTableFlag);

                break;
            }

            case 6 :
            {
                if (mHeartsView == null) break;

                btn_tmp = dialog.findViewById(R.id.ResignButton);
                // Resigning is offered only once at least one round has been played, and the
                // message text changes to match.
                btn_tmp.setVisibility((mHeartsView.getRoundsPlayed() > 0) ? View.VISIBLE : View.GONE);
                TextView tt;
                tt = dialog.findViewById(R.id.Text);
                tt.setText(mHeartsView.getRoundsPlayed() > 0 ? R.string.leaving_game : R.string.leaving_game_short);

                break;
            }

            case 4 :
            {
                // Kept in a field so the dialog can be reached outside this method.
                mCurrentDialog = dialog;

                LinearLayout playerList;
                LinearLayout btnC_tmp;
                ImageView btnC_img;
                LinearLayout btnC_imgtext;
                TextView btnC_text;
                ImageView btnC_bar;
                TextView btnC_stats;

                playerList = mCurrentDialog.findViewById(R.id.ScrollViewLayout);
                // prepareDialog runs again each time the dialog is shown, so old rows are removed
                // first to avoid listing every character twice.
                playerList.removeAllViews();
                // Rows are 70 dp high, doubled when the dialog uses its extra-large layout; the
                // name, bar and stats heights below are 40%, 30% and 30% of it, adding up to the
                // full row.
                int line_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
                if (mCurrentDialog.findViewById(R.id.xlarge_layout_tag) != null)
                    line_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70*2, getResources().getDisplayMetrics());
                int scrollToCounter = 0;
                int count = 0;
                // The bound of 18 must match characterNames and the per-character face, difficulty
                // and stats arrays read in this loop, since all are indexed by i.
                for (int i=0; i<18; i++) {
                    // dim characters already taken by another seat
                    boolean dimmed = false;
                    // Seat 0 is never checked, so only characters held by seats 1 to 3 count. The
                    // seat currently being chosen for is not dimmed; its row becomes the scroll
                    // target instead.
                    for (int j=1; j<4; j++) {
                        if (mPlayerSelection[j] == i) {
                            if (mPlayerChoice == j)
                                scrollToCounter = count;
                            else {
                                dimmed = true;
                                break;
                            }
                        }
                    }
                    btnC_tmp = new LinearLayout(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height);
                    btnC_tmp.setLayoutParams(lp);
                    btnC_tmp.setOrientation(LinearLayout.HORIZONTAL);
                    // The row id encodes the character index, so id 9005 stands for character 5;
                    // the click listener gets the view, not i.
                    btnC_tmp.setId(9000+i);
                    btnC_tmp.setBackgroundResource(R.drawable.player_info_line);
                    btnC_tmp.setClickable(true);
                    btnC_tmp.setOnClickListener(mClickListener);
                    btnC_img = new ImageView(this);
                    lp = new LinearLayout.LayoutParams(line_height, line_height);
                    btnC_img.setLayoutParams(lp);
                    btnC_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnC_img.setAdjustViewBounds(true);
                    if (!mShowFaces)
                        btnC_img.setImageResource(R.drawable.face_00);
                    else
                        btnC_img.setImageResource(characterFaces_dialog[i]);
                    // 102 is 40% of the full alpha of 255.
                    if (dimmed) btnC_img.setImageAlpha(102);
                    btnC_tmp.addView(btnC_img);
                    btnC_imgtext = new LinearLayout(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    btnC_imgtext.setLayoutParams(lp);
                    btnC_imgtext.setOrientation(LinearLayout.VERTICAL);
                    btnC_text = new TextView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*40/100);
                    btnC_text.setGravity(Gravity.CENTER);
                    btnC_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height*30/100.0f);
                    if (dimmed) btnC_text.setTextColor(Color.GRAY); else btnC_text.setTextColor(Color.WHITE);
                    btnC_text.setLayoutParams(lp);
                    btnC_text.setText(getString(characterNames[i]));
                    btnC_text.setTypeface(mAppFont, Typeface.BOLD);
                    btnC_imgtext.addView(btnC_text);
                    btnC_bar = new ImageView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*30/100);
                    btnC_bar.setLayoutParams(lp);
                    btnC_bar.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnC_bar.setAdjustViewBounds(true);
                    btnC_bar.setImageResource(characterDisplayedDifficulties[i]);
                    btnC_imgtext.addView(btnC_bar);
                    btnC_stats = new TextView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*30/100);
                    btnC_stats.setGravity(Gravity.CENTER);
                    btnC_stats.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height*18/100.0f);
                    if (dimmed) btnC_stats.setTextColor(Color.GRAY); else btnC_stats.setTextColor(Color.WHITE);
                    btnC_stats.setLayoutParams(lp);
                    // Displayed totals add the legacy counts to the current ones, so both arrays
                    // need an entry for every character index.
                    int stats_wins = mStatsPerCharacter_all[i].mWins + mStatsPerCharacter_legacy[i].mWins;
                    int stats_losses = mStatsPerCharacter_all[i].mLosses + mStatsPerCharacter_legacy[i].mLosses;
                    btnC_stats.setText(String.format("Wins: %s Losses: %s", String.valueOf(stats_wins), String.valueOf(stats_losses)));
                    btnC_stats.setTypeface(mAppFont, Typeface.BOLD);
                    btnC_imgtext.addView(btnC_stats);
                    btnC_tmp.addView(btnC_imgtext);
                    playerList.addView(btnC_tmp);
                    count++;
                }
                // Scroll offset that puts the row of the seat being chosen two rows below the top;
                // with row 5 and a 140 px line height this gives 3 * 140 = 420. It is negative
                // when that row is 0 or 1.
                mDialogScrollTo = (scrollToCounter-2)*line_height;
                // The offset is stored in a field and left to the handler of message 997, posted
                // 10 ms later, after the rows added above have been queued for layout.
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(997), 10);
                break;
            }

            case 21 :
            {
                ImageView p2_face_old;
                ImageView p3_face_old;
                ImageView p4_face_old;
                ImageView p2_face_new;
                ImageView p3_face_new;
                ImageView p4_face_new;
                LinearLayout p2_face_container;
                LinearLayout p3_face_container;
                LinearLayout p4_face_container;

                // Saturation 0 gives a greyscale filter, shared by all three old faces.
                ColorMatrix colorMatrix_B_W = new ColorMatrix();						// Convert old faces to B&W
                colorMatrix_B_W.setSaturation(0);
                ColorMatrixColorFilter colorFilter_B_W = new ColorMatrixColorFilter(colorMatrix_B_W);

                // -1 means no change is suggested for that seat; entries 0 to 2 stand for seats 1
                // to 3, hence mPlayerSelection[1] here.
                if (progress_mSuggestedOpponentChanges[0] != -1) {
                    p2_face_old = (ImageView)dialog.findViewById(R.id.p2_face_old);
                    p2_face_container = (LinearLayout)dialog.findViewById(R.id.p2_face_container);
                    p2_face_old.setVisibility(View.VISIBLE);
                    p2_face_container.setVisibility(View.VISIBLE);
                    p2_face_old.setImageResource(characterFaces[mPlayerSelection[1]]);
                    p2_face_old.setColorFilter(colorFilter_B_W);
                    p2_face_new = (ImageView)dialog.findViewById(R.id.p2_face_new);
                    p2_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[0]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name2);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[0]]);
                }
                else {
                    p2_face_old = (ImageView)dialog.findViewById(R.id.p2_face_old);
                    p2_face_container = (LinearLayout)dialog.findViewById(R.id.p2_face_container);
                    p2_face_old.setVisibility(View.GONE);
                    // The face and its container are both hidden so the seat takes up no space.
                    p2_face_container.setVisibility(View.GONE);
                }

                if (progress_mSuggestedOpponentChanges[1] != -1) {
                    p3_face_old = (ImageView)dialog.findViewById(R.id.p3_face_old);
                    p3_face_container = (LinearLayout)dialog.findViewById(R.id.p3_face_container);
                    p3_face_old.setVisibility(View.VISIBLE);
                    p3_face_container.setVisibility(View.VISIBLE);
                    p3_face_old.setImageResource(characterFaces[mPlayerSelection[2]]);
                    p3_face_old.setColorFilter(colorFilter_B_W);
                    p3_face_new = (ImageView)dialog.findViewById(R.id.p3_face_new);
                    p3_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[1]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name3);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[1]]);
                }
                else {
                    p3_face_old = (ImageView)dialog.findViewById(R.id.p3_face_old);
                    p3_face_container = (LinearLayout)dialog.findViewById(R.id.p3_face_container);
                    p3_face_old.setVisibility(View.GONE);
                    p3_face_container.setVisibility(View.GONE);
                }

                if (progress_mSuggestedOpponentChanges[2] != -1) {
                    p4_face_old = (ImageView)dialog.findViewById(R.id.p4_face_old);
                    p4_face_container = (LinearLayout)dialog.findViewById(R.id.p4_face_container);
                    p4_face_old.setVisibility(View.VISIBLE);
                    p4_face_container.setVisibility(View.VISIBLE);
                    p4_face_old.setImageResource(characterFaces[mPlayerSelection[3]]);
                    p4_face_old.setColorFilter(colorFilter_B_W);
                    p4_face_new = (ImageView)dialog.findViewById(R.id.p4_face_new);
                    p4_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[2]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name4);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[2]]);
                }
                else {
                    p4_face_old = (ImageView)dialog.findViewById(R.id.p4_face_old);
                    p4_face_container = (LinearLayout)dialog.findViewById(R.id.p4_face_container);
                    p4_face_old.setVisibility(View.GONE);
                    p4_face_container.setVisibility(View.GONE);
                }
                TextView tt;
                // The accept label depends on the app state: state 7 shows ok_play, any other
                // state shows change_players.
                if (mAppState == 7) {
                    tt = (TextView)dialog.findViewById(R.id.Accept);
                    tt.setText(R.string.ok_play);
                }
                else {
                    tt = (TextView)dialog.findViewById(R.id.Accept);
                    tt.setText(R.string.change_players);
                }

                break;
            }

            default: break;
        }
    }

    protected void processNextGameStage()
    {
        // Nothing advances without a view or while the board is inactive.
        if (mHeartsView == null || mHeartsView.isBoardInactive()) return;

        if (mAppState == 7) {
            InvalidateActionBar();
            // show action bar if it needs showing
            if (mActionBarAlwaysShown && mFullScreenAdShowing == false) {
                ShowActionBar(false);
            }
        }

        // Game over is checked before any move, so no move is started once the game has ended.
        if (mHeartsView.isGameOver()) {
            showAppDialog(0);
            return;
        }

        // A demo game does not advance while the activity is stopped.
        if (!(mIsStopped && mHeartsView.isDemo())) {
            if (mHeartsView.isAIMove()) {
                mHeartsView.findAIMove(false);
            }
            else if (mHeartsView.isSFTMChoice()) {
                showAppDialog(18);
            }
            else if (!mWelcome2Done) {
                if (mHeartsView.eng_getGameStage() == 4) {
                    if (mHeartsView.isHumanMove()) {
                        showAppDialog(9);
                        mWelcome2Done = true;
                    }
                }
            }
            else if (!mWelcome3Done) {
                if (mHeartsView.eng_getGameStage() == 5) {
                    if (mHeartsView.isHumanMove()) {
                        showAppDialog(10);
                        mWelcome3Done = true;
                    }
                }
            }
        }
    }

	/**
	 * Records the finished or abandoned single-player game in the lifetime, session and
	 * per-opponent stats, saves them, and then handles the interstitial and speed-up button.
	 * Nothing happens without a view or in a game that is not single-player.
	 */
	protected void processStatsAtEndOfGame(boolean resigned, boolean skipInterstitial) {
		if(mHeartsView==null)
			return;
		
		// Difficulty is 1-based, while mStatsPerLevel is indexed from 0.
		int level = getDifficultyOfGame() - 1;
		
		if(mHeartsView.isSinglePlayerGame()==false)
			return;
		
		int [] score = mHeartsView.eng_getScoreData();
		
		int hands = mHeartsView.getRoundsPlayed();
		
		// While the game is unfinished, points pending in slots 4-7 are left out so that only
		// settled points count.
		if(mHeartsView.isGameOver()==false) {
			//subtract off the pending points.
			score[0] -= score[4];
			score[1] -= score[5];
			score[2] -= score[6];
			score[3] -= score[7];
		}
		
		//points share, weighted by hands played
		int [] percent = new int[4];
		int total = score[0] + score[1] + score[2] + score[3];
		for(int j=0; j<4; j++)
			percent[j] = total == 0 ? 0 : 10000 * hands * score[j] / total;

		//work out positions
		int [] scoreSaved = mHeartsView.eng_getScoreData();
		if(mHeartsView.isGameOver()==false) {
			//subtract off the pending points.
			scoreSaved[0] -= scoreSaved[4];
			scoreSaved[1] -= scoreSaved[5];
			scoreSaved[2] -= scoreSaved[6];
			scoreSaved[3] -= scoreSaved[7];
		}
		// A resigning user is forced to the worst rank, because lower scores sort first and take
		// the better positions.
		if(resigned==true) scoreSaved[0] = 10000;

		int [] origSortedIndex = {0, 1, 2, 3};
		
        // Ascending bubble sort that carries seat numbers along, so origSortedIndex[k] is the seat
        // with the k-th lowest score.
        for(int j=0; j<3; j++)         
        {
            for(int k=0; k<3-j; k++) {
                if(scoreSaved[k]>scoreSaved[k+1]) {
                	int t = origSortedIndex[k];
                	origSortedIndex[k] = origSortedIndex[k+1];
                	origSortedIndex[k+1] = t;
                    int l = scoreSaved[k];
                    scoreSaved[k] = scoreSaved[k+1];
                    scoreSaved[k+1] = l;
					}
				}
        }
		
		// Tied scores share the better position. For example, sorted scores 10,20,20,35 give
		// positions 0,1,1,3.
		int [] positions = {0, 1, 2, 3};
        for(int k=1; k<4; k++) {
        	if(scoreSaved[k]==scoreSaved[k-1]) {
        		positions[k] = positions[k-1];
        	}
        }
        
        //insert things into the stats structures
        for(int k=0; k<4; k++) {
        	// Seat 0 is the user, so it goes to the level stats. Seats 1-3 are recorded under the
        	// character chosen for that seat.
        	int source = origSortedIndex[k];
        	if(source==0) {
        		mStatsPerLevel[level].mPositions[positions[k]]++;
        		mUserStats_session.mPositions[positions[k]]++;
        		}
        	else {
                mStatsPerCharacter_all[mPlayerSelection[source]].mPositions[positions[k]]++;
                mStatsPerCharacter_session[mPlayerSelection[source]].mPositions[positions[k]]++;
        		}
        	}
		boolean showRatingDialog = false;
		
		//add moons/jack
		//stats per level
		mStatsPerLevel[level].mQoS += score[9];
		mStatsPerLevel[level].mJoD += score[13];
		mStatsPerLevel[level].mMoons += score[17];
		//stats by character - all
		mStatsPerCharacter_all[mPlayerSelection[1]].mQoS += score[10];
        mStatsPerCharacter_all[mPlayerSelection[2]].mQoS += score[11];
        mStatsPerCharacter_all[mPlayerSelection[3]].mQoS += score[12];
        mStatsPerCharacter_all[mPlayerSelection[1]].mJoD += score[14];
        mStatsPerCharacter_all[mPlayerSelection[2]].mJoD += score[15];
        mStatsPerCharacter_all[mPlayerSelection[3]].mJoD += score[16];
        mStatsPerCharacter_all[mPlayerSelection[1]].mMoons += score[18];
        mStatsPerCharacter_all[mPlayerSelection[2]].mMoons += score[19];
        mStatsPerCharacter_all[mPlayerSelection[3]].mMoons += score[20];
        //stats per level - session
		mUserStats_session.mQoS += score[9];
		mUserStats_session.mJoD += score[13];
		mUserStats_session.mMoons += score[17];
        //stats by character - session
        mStatsPerCharacter_session[mPlayerSelection[1]].mQoS += score[10];
        mStatsPerCharacter_session[mPlayerSelection[2]].mQoS += score[11];
        mStatsPerCharacter_session[mPlayerSelection[3]].mQoS += score[12];
        mStatsPerCharacter_session[mPlayerSelection[1]].mJoD += score[14];
        mStatsPerCharacter_session[mPlayerSelection[2]].mJoD += score[15];
        mStatsPerCharacter_session[mPlayerSelection[3]].mJoD += score[16];
        mStatsPerCharacter_session[mPlayerSelection[1]].mMoons += score[18];
        mStatsPerCharacter_session[mPlayerSelection[2]].mMoons += score[19];
        mStatsPerCharacter_session[mPlayerSelection[3]].mMoons += score[20];
		
		//hands played
		mStatsPerLevel[level].mHands += hands;
		mUserStats_session.mHands += hands;
		// Hands played with the jack option on are also counted separately in the _JoD totals.
		if(mJackOption==1) {
			mStatsPerLevel[level].mHands_JoD += hands;
			mUserStats_session.mHands_JoD += hands;
			}
		mStatsAgainstCharacter[mPlayerSelection[1]].mHands += hands;
        mStatsAgainstCharacter[mPlayerSelection[2]].mHands += hands;
        mStatsAgainstCharacter[mPlayerSelection[3]].mHands += hands;
		//points share
		mStatsPerLevel[level].mPointsShareWeighted += percent[0];
		mUserStats_session.mPointsShareWeighted += percent[0];
		for(int j=1; j<=3; j++) {
			mStatsAgainstCharacter[mPlayerSelection[j]].mPointsShareWeighted += percent[0];
	        // A negative difference means the user took a smaller share of the points than that
	        // opponent.
	        mStatsAgainstCharacter[mPlayerSelection[j]].mPointsShareWeighted_Difference += percent[0] - percent[j];
			}
		//wins/draw/loss
		for(int j=1; j<=3; j++) {
			// Holding fewer points than an opponent counts as a win against them. This uses the
			// real score even when the user resigned.
			if(score[0]<score[j])
				mStatsAgainstCharacter[mPlayerSelection[j]].mWins++;
			else
				if(score[0]>score[j])
					mStatsAgainstCharacter[mPlayerSelection[j]].mLosses++;
				else
					mStatsAgainstCharacter[mPlayerSelection[j]].mDraws++;
			}
		if(resigned==true) {
			mStatsPerLevel[level].mLosses++;

            mUserStats_session.mLosses++;
            
            updateTrackersMatchOver("resigned", null);
            
			}
		else {
			// If none of win, draw or loss holds, no result is added to the level or session
			// totals.
			if(mHeartsView.userWonVsAI()==true) {
				mStatsPerLevel[level].mWins++;
                mUserStats_session.mWins++;
                showRatingDialog = testShowRatingDialog();
				updateTrackersMatchOver("win", null);
                }
			else
				if(mHeartsView.userDrawVsAI()==true) {
					mStatsPerLevel[level].mDraws++;
					mUserStats_session.mDraws++;
					updateTrackersMatchOver("draw", null);
					}
				else
					if(mHeartsView.userLostVsAI()==true) {
						mStatsPerLevel[level].mLosses++;
						mUserStats_session.mLosses++;
						updateTrackersMatchOver("loss", null);
						}
			}
				
		
		//per opponent
		//lifetime
		mStatsPerCharacter_all[mPlayerSelection[1]].mPointsShareWeighted += percent[1];
        mStatsPerCharacter_all[mPlayerSelection[2]].mPointsShareWeighted += percent[2];
        mStatsPerCharacter_all[mPlayerSelection[3]].mPointsShareWeighted += percent[3];
        mStatsPerCharacter_all[mPlayerSelection[1]].mHands += hands;
        mStatsPerCharacter_all[mPlayerSelection[2]].mHands += hands;
        mStatsPerCharacter_all[mPlayerSelection[3]].mHands += hands;
		if(mJackOption==1) {
			mStatsPerCharacter_all[mPlayerSelection[1]].mHands_JoD += hands;
	        mStatsPerCharacter_all[mPlayerSelection[2]].mHands_JoD += hands;
	        mStatsPerCharacter_all[mPlayerSelection[3]].mHands_JoD += hands;
			}
		//per session
		mStatsPerCharacter_session[mPlayerSelection[1]].mPointsShareWeighted += percent[1];
        mStatsPerCharacter_session[mPlayerSelection[2]].mPointsShareWeighted += percent[2];
        mStatsPerCharacter_session[mPlayerSelection[3]].mPointsShareWeighted += percent[3];
        mStatsPerCharacter_session[mPlayerSelection[1]].mHands += hands;
        mStatsPerCharacter_session[mPlayerSelection[2]].mHands += hands;
        mStatsPerCharacter_session[mPlayerSelection[3]].mHands += hands;
		if(mJackOption==1) {
			mStatsPerCharacter_session[mPlayerSelection[1]].mHands_JoD += hands;
	        mStatsPerCharacter_session[mPlayerSelection[2]].mHands_JoD += hands;
	        mStatsPerCharacter_session[mPlayerSelection[3]].mHands_JoD += hands;
			}
		
		// Start value above any reachable score, so the first score compared always replaces it.
		int lowestScore = 99999;
		// After a resignation the user counts as last, and only the AIs are ranked among
		// themselves. A single lowest AI wins; if several tie at the lowest score, each of them
		// gets a draw.
		if(resigned==true) {
			//The user is the one who loses. But the computer players may have drawn, so check that!
			int drawCount = 0;
			for (int j=1; j<4; j++){
				if(score[j]<lowestScore) {
					lowestScore = score[j];
					drawCount = 1;
					}
				else
					if(score[j]==lowestScore)
						drawCount++;
				}
			for (int j=1; j<4; j++) {
				if(score[j]==lowestScore){
					if(drawCount==1) {
						mStatsPerCharacter_all[mPlayerSelection[j]].mWins++;
						mStatsPerCharacter_session[mPlayerSelection[j]].mWins++;
						}
					else {
						mStatsPerCharacter_all[mPlayerSelection[j]].mDraws++;
						mStatsPerCharacter_session[mPlayerSelection[j]].mDraws++;
						}
					}
				else {
					mStatsPerCharacter_all[mPlayerSelection[j]].mLosses++;
					mStatsPerCharacter_session[mPlayerSelection[j]].mLosses++;
					}
				}
			}
		else {
			if(mHeartsView.userWonVsAI()==true) {
				mStatsPerCharacter_all[mPlayerSelection[1]].mLosses++;
				mStatsPerCharacter_all[mPlayerSelection[2]].mLosses++;
				mStatsPerCharacter_all[mPlayerSelection[3]].mLosses++;
				mStatsPerCharacter_session[mPlayerSelection[1]].mLosses++;
				mStatsPerCharacter_session[mPlayerSelection[2]].mLosses++;
				mStatsPerCharacter_session[mPlayerSelection[3]].mLosses++;
				}
			else {
				// Game states 3, 4 and 5 credit an outright win to seat 1, 2 and 3 in turn. State
				// 6 is a shared result: AIs level with the lowest score of all four seats draw,
				// and the rest lose.
				if(mHeartsView.eng_testGameState()==3) {
					mStatsPerCharacter_all[mPlayerSelection[1]].mWins++;
					mStatsPerCharacter_all[mPlayerSelection[2]].mLosses++;
					mStatsPerCharacter_all[mPlayerSelection[3]].mLosses++;
					mStatsPerCharacter_session[mPlayerSelection[1]].mWins++;
					mStatsPerCharacter_session[mPlayerSelection[2]].mLosses++;
					mStatsPerCharacter_session[mPlayerSelection[3]].mLosses++;
					}
				else
					if(mHeartsView.eng_testGameState()==4) {
						mStatsPerCharacter_all[mPlayerSelection[1]].mLosses++;
						mStatsPerCharacter_all[mPlayerSelection[2]].mWins++;
						mStatsPerCharacter_all[mPlayerSelection[3]].mLosses++;
						mStatsPerCharacter_session[mPlayerSelection[1]].mLosses++;
						mStatsPerCharacter_session[mPlayerSelection[2]].mWins++;
						mStatsPerCharacter_session[mPlayerSelection[3]].mLosses++;
						}
					else
						if(mHeartsView.eng_testGameState()==5) {
							mStatsPerCharacter_all[mPlayerSelection[1]].mLosses++;
							mStatsPerCharacter_all[mPlayerSelection[2]].mLosses++;
							mStatsPerCharacter_all[mPlayerSelection[3]].mWins++;
							mStatsPerCharacter_session[mPlayerSelection[1]].mLosses++;
							mStatsPerCharacter_session[mPlayerSelection[2]].mLosses++;
							mStatsPerCharacter_session[mPlayerSelection[3]].mWins++;
							}
						else
							if(mHeartsView.eng_testGameState()==6) {
								for (int j=0; j<4; j++){
									if(score[j]<lowestScore)
										lowestScore = score[j];
									}
								for (int j=1; j<4; j++) {
									if(score[j]==lowestScore){
										mStatsPerCharacter_all[mPlayerSelection[j]].mDraws++;
										mStatsPerCharacter_session[mPlayerSelection[j]].mDraws++;
										}
									else {
										mStatsPerCharacter_all[mPlayerSelection[j]].mLosses++;
										mStatsPerCharacter_session[mPlayerSelection[j]].mLosses++;
										}
									}
								}
			}
		}
		
		// Saving happens only after every counter above has been updated.
		saveEverything(false);
		
        // No interstitial is shown when the rating dialog was offered. Popup type 1 follows a user
        // win, and type 2 any other result.
        if(HelperAPIs.getAndroidVersion() >= 9) {
       		if(!showRatingDialog) {
		        if(mHeartsView.userWonVsAI()==true)
		        	AIFNET_popup_type = 1;
		        else
		        	AIFNET_popup_type = 2;
	       		attemptShowInterstitial(!skipInterstitial, false, false, AIFNET_popup_type);
	       		}
        	}
        
        mShowSpeedUp = false;
        
		// The button is hidden and the view's reference to it is dropped, so the view no longer
		// touches it.
		if(skipInterstitial==true) {
			Button button = (Button)findViewById(R.id.ButtonSpeedUpPlay);
			if(button!=null) {
				button.setAnimation(null);
				button.setVisibility(View.GONE);
				if(mHeartsView!=null)
					mHeartsView.m_speedUpButton = null;
				}
			}
	}

	@Override
	public int[] progress_GetGamesIntervalsForChecking() {
		return opponentCheckRoundIntervals;
		}

	@Override
	public int progress_GetGamesVsOpponent(int opponent) {
		return mStatsAgainstCharacter[opponent].mHands;
		}

	@Override
	public int progress_GetOpponentDifficulty(int opponent) {
		return weightedDifficulties[opponent];
		}

	@Override
	public String progress_GetOpponentName(int opponent) {
		return getString(characterNames[opponent]);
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

    @Override
    public boolean saveStatsToStream(OutputStream pStream)
    {
        // A null stream writes nothing and still returns true. On an IOException the stream is
        // left unclosed and false is returned.
        try {
            if (pStream != null)
            {
            	// The leading 3 is the format tag of this stream. The block order, the per-record
            	// field order and the 15 and 18 counts below together define the layout, so any
            	// change here needs a matching change to the tag and to whatever reads it back.
            	pStream.write(3);
            
	            // Each loop walks a fixed count and not the array length, so each stats array must
	            // hold at least that many non-null entries or the save fails partway with a
	            // runtime exception.
	            for (int loop=0; loop < 15; loop ++)
	            {
	                pStream.write(intToByteArray(mStatsPerLevel_legacy[loop].mWins));
	                pStream.write(intToByteArray(mStatsPerLevel_legacy[loop].mDraws));
	                pStream.write(intToByteArray(mStatsPerLevel_legacy[loop].mLosses));
	            }
	            
	            for (int loop=0; loop < 18; loop ++)
	            {
	            	pStream.write(intToByteArray(mStatsPerCharacter_legacy[loop].mWins));
	            	pStream.write(intToByteArray(mStatsPerCharacter_legacy[loop].mDraws));
	            	pStream.write(intToByteArray(mStatsPerCharacter_legacy[loop].mLosses));
	            }
	            
	            for (int loop=0; loop < 15; loop ++)
	            {
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mWins));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mDraws));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mLosses));
	            	
	            	pStream.write(longToByteArray(mStatsPerLevel[loop].mPointsShareWeighted));
	            	
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mHands));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mHands_JoD));
	            	
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mPositions[0]));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mPositions[1]));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mPositions[2]));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mPositions[3]));
	            	
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mQoS));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mJoD));
	            	pStream.write(intToByteArray(mStatsPerLevel[loop].mMoons));
	            }
	            
            	pStream.write(intToByteArray(mUserStats_session.mWins));
            	pStream.write(intToByteArray(mUserStats_session.mDraws));
            	pStream.write(intToByteArray(mUserStats_session.mLosses));
            	
            	pStream.write(longToByteArray(mUserStats_session.mPointsShareWeighted));
            	
            	pStream.write(intToByteArray(mUserStats_session.mHands));
            	pStream.write(intToByteArray(mUserStats_session.mHands_JoD));
            	
            	pStream.write(intToByteArray(mUserStats_session.mPositions[0]));
            	pStream.write(intToByteArray(mUserStats_session.mPositions[1]));
            	pStream.write(intToByteArray(mUserStats_session.mPositions[2]));
            	pStream.write(intToByteArray(mUserStats_session.mPositions[3]));
            	
            	pStream.write(intToByteArray(mUserStats_session.mQoS));
            	pStream.write(intToByteArray(mUserStats_session.mJoD));
            	pStream.write(intToByteArray(mUserStats_session.mMoons));            	
	            
	            for (int loop=0; loop < 18; loop ++)
	            {
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mWins));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mDraws));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mLosses));
	            	
	            	pStream.write(longToByteArray(mStatsPerCharacter_all[loop].mPointsShareWeighted));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mHands));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mHands_JoD));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mPositions[0]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mPositions[1]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mPositions[2]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mPositions[3]));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mQoS));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mJoD));
	            	pStream.write(intToByteArray(mStatsPerCharacter_all[loop].mMoons));
	            }
	            
	            for (int loop=0; loop < 18; loop ++)
	            {
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mWins));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mDraws));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mLosses));
	            	
	            	pStream.write(longToByteArray(mStatsPerCharacter_session[loop].mPointsShareWeighted));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mHands));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mHands_JoD));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mPositions[0]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mPositions[1]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mPositions[2]));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mPositions[3]));
	            	
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mQoS));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mJoD));
	            	pStream.write(intToByteArray(mStatsPerCharacter_session[loop].mMoons));
	            }
	            
	            for (int loop=0; loop < 18; loop ++)
	            {
	            	pStream.write(intToByteArray(mStatsAgainstCharacter[loop].mWins));
	            	pStream.write(intToByteArray(mStatsAgainstCharacter[loop].mDraws));
	            	pStream.write(intToByteArray(mStatsAgainstCharacter[loop].mLosses));
	            	
	            	pStream.write(longToByteArray(mStatsAgainstCharacter[loop].mPointsShareWeighted_Difference));
	            	pStream.write(longToByteArray(mStatsAgainstCharacter[loop].mPointsShareWeighted));
	            	
	            	pStream.write(intToByteArray(mStatsAgainstCharacter[loop].mHands));
	            }
	            
	            
	            pStream.close();
            }
        } catch (IOException e) {
            Log.e("AIFACTORYLOG", "saveStatsToStream error", e);
            return false;
        }

        return true;
    }

    protected void startFlurryAnimation() {
		if (mHeartsView.isDemo() == true)
			return;
		
		if (findViewById(R.id.animation_star) == null)
			return;
		
		int[] location = new int[2];
		
		mHeartsView.getLocationInWindow(location);

		int nStarHeight = 0;

		if (findViewById(R.id.MainLayout) != null)
		{
			FrameLayout theMainLayout = (FrameLayout)findViewById(R.id.MainLayout);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			nStarHeight = theMainLayout.getMeasuredHeight();
		}

		final int Honeycomb = 11; // Android 3.0, API 11

		final int numberOfStars;

		if (HelperAPIs.getAndroidVersion() >= Honeycomb)
		{
			numberOfStars = 10;
		} else
		{
			numberOfStars = 6;
		}

		int[] x = new int[numberOfStars];
		int[] y = new int[numberOfStars];

		int topMargin, leftMargin;

		int areaWidth, areaHeight;

		// Margins are an eighth of the screen on each side. The star area is split into two
		// columns and into rows of height areaHeight. Example with 800x1280: leftMargin 100,
		// topMargin 160, areaWidth (800-200)/2 = 300, and with 10 stars areaHeight (1280-320)/6 =
		// 160.
		leftMargin = (int)(mScreenSize[0]/8);
		topMargin = (int)(mScreenSize[1]/8);

		areaWidth = mScreenSize[0] - (2 * leftMargin);
		areaWidth = (int)(areaWidth/2);

		areaHeight = mScreenSize[1] - (2 * topMargin);
		// Ten stars fill rows 0 to 4 (loop/2), so the height is cut into sixths. Six stars fill
		// rows 0 to 2 in small twentieth-height bands near the top.
		if (numberOfStars > 6)
			areaHeight = (int)(areaHeight/6);
		else
			areaHeight = (int)(areaHeight/20);

		if (mInLandscape == true)
		{
			// In landscape the side margins grow to a quarter each, so the two columns span the
			// middle half. At 1280 wide, leftMargin is 320 and areaWidth is 320.
			leftMargin = (int)(mScreenSize[0]/4);
			areaWidth = mScreenSize[0] - (2 * leftMargin);
			areaWidth = (int)(areaWidth/2);
		}

		// Star loop 9 in the 800x1280 example lands at column 1, row 4: x in 400..699, y in
		// 800..959. nextInt throws unless its bound is positive, so areaWidth and areaHeight must
		// come out above zero.
		for (int loop = 0; loop < x.length; loop ++)
		{
			// On API 11 and up the arrays are filled back to front, so star 0 gets the
			// bottom-right-most slot.
			if (HelperAPIs.getAndroidVersion() >= Honeycomb)
			{
				x[x.length-loop-1] = mRandy.nextInt(areaWidth) + leftMargin + ((loop % 2) * areaWidth);
				y[x.length-loop-1] = mRandy.nextInt(areaHeight) + topMargin + ((loop/2) * areaHeight);
			}
			else
			{
				x[loop] = mRandy.nextInt(areaWidth) + leftMargin + ((loop % 2) * areaWidth);
				y[loop] = mRandy.nextInt(areaHeight) + topMargin + ((loop/2) * areaHeight);
			}
		}

		StarLayout star = (StarLayout) findViewById(R.id.animation_star);
		star.startStarAnimation(x, y, (int)(mScreenSize[0]/2), mScreenSize[1]);
		mSoundManager.playSound(5);
    }


    public void startNewMatch()
    {   
    	if (mHeartsView == null)
    		return;
    	
        int[] Characters = new int[4];
        
        // Seat 0 always gets the fixed level 25 and style 0. Only seats 1 to 3 come from the
        // selection tables.
        Characters[0] = 25;
        Characters[1] = characterDifficulties[mPlayerSelection[1]];
        Characters[2] = characterDifficulties[mPlayerSelection[2]];
        Characters[3] = characterDifficulties[mPlayerSelection[3]];
       
        int[] styles = {0, characterStyles[mPlayerSelection[1]], characterStyles[mPlayerSelection[2]], characterStyles[mPlayerSelection[3]]};
        // The trackers and session stats are updated before the board is reset, so they see the
        // old match state and the new mPlayerSelection.
        updateTrackersForNewMatch();
        clearSessionStatsIfNewPlayersAreDifferent();
        
       // Target score is mPlayTo*50 + 50, so mPlayTo 0, 1 and 2 give 50, 100 and 150.
       mHeartsView.setUpNewMatch(0, Characters, styles, (mPlayTo*50)+50, mPassOption, mJackOption, mSFTMAltOption);
       mHeartsView.refreshBoardState(false);
       processNextGameStage();
    }
    
    public void startPopupGraphicAnimation(int popupDuringMatch, int popupEndMatch, int popupEndRound)
    {
    	logDebugOnly_i("AIFACTORYLOG_POPUPS", "startPopupGraphicAnimation: " + String.valueOf(popupDuringMatch) + "," + String.valueOf(popupEndMatch) + "," + String.valueOf(popupEndRound));
    	
    	View popup_match_over_container;
    	boolean useTopBottom;
    	    	
    	View popup_graphic_high = findViewById(R.id.popup_graphic_high);
    	View popup_graphic_low = findViewById(R.id.popup_graphic_low);
    	View popup_match_over_top = findViewById(R.id.popup_match_over_top);
    	View popup_match_over_bottom = findViewById(R.id.popup_match_over_bottom);
    	popup_match_over_container = findViewById(R.id.popup_match_over_container);

    	if (popup_graphic_high == null)
    		return;
    	if (popup_graphic_low == null)
    		return;
    	if (popup_match_over_top == null)
    		return;
    	if (popup_match_over_bottom == null)
    		return;
    	    	
    	ImageView displayedImage = null;
    	ImageView topDisplayedImage = null;
    	ImageView bottomDisplayedImage = null;
    	
    	if (popupDuringMatch >= 0)
    	{
    		useTopBottom = false;
    		// The high slot is used unless it is still animating, in which case the low slot is
    		// used. This lets two mid-match popups overlap.
    		if (popup_graphic_high.getAnimation() == null)
    		{
    			popup_graphic_high.setVisibility(View.INVISIBLE);
    			displayedImage = (ImageView) popup_graphic_high;
    			displayedImage.setImageDrawable(null);

    			popup_match_over_container = popup_graphic_high;
    		}
    		else
    		{
    			popup_graphic_low.setVisibility(View.INVISIBLE);
    			displayedImage = (ImageView) popup_graphic_low;
    			displayedImage.setImageDrawable(null);
    			
    			popup_match_over_container = popup_graphic_low;
    		}
    		
    		boolean doPopup = false;

    		if (popupDuringMatch == 0)
    		{
    			displayedImage.setImageResource(R.drawable.popup_hearts_broken);
	    		mSoundManager.playSound(6);
	    		doPopup = true;
    		}
    		else if (popupDuringMatch == 1)
    		{
    			displayedImage.setImageResource(R.drawable.popup_qs);
    			mSoundManager.playSound(6);
    			doPopup = true;
    			
    			showNewPopupOptionToast();
    		}
    		else if (popupDuringMatch == 2)
    		{
    			displayedImage.setImageResource(R.drawable.popup_jd);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
    		
    		// An unknown mid-match code leaves no container, so the fallback dialog at the end is
    		// shown instead of a popup.
    		if (doPopup == false)
    		{
    			popup_match_over_container = null;
    		}
    	}
    	else
    	{
    		popup_match_over_container.setVisibility(View.INVISIBLE);
    		popup_match_over_top.setVisibility(View.VISIBLE);
    		popup_match_over_bottom.setVisibility(View.VISIBLE);
			topDisplayedImage = (ImageView) popup_match_over_top;
			topDisplayedImage.setImageDrawable(null);
			bottomDisplayedImage = (ImageView) popup_match_over_bottom;
			bottomDisplayedImage.setImageDrawable(null);

    		// only the win popup gets the long fade
    		useTopBottom = false;
    		boolean doPopup = false;
    		
			if (popupEndMatch == 10)
			{
				topDisplayedImage.setImageResource(R.drawable.popup_won);
				startFlurryAnimation();
				doPopup = true;
				useTopBottom = true;
			}
			else if (popupEndMatch == 11)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_2nd);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 12)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_3rd);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 13)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_4th);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 14)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_tie);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}

			else if (popupEndMatch == 51)
			{
				topDisplayedImage.setImageResource(R.drawable.popup_moon);
	    		mSoundManager.playSound(6);
	    		doPopup = true;
			}
			else if (popupEndMatch == 60)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_15);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 61)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_16);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 50)
			{
				// mPerfectCounter is shared with code 62, so the image picked here also depends on
				// how many code 62 popups came before.
				if ((mPerfectCounter % 2) == 0)
				{
					topDisplayedImage.setImageResource(R.drawable.popup_clean_round);
				}
				else
				{
					topDisplayedImage.setImageResource(R.drawable.popup_roundend_01);					
				}
	    		mSoundManager.playSound(6);
	    		mPerfectCounter++;
	    		doPopup = true;
			}
			else if (popupEndMatch == 62)
			{
				// With mJackOption 1 this always shows the perfect image, but the counter still
				// advances.
				if (((mPerfectCounter % 3) == 0) || (mJackOption == 1))
				{
					topDisplayedImage.setImageResource(R.drawable.popup_perfect);
				}
				else if ((mPerfectCounter % 3) == 1)
				{
					topDisplayedImage.setImageResource(R.drawable.popup_clean_round);
				}
				else if ((mPerfectCounter % 3) == 2)
				{
					topDisplayedImage.setImageResource(R.drawable.popup_roundend_01);					
				}
				mSoundManager.playSound(6);
				mPerfectCounter++;
				doPopup = true;
			}
			else if (popupEndMatch == 52)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_17);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 53)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_02);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 54)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_03);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 55)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_04);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 56)
			{
				topDisplayedImage.setImageResource(R.drawable.popup_roundend_12);
	    		mSoundManager.playSound(6);
	    		doPopup = true;
			}
			else if (popupEndMatch == 57)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_14);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 58)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_11);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 59)
    		{
    			topDisplayedImage.setImageResource(R.drawable.popup_roundend_13);
    			mSoundManager.playSound(6);
    			doPopup = true;
    		}
			else if (popupEndMatch == 63)
			{
				if ((mGenericCounter % 2) == 0)
				{
					topDisplayedImage.setImageResource(R.drawable.popup_roundend_07);
				}
				else
				{
					topDisplayedImage.setImageResource(R.drawable.popup_roundend_06);								
				}
				mSoundManager.playSound(6);
	    		mGenericCounter++;
	    		doPopup = true;
			}
    		
   			// The bottom image is set whatever doPopup is. It only shows if the end-match
   			// container is then animated.
   			if (popupEndRound == 20)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_08);
   			else if (popupEndRound == 21)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_01);
   			else if (popupEndRound == 22)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_02);
   			else if (popupEndRound == 23)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_03);
   			else if (popupEndRound == 30)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_08);
   			else if (popupEndRound == 40)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_07);				
   			else if (popupEndRound == 41)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_06);
   			else if (popupEndRound == 42)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_04);
   			else if (popupEndRound == 43)
   				bottomDisplayedImage.setImageResource(R.drawable.popup_end_05);

    		if (doPopup == false)
    		{
    			popup_match_over_container = null;
    		}
    	}
    	
    	// A null container means no popup ran, and dialog 5 is shown in its place.
    	if (popup_match_over_container != null)
    	{
	    	popup_match_over_container.setVisibility(View.VISIBLE);
	
	    	int width = (short) popup_match_over_container.getWidth();
			int height = (short) popup_match_over_container.getHeight();
			  	

	    	View layoutMain = findViewById(R.id.MainLayout);
	    	int left = layoutMain.getLeft();
	    	int top = layoutMain.getTop();
	    	int parentWidth = layoutMain.getWidth();
	    	int parentHeight = layoutMain.getHeight();

	    	// Animation set to contain fly in/out scale and alpha components
	    	AnimationSet setFlyInOut = new AnimationSet(true);
	    	
	    	if (mInterp_in != null)
	    	{
	    		setFlyInOut.setInterpolator(mInterp_in);
	    	}
	
	    	// Animation details - scale +ve in and +ve out
	    	Animation scale = new ScaleAnimation(0f, 1f, 0f, 1f, width/2.0f, height/2.0f);
	    	scale.setDuration(500);
	    	scale.setStartTime(0);
	    	scale.setStartOffset(0);
	    	scale.setFillBefore(true);
	    	scale.setFillAfter(true);

	    	// Add to animation set
	    	setFlyInOut.addAnimation(scale);

	    	// Alpha - from +1 to 0
	    	Animation alpha = new AlphaAnimation(1f, 0f);
	    	alpha.setStartTime(0);

	    	// Fade timings: the high slot finishes at 1100+400 = 1500 ms, the win popup at
	    	// 2200+800 = 3000 ms, and the rest at 1400+200 = 1600 ms. The 500 ms scale-in always
	    	// ends before the fade starts.
	    	if (popup_match_over_container == popup_graphic_high)
	    	{
	    		alpha.setStartOffset(1100);
	    		alpha.setDuration(400);
	    	}
	    	else if (useTopBottom == true)
	    	{
	    		alpha.setStartOffset(2200);
	    		alpha.setDuration(800);
	    	}
	    	else
	    	{
	    		alpha.setStartOffset(1400);
	    		alpha.setDuration(200);    		
	    	}
	    	
	    	// Fill-after keeps the view fully transparent once the fade ends, until the listener
	    	// or a later call changes it.
	    	alpha.setFillAfter(true);
	    	
	    	alpha.setInterpolator(null);
		
	        // The listener is chosen by which view is animating, not by the popup code. The low
	        // slot, the high slot and the end-match container each get their own end handling.
	        if (popup_match_over_container == popup_graphic_low)
	        {
	        	alpha.setAnimationListener(animationListener_PopupGraphic_Low);
	        }
	        else if (popup_match_over_container == popup_graphic_high)
	        {
	        	alpha.setAnimationListener(animationListener_PopupGraphic);
	        }
	        else
	        {
	        	alpha.setAnimationListener(animationListener_PopupGraphic_EndHand);
	        }

	    	setFlyInOut.addAnimation(alpha);
			
	    	popup_match_over_container.startAnimation(setFlyInOut);
    	}
    	else
    	{
            showAppDialog(5);        		
    	}
    }

     public void startScrollingTimer()
     {
         ScrollView sv = (ScrollView)findViewById(R.id.ScrollView);
         
         // Nothing is scheduled when the layout has no ScrollView.
         if (sv != null)
         {
        	 if (mScrollTimerHandler != null)
        	 {
        		 if (mUpdateTimeTask != null)
        		 {
        			 // The pending run is removed before reposting, so repeated starts keep one
        			 // queued run and restart its 100 ms delay instead of stacking.
        			 mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
        			 mScrollTimerHandler.postDelayed(mUpdateTimeTask, 100);
        		 }
        	 }
         }
     }
    		     
     public void stopScrollingTimer()
     {
    	 if (mScrollTimerHandler != null) 
    	 {
    		 if (mUpdateTimeTask != null) 
    		 {
    			 mScrollTimerHandler.removeCallbacks(mUpdateTimeTask);
    		 }
    	 }
     }


	/**
	 * Matches the 18 entries in characterNames.
	 */
	@Override public int progress_GetNumberOfOpponents()	{	return (18);	}

	@Override public boolean UsesCloudSave() { return false; }

	@Override public boolean NeedsLicenceCheck() { return false; }

	/**
	 * Returns true when leaving is allowed. In any state other than 7, leaving is always allowed.
	 * Once the match is over, or while the game cannot be interrupted, leaving is refused.
	 */
	public boolean testLeaveGame(int iKey)
	{
		//attempt to leave the game while in the in-game state (7)
		if (mAppState == 7)
		{
			if (mHeartsView.isMatchOver()) 
			{
				return false;
			}

			if (!mHeartsView.IsGameInterruptibleNow())
			{
				return false;
			}

			// Dragging and animation are cleared before the check below, so they are also stopped
			// when the confirmation dialog is shown instead of leaving.
			mHeartsView.clearAllDraggingAndAnimation();
			
			// Key -1 with back not allowed during a running match: show the confirmation dialog instead of leaving.
			if ((iKey == -1) && !mBackIsAllowed && !mHeartsView.isMatchOver()) 
			{
				// Multi-player games get dialog 2 and single-player games get dialog 6. Both
				// return false so the caller does not leave yet.
				if (!mHeartsView.isSinglePlayerGame())
				{
					showAppDialog(2);
				}
				else
				{
					showAppDialog(6);
				}
				return false;
			}
		}
		return true;
	}

	protected void updatePlayerSelectionPlayers()
	{
		// player selection state (3)
		if (mAppState == 3)
		{
			ImageView b;
			b = (ImageView)findViewById(R.id.p2_face);
			// The p2 face view is looked up as a check that the selection layout is present. If it
			// is missing, nothing below runs.
			if (b != null)
			{
				if (!mShowFaces)
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(R.drawable.face_00);
				}
				else
				{
					((ImageView)findViewById(R.id.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
					((ImageView)findViewById(R.id.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
					((ImageView)findViewById(R.id.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
				}
				((ImageView)findViewById(R.id.p2_face)).setImageAlpha(255);
				((ImageView)findViewById(R.id.p3_face)).setImageAlpha(255);
				((ImageView)findViewById(R.id.p4_face)).setImageAlpha(255);

				((ImageView)findViewById(R.id.p2_face)).setClickable(true);
				((ImageView)findViewById(R.id.p3_face)).setClickable(true);
				((ImageView)findViewById(R.id.p4_face)).setClickable(true);
								
				findViewById(R.id.p2_face).setOnClickListener(mClickListener);
				findViewById(R.id.p3_face).setOnClickListener(mClickListener);
				findViewById(R.id.p4_face).setOnClickListener(mClickListener);

				((ImageView)findViewById(R.id.p2_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[1]]);
				((ImageView)findViewById(R.id.p3_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[2]]);
				((ImageView)findViewById(R.id.p4_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[3]]);

				// Add names from list. Resource strings not Strings.
				((TextView)findViewById(R.id.p2_name)).setText(characterNames[mPlayerSelection[1]]);
				((TextView)findViewById(R.id.p3_name)).setText(characterNames[mPlayerSelection[2]]);
				((TextView)findViewById(R.id.p4_name)).setText(characterNames[mPlayerSelection[3]]);

				((TextView)findViewById(R.id.difficulty)).setText(String.format("%s x ", String.valueOf(getDifficultyOfGame())));
				
				// The face manager is updated before its animation timer starts, so the timer
				// works with the current selection.
				updateFaceManager();
				mFaceManager.startAnimateFacesTimer();
			}
		}
	}
	
	@Override public int GetAIFNET_Default_Pop		(){ return(50);}
	@Override public int GetAIFNET_Default_StartPop	(){ return(50);}

	@Override public boolean IsAmazonVersion		() { return false;}
	public boolean UsesMultiplayer			() { return false;}


	/**
	 * Starts a new match's tracking. The counters and clocks are reset before "lg_game_start" is
	 * logged, and the first round start is logged after it, so the match start always comes first.
	 */
	public void updateTrackersForNewMatch()
	{
		mMatchCount++;
		// With no rounds logged and no rounds played, round 1 is greater than 0, so the first
		// round start is logged.
		mRoundsLogged = 0;//a new match starts with no rounds logged, so updateTrackersForNewRound logs the first round
		
		mMatchTime = 0;
		mRoundTime = 0;
		mMatchTime_CountFrom = System.currentTimeMillis();
		mRoundTime_CountFrom = System.currentTimeMillis();

		mMatchUndoUses = 0;
		mRoundUndoUses = 0;
		mMatchHintUses = 0;
		mRoundHintUses = 0;

		// The play-to value sent is mPlayTo * 50 + 50: option 0 gives 50, option 1 gives 100,
		// option 3 gives 200. passNames is indexed by mPassOption, so that option must be 0 to 2.
		logCustomEvent("lg_game_start", null, Arrays.asList(
				new AbstractMap.SimpleEntry<String,String>("settings_play_to", String.valueOf(mPlayTo * 50 + 50)),
				new AbstractMap.SimpleEntry<String,String>("settings_card_passing", passNames[mPassOption]),
				new AbstractMap.SimpleEntry<String,String>("settings_jack_of_diamonds_rule", mJackOption == 1 ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_shoot_the_moon", mSFTMAltOption == 1 ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_difficulty", String.valueOf(getDifficultyOfGame())),
				new AbstractMap.SimpleEntry<String,String>("match_number", String.valueOf(mMatchCount)),
				new AbstractMap.SimpleEntry<String,String>("players", String.valueOf(getPlayersTrackingString()))
			));

		updateTrackersForNewRound();
	}
	/**
	 * Logs "lg_round_start" only while the upcoming round number is greater than the number of
	 * rounds logged as ended. It does nothing before the first match has started (mMatchCount 0).
	 */
	public void updateTrackersForNewRound()
	{
		//only call when starting roundN
		if (mMatchCount!=0)
		{
			int theRoundThatWeAreTransitioningTo = (mHeartsView != null? mHeartsView.getRoundsPlayed() + 1 : -1);
			if (theRoundThatWeAreTransitioningTo > mRoundsLogged)
			{
				mRoundTime = 0;
				mRoundTime_CountFrom = System.currentTimeMillis();

				mRoundUndoUses = 0;
				mRoundHintUses = 0;

				logCustomEvent("lg_round_start", null, Arrays.asList(
						new AbstractMap.SimpleEntry<String,String>("settings_play_to", String.valueOf(mPlayTo * 50 + 50)),
						new AbstractMap.SimpleEntry<String,String>("settings_card_passing", passNames[mPassOption]),
						new AbstractMap.SimpleEntry<String,String>("settings_jack_of_diamonds_rule", mJackOption == 1 ? "on" : "off"),
						new AbstractMap.SimpleEntry<String,String>("settings_shoot_the_moon", mSFTMAltOption == 1 ? "on" : "off"),
						new AbstractMap.SimpleEntry<String,String>("settings_difficulty", String.valueOf(getDifficultyOfGame())),
						new AbstractMap.SimpleEntry<String,String>("match_number", String.valueOf(mMatchCount)),
						new AbstractMap.SimpleEntry<String,String>("round_number", String.valueOf(theRoundThatWeAreTransitioningTo)),
						new AbstractMap.SimpleEntry<String,String>("players", String.valueOf(getPlayersTrackingString()))
					));
			}
		}
	}
	/**
	 * Logs the end of the last round before the match-end events, so each match's round-end event
	 * comes before its "lg_game_end". A round already logged is not logged twice, because
	 * updateTrackersRoundOver checks mRoundsLogged.
	 */
	public void updateTrackersMatchOver(String result, String winnersString)
	{
		// mMatchCount stays 0 until updateTrackersForNewMatch runs, so end events are never sent
		// without a start.
		if (mMatchCount == 0) return;	//no match has been started, so there is nothing to log

		updateTrackersRoundOver(winnersString);

		mMatchTime += System.currentTimeMillis() - mMatchTime_CountFrom;

		logCustomEvent("lg_game_end", null, Arrays.asList(
				new AbstractMap.SimpleEntry<String,String>("settings_play_to", String.valueOf(mPlayTo * 50 + 50)),
				new AbstractMap.SimpleEntry<String,String>("settings_card_passing", passNames[mPassOption]),
				new AbstractMap.SimpleEntry<String,String>("settings_jack_of_diamonds_rule", mJackOption == 1 ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_shoot_the_moon", mSFTMAltOption == 1 ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_difficulty", String.valueOf(getDifficultyOfGame())),
				new AbstractMap.SimpleEntry<String,String>("match_number", String.valueOf(mMatchCount)),

				new AbstractMap.SimpleEntry<String,String>("duration", String.valueOf((int)(mMatchTime/1000))),
				new AbstractMap.SimpleEntry<String,String>("points_margin", String.valueOf(getMatchPointsMargin())),
				new AbstractMap.SimpleEntry<String,String>("undo_used", String.valueOf(mMatchUndoUses)),
				new AbstractMap.SimpleEntry<String,String>("hint_used", String.valueOf(mMatchHintUses)),
				new AbstractMap.SimpleEntry<String,String>("players", String.valueOf(getPlayersTrackingString())),
				new AbstractMap.SimpleEntry<String,String>("result", String.valueOf(result))
			));

		// These arrays are indexed directly by the settings: mPieceSelection must be 0 to 3 and
		// mBackgroundSelection must be 0 to 11. mSoundManager must already exist here.
		logCustomEvent("lg_game_end_settings", null, Arrays.asList(
				new AbstractMap.SimpleEntry<String,String>("settings_card_art", deckNames[mPieceSelection]),
				new AbstractMap.SimpleEntry<String,String>("settings_background_art", backgroundNames[mBackgroundSelection]),
				new AbstractMap.SimpleEntry<String,String>("settings_sfx_on", mSoundManager.mSfxOn? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_hide_status_bar", mHideStatusBar ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_screen_transitions", mScreenTransitions ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_tap_to_play", mTapToPlay ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_tap_to_clear", mTapToClearTrick ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_fast_animations", mFastAnimation ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_show_faces", mShowFaces ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_show_legal_moves", mShowLegalMoves ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_animate_faces", mAnimateFaces ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_auto_play_last_card", mAutoPlayLastCard ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_raise_passed_cards", mShowPassedCardsRaised ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_scoring_card_popups", mShowScoringCardPopups ? "on" : "off"),
				new AbstractMap.SimpleEntry<String,String>("settings_end_of_hand_popups", mShowEndOfHandPopups ? "on" : "off")
			));
	}
	public void updateTrackersRoundOver(String winnersString)
	{
		if (mMatchCount==0) return;

		// The round number is the count of rounds played plus one. With no view it is -1, which
		// never exceeds mRoundsLogged (never below 0), so nothing is logged.
		int theRoundThatWeAreEndingOrEnded = (mHeartsView != null? mHeartsView.getRoundsPlayed() + 1 : -1);
		// Only a round not yet logged as ended gets an end event. The increment below makes
		// repeated calls for the same round log it once.
		if (theRoundThatWeAreEndingOrEnded > mRoundsLogged)
		{
			mRoundsLogged++;
			
			int myMargin = getRoundPointsMargin();
			
			// A null winnersString is derived from the round margin: a positive margin becomes
			// "loss", zero becomes "draw", and a negative margin becomes "win".
			if (winnersString == null)	winnersString = (myMargin > 0? "loss" : (myMargin == 0? "draw" : "win"));

			// The round time builds up from mRoundTime_CountFrom. The duration is sent as whole
			// seconds, truncated: 61500 ms is sent as 61.
			mRoundTime += System.currentTimeMillis() - mRoundTime_CountFrom;

			logCustomEvent("lg_round_end", null, Arrays.asList(
					new AbstractMap.SimpleEntry<String,String>("settings_play_to", String.valueOf(mPlayTo * 50 + 50)),
					new AbstractMap.SimpleEntry<String,String>("settings_card_passing", passNames[mPassOption]),
					new AbstractMap.SimpleEntry<String,String>("settings_jack_of_diamonds_rule", mJackOption == 1 ? "on" : "off"),
					new AbstractMap.SimpleEntry<String,String>("settings_shoot_the_moon", mSFTMAltOption == 1 ? "on" : "off"),
					new AbstractMap.SimpleEntry<String,String>("settings_difficulty", String.valueOf(getDifficultyOfGame())),
					new AbstractMap.SimpleEntry<String,String>("match_number", String.valueOf(mMatchCount)),
					new AbstractMap.SimpleEntry<String,String>("round_number", String.valueOf(theRoundThatWeAreEndingOrEnded)),

					new AbstractMap.SimpleEntry<String,String>("duration", String.valueOf((int)(mRoundTime/1000))),
					new AbstractMap.SimpleEntry<String,String>("points_margin", String.valueOf(myMargin)),
					new AbstractMap.SimpleEntry<String,String>("undo_used", String.valueOf(mRoundUndoUses)),
					new AbstractMap.SimpleEntry<String,String>("hint_used", String.valueOf(mRoundHintUses)),
					new AbstractMap.SimpleEntry<String,String>("players", String.valueOf(getPlayersTrackingString())),
					new AbstractMap.SimpleEntry<String,String>("result", winnersString)
				));
		}

	}
	@Override public boolean userHasExistingStats()
	{
		// Checks only the first 15 levels, so both stats arrays must hold at least 15 entries. A
		// single non-zero win, draw or loss count in either array is enough to return true.
		for (int xo = 0; xo < 15; xo++)
		{
			boolean b = (mStatsPerLevel[xo].mWins > 0 || mStatsPerLevel[xo].mDraws > 0 || mStatsPerLevel[xo].mLosses > 0);
			if (b) return(true);
			b = (mStatsPerLevel_legacy[xo].mWins > 0 || mStatsPerLevel_legacy[xo].mDraws > 0 || mStatsPerLevel_legacy[xo].mLosses > 0);
			if (b) return(true);
		}
		return(false);
	}

	@Override public boolean DoPrivacyPolicy					() { return true; }
	
	public boolean Get_TargettingChildren()	{	return(false);}
	@Override public boolean ThisAppForcesNonPersonalisedAds()  {return false;}
	
	@Override public boolean IsVersionPaid						() { return false; }
	@Override public boolean isDebugBuild_DoNotUseOutsideOfDefinition() { return(false);}

	public String Get_MMTrackingID								(){ return null;}
	@Override public long GetPKID()							{ return(0x7FFFFFFFL);}
	@Override public int Get_AdContainerID						()                 		{ return(R.id.adcontainer);}
	@Override public int Get_ColourForPleaseWait				()                        	{ return(Color.WHITE);}
	@Override public int Get_PauseAdBanner_Large				()						{ return(R.drawable.pause_ads_728x90);}
	@Override public int Get_PauseAdBanner_Small				()						{ return(R.drawable.pause_ads_320x50);}

	@Override public void BannerAdLoaded_Specific				()					
	{ 
	}
	@Override public void PrepareDialogReminder					()
	{
	}	

	@Override public int GetDialogBackground					() { return(R.drawable.dialog_bg);}

	
    public static class SoundManager
    {
		private SoundPool mSoundPool;
		private AudioManager  mAudioManager;
		private Context mContext;
		private int[] mLoadedSFXIDs;

		public boolean mSfxOn;

		/**
		 * Initialises the storage for the sounds
		 */
		public void initSounds(Context theContext, int iNoOfResources)
		{
			mContext = theContext;

			AudioAttributes.Builder builder = new AudioAttributes.Builder();
			builder.setUsage(AudioAttributes.USAGE_GAME);
			builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			AudioAttributes aas = builder.build();

			// At most 4 sounds play at the same time.
			mSoundPool = new SoundPool.Builder()
					.setMaxStreams(4)
					.setAudioAttributes(aas)
					.build();

			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			mLoadedSFXIDs = new int[iNoOfResources];
		}


		/**
		 * initSounds must be called first, and iIndex must be below the iNoOfResources given
		 * there. Slashes in the name become underscores, so the file stays directly in the cache
		 * directory. The same name overwrites the earlier file.
		 */
		public void addSoundFromPak(int iIndex, String iPathAndName, byte[] iData) throws IOException {

			String safeFileName = iPathAndName.replace('/', '_').replace('\\', '_');

			// Create a file in the app's cache directory
			File tempFile = new File(mContext.getCacheDir(), "sfx_" + safeFileName);

			// Write the data to the file
			try (FileOutputStream fos = new FileOutputStream(tempFile)) {
				fos.write(iData);
			}

			// The SoundPool id is stored by the caller's index, and play looks it up through that
			// index.
			int soundId = mSoundPool.load(tempFile.getAbsolutePath(), 1);
			mLoadedSFXIDs[iIndex] = soundId;
		}



		public void increaseVolume()
		{
			if(mAudioManager != null)
			{
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
										 		AudioManager.ADJUST_RAISE,
										 		AudioManager.FLAG_SHOW_UI);
			}
		}

		public void decreaseVolume()
		{
			if(mAudioManager != null)
			{
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
										 		AudioManager.ADJUST_LOWER,
										 		AudioManager.FLAG_SHOW_UI);
			}
		}

		public void playSound(final int index)
		{
			// Does nothing while mSfxOn is false or before initSounds has run.
			if (mSfxOn == true && mSoundPool != null)
			{
				// Volume is the music stream's current level divided by its maximum: level 7 of 15
				// plays at about 0.47.
				float streamVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				streamVolume = streamVolume / (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mSoundPool.play(mLoadedSFXIDs[index], streamVolume, streamVolume, 1, 0, 1.0f);
			}
		}

		public void playLoopedSound(final int index)
		{
			if (mSfxOn == true && mSoundPool != null)
			{
				float streamVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				streamVolume = streamVolume / (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// A loop count of -1 repeats the sound until it is stopped.
				mSoundPool.play(mLoadedSFXIDs[index], streamVolume, streamVolume, 1, -1, 1.0f);
			}
		}

		/**
		 * The pool is nulled after release, so a second call does nothing. Sounds cannot be loaded
		 * or played again until initSounds runs.
		 */
		public void destroy()
		{
			if (mSoundPool != null)
			{
				mSoundPool.release();
				mSoundPool = null;
			}
		}
	}
}
