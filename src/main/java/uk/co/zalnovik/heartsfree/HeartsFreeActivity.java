package uk.co.zalnovik.heartsfree;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import uk.co.zalnovik.aifbase.AIFBase;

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
	private Typeface mAppFont;

    private int mMatchUndoUses;
    private int mRoundUndoUses;
    private int mMatchHintUses;
    private int mRoundHintUses;
    private int mMatchCount;
    private int mRunCount;
    public boolean mActionBarAlwaysShown;
    
    private int mOtherCardGamesInstalled;
    
    /**
     * mViewStackContents holds at most MAX_STACK_ENTRIES screen states, and mViewStackCurrent is
     * the position within it.
     */
    private static final int MAX_STACK_ENTRIES = 20;
    private int mViewStackCurrent;
    private final int[] mViewStackContents; 
        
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
    private int mAppState;
    private int mAppState_Previous;
	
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
    private boolean mViewStatsAsPercentage;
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
    private static final int[] scoreTableViews = new int[] {R.id_2.penalty_1, R.id_2.penalty_2, R.id_2.penalty_3, R.id_2.penalty_4, R.id_2.points_round_1, R.id_2.points_round_2, R.id_2.points_round_3, R.id_2.points_round_4, R.id_2.points_1, R.id_2.points_2, R.id_2.points_3, R.id_2.points_4};
    /**
     * The ids are used in their listed order as players 1 to 4, so this order must match the other
     * per-player arrays.
     */
    private static final int[] scoreTableNameViews = new int[] {R.id_2.Text11, R.id_2.Text12, R.id_2.Text14, R.id_2.Text15};
    private static final int[] scoreTablePlayerImageViews = new int[] {R.id_2.playerimage1, R.id_2.playerimage2, R.id_2.playerimage3, R.id_2.playerimage4};
    private static final int[] scoreTablePlayerStarsViews = new int[] {R.id_2.playerstars1, R.id_2.playerstars2, R.id_2.playerstars3, R.id_2.playerstars4};
    private static final int[] scoreTablePositionViews = new int[] {R.id_2.position_1, R.id_2.position_2, R.id_2.position_3, R.id_2.position_4};
    private static final int[] scoreWinnerBackground = new int[] {R.id_2.points_1_background, R.id_2.points_2_background, R.id_2.points_3_background, R.id_2.points_4_background};
    private static final int[] scoreColumns = new int[] {R.id_2.column1, R.id_2.column2, R.id_2.column3, R.id_2.column4};
    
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
    
    private Interpolator mInterp_in;
    private Interpolator mInterp_out;
    
    private int mMoveToAfterDismissLayout;
    
    private final int[] mPlayerSelection;
    private final FaceManager mFaceManager;
    private int mPlayerChoice;
    
    // Statistics
    private long mMatchTime_CountFrom;
    private long mRoundTime_CountFrom;
    private final StatsForLevel[] mStatsPerLevel;
    private final StatsAgainstCharacter[] mStatsAgainstCharacter;
    private final StatsForCharacter[] mStatsPerCharacter_all;
    private final StatsForCharacter[] mStatsPerCharacter_session;
    private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
    private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;
    private final StatsForCharacter[] mStatsPerCharacter_Temp;
    /**
     * The multiplier is final per instance, so it must be assigned exactly once while the activity
     * is constructed.
     */
    private final float STATS_SCREEN_ROW_HEIGHT_MULTIPLIER;
    		
    private Dialog mCurrentDialog;
    private int mDialogScrollTo;
    private int AIFNET_popup_type;
    
    private HeartsGridView mHeartsView;
    
    private boolean mIsPaused;
    private Toast m_toast;
    
    private int mGenericCounter;
    private int mPerfectCounter;
    
    Animation.AnimationListener animationListener_PopupGraphic;
    Animation.AnimationListener animationListener_PopupGraphic_Low;
    Animation.AnimationListener animationListener_PopupGraphic_EndHand;
    
    private final View.OnClickListener mClickListener;
    private final View.OnTouchListener mActionBarClearOnTouchListener;
    
    private final ActivityResultLauncher<String> photoPickerLauncher;
    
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
    		ScrollView scrollView = (ScrollView) findViewById(R.id_2.ScrollView);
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
    
}
