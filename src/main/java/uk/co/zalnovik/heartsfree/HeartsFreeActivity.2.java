package uk.co.zalnovik.heartsfree;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import java.io.FileNotFoundException;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class HeartsFreeActivity extends AIFBase {

    /**
     * Piece drawables indexed by mPieceSelection, which wraps within 0 to 3.
     */
    private final static int[] pieceButtons = {
            R.drawable.src_piece1,
            R.drawable.src_piece2,
            R.drawable.src_piece3,
            R.drawable.src_piece4
    };

    /**
     * Display names indexed by character number. The length, 18, bounds the picker ids 9000 to
     * 9017.
     */
    private final static int[] characterNames = {
            R.string.name1,
            R.string.name2,
            R.string.name3,
            R.string.name4,
            R.string.name5,
            R.string.name6,
            R.string.name7,
            R.string.name8,
            R.string.name9,
            R.string.name10,
            R.string.name11,
            R.string.name12,
            R.string.name13,
            R.string.name14,
            R.string.name15,
            R.string.name16,
            R.string.name17,
            R.string.name18
    };

    /**
     * Running totals against one opponent character, all zero at construction. The points fields
     * are long, so they can hold totals beyond int range.
     */
    public static class StatsAgainstCharacter {

        StatsAgainstCharacter() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;

            mPointsShareWeighted_Difference = 0;
            mPointsShareWeighted = 0;
            mHands = 0;
        }

        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted_Difference;
        public long mPointsShareWeighted;
        public int mHands;
    }

    /**
     * Win, draw and loss counts only, kept in the legacy arrays.
     */
    public static class StatsForLevel_Legacy {

        StatsForLevel_Legacy() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
        }

        public int mWins;
        public int mDraws;
        public int mLosses;
    }

    /**
     * Totals for one character, zero at construction. mPositions is always allocated here, with
     * four counters.
     */
    public static class StatsForCharacter {

        StatsForCharacter() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
            mPointsShareWeighted = 0;

            mHands = 0;
            mHands_JoD = 0;
            mPositions = new int[4];

            mMoons = 0;
            mQoS = 0;
            mJoD = 0;
        }

        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted;

        public int mHands;
        public int mHands_JoD;
        public int[] mPositions;

        public int mMoons;
        public int mQoS;
        public int mJoD;
    }

    /**
     * Same fields as StatsForCharacter, kept per difficulty level in a 15-entry array.
     */
    public static class StatsForLevel {

        StatsForLevel() {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
            mPointsShareWeighted = 0;

            mHands = 0;
            mHands_JoD = 0;
            mPositions = new int[4];

            mMoons = 0;
            mQoS = 0;
            mJoD = 0;
        }

        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted;

        public int mHands;
        public int mHands_JoD;
        public int[] mPositions;

        public int mMoons;
        public int mQoS;
        public int mJoD;
    }

    private SoundManager mSoundManager;
    private boolean mLastIntroSoundChoice;
    private boolean mAnimateFaces;
    private boolean mShowFaces;
    private int mOtherCardGamesInstalled = 0;

    private boolean mShowLegalMoves;
    private boolean mAutoPlayLastCard;
    private boolean mShowPassedCardsRaised;
    private int mPlayTo;
    private int mJackOption;
    private int mPassOption;
    private int mSFTMAltOption;
    private int mMatchUndoUses;
    private int mRoundUndoUses;

    private boolean mScreenTransitions;
    private boolean mTapToPlay;
    private boolean mTapToClearTrick;
    private boolean mFastAnimation;
    private boolean mShowSpeedUp;
    private boolean mShowScoringCardPopups;
    private boolean mShowEndOfHandPopups;
    private boolean mViewStatsAsPercentage;

    private boolean mOrderScoreTable;
    private boolean mHideStatusBar;

    private boolean mWelcome1Done;
    private int mBackgroundSelection;
    private int mPieceSelection;
    private boolean mChangedBackground;

    private int mGenericCounter = 0;
    private int mPerfectCounter = 0;
    private int mRunCount;

    private int mChosenStatsScreen;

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
                            openFileInput("hearts-savegame.save");
                            mMoveToAfterDismissLayout = 7;
                        } catch (FileNotFoundException e){
                            // no saved game, so a new one is started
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
                            controller.a(WindowInsetsCompat.Type.f());
                        }
                        else
                        {
                            controller.f(WindowInsetsCompat.Type.f());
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
                            openFileInput("hearts-savegame.save");
                            mMoveToAfterDismissLayout = 7;
                        } catch (FileNotFoundException ignored){
                            // no saved game, so a new one is started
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

    //
    // Popup animation listeners - hide the popup once its animation ends
    //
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

    private final float STATS_SCREEN_ROW_HEIGHT_MULTIPLIER = 1.4f;

    /**
     * One entry per seat, 0 to 3, holding a character index into characterNames and
     * characterFaces. The picker only writes seats 1 to 3.
     */
    private final int[] mPlayerSelection = new int[4];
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

    private int mPlayerChoice = 0;
    private int AIFNET_popup_type = 0;

    private Dialog mCurrentDialog = null;
    private int mDialogScrollTo = 0;

    private HeartsGridView mHeartsView = null;
    private final FaceManager mFaceManager = new FaceManager();

    public boolean mActionBarAlwaysShown = false;

    private int mViewStackCurrent = 0;
    private final int[] mViewStackContents = new int[20];

    private Typeface mAppFont = null;

    private int mAppState = -1;
    private int mAppState_Previous = -1;

    private Interpolator mInterp_in = null;
    private Interpolator mInterp_out = null;
    private boolean mIsPaused = false;
    private Toast m_toast = null;

    // callback is invoked after the user selects a media item or closes the photo picker.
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
}
