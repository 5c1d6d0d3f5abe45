package uk.co.zalnovik.heartsfree;

import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;

public class HeartsFreeActivity extends AIFBase
{
    private HeartsGridView mHeartsView;

    private final FaceManager mFaceManager;

    // portraits used for player slots on the player selection screen AND during the game
    private final int mPlayerSelection[];

    /**
     * Target stage saved while the current layout is being dismissed; -1 means the app is cleaning
     * up.
     */
    private int mMoveToAfterDismissLayout;

    /**
     * Per-character counters for the current session only; the whole set is replaced by
     * clearSessionStatsIfNewPlayersAreDifferent.
     */
    public static class StatsForCharacter
    {
        public int mWins          = 0;
        public int mDraws         = 0;
        public int mLosses        = 0;
        public long mPointsShareWeighted = 0;
        public int mHands         = 0;
        /**
         * Can be lower than mHands, since not every hand is counted toward mJoD.
         */
        public int mHands_JoD     = 0; // # of hands included in JoD calculation
        /**
         * Four counters, one for each of the four places at the table.
         */
        public int mPositions[] = { 0,0,0,0 };
        public int mMoons         = 0;
        public int mQoS            = 0;
        public int mJoD            = 0;

        StatsForCharacter() {}
    }

    private final StatsForCharacter mStatsPerCharacter_session[];

    /**
     * Same counters as StatsForCharacter, kept once for the user across the session.
     */
    public static class StatsForLevel
    {
        public int mWins         = 0;
        public int mDraws        = 0;
        public int mLosses       = 0;
        public long mPointsShareWeighted = 0;
        public int mHands        = 0;
        public int mHands_JoD    = 0; // # of hands included in JoD calculation
        public int mPositions[] = { 0,0,0,0 };
        public int mMoons        = 0;
        public int mQoS          = 0;
        public int mJoD          = 0;

        StatsForLevel() {}
    }

    private StatsForLevel mUserStats_session;

    private boolean mScreenTransitions;

    /**
     * Ranges from 0 to 2 after checkCardGamesInstalled.
     */
    private int mOtherCardGamesInstalled;

    /**
     * 0 is the first screen with the title image, and 7 is the game screen that autosaves on exit.
     */
    private int mAppState;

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
            if( findViewById( R.id_2.adcontainer ) != null )
                ((LinearLayout)findViewById( R.id_2.adcontainer )).setVisibility( View.INVISIBLE);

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
            if( findViewById( R.id_2.AIF_LinearLayout ) != null )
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
                    ((ImageView)findViewById( R.id_2.ImageView01 ) ).startAnimation(fader);
                }

                ((AIF_LinearLayout)findViewById( R.id_2.AIF_LinearLayout )).dismissLayout();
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
                    findViewById( R.id_2.ButtonPlay ).setOnClickListener( null );
                    findViewById( R.id_2.ButtonPlay ).clearFocus();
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
                    findViewById( R.id_2.CrossProm_ExitButton ).setOnClickListener( null );
                    findViewById( R.id_2.CrossProm_ExitButton ).clearFocus();

                    if( findViewById( R.id_2.CrossProm_ViewAll ) != null )
                    {
                        findViewById( R.id_2.CrossProm_ViewAll ).setOnClickListener( null );
                        findViewById( R.id_2.CrossProm_ViewAll ).clearFocus();
                    }
                }
                break;

                // Game screen: ad views are killed and the container emptied, and the opponent
                // portraits are cleared.
                case 7:
                    killAdViews( false );
                    findViewById( R.id_2.ButtonUndo ).clearFocus();
                    findViewById( R.id_2.passcards_now ).clearFocus();
                    findViewById( R.id_2.passcards_left ).clearFocus();
                    findViewById( R.id_2.passcards_right ).clearFocus();
                    findViewById( R.id_2.passcards_up ).clearFocus();
                    findViewById( R.id_2.hearts ).clearFocus();
                    if( findViewById( R.id_2.adcontainer ) != null )
                        ((LinearLayout)findViewById( R.id_2.adcontainer )).removeAllViews();
                    findViewById( R.id_2.ButtonUndo ).setOnClickListener( null );
                    findViewById( R.id_2.passcards_now ).setOnClickListener( null );
                    findViewById( R.id_2.passcards_left ).setOnClickListener( null );
                    findViewById( R.id_2.passcards_right ).setOnClickListener( null );
                    findViewById( R.id_2.passcards_up ).setOnClickListener( null );
                    ((ImageView)findViewById( R.id_2.p2_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p3_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p4_face )).setImageDrawable( null );

                    // Not every layout has a menu button, hence the null check.
                    if( findViewById( R.id_2.ButtonMenu ) != null )
                    {
                        findViewById( R.id_2.ButtonMenu ).setOnClickListener( null );
                        findViewById( R.id_2.ButtonMenu ).clearFocus();
                    }
                break;

                case 3:
                    findViewById( R.id_2.p2_change ).setOnClickListener( null );
                    findViewById( R.id_2.p3_change ).setOnClickListener( null );
                    findViewById( R.id_2.p4_change ).setOnClickListener( null );
                    findViewById( R.id_2.NewGameSettings_ContinueButton ).setOnClickListener( null );
                    findViewById( R.id_2.p2_change ).clearFocus();
                    findViewById( R.id_2.p3_change ).clearFocus();
                    findViewById( R.id_2.p4_change ).clearFocus();
                    findViewById( R.id_2.NewGameSettings_ContinueButton ).clearFocus();
                    ((ImageView)findViewById( R.id_2.p2_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p3_face )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p4_face )).setImageDrawable( null );

                    ((ImageView)findViewById( R.id_2.p2_stars )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p3_stars )).setImageDrawable( null );
                    ((ImageView)findViewById( R.id_2.p4_stars )).setImageDrawable( null );

                    if( findViewById( R.id_2.ButtonMenu ) != null )
                    {
                        findViewById( R.id_2.ButtonMenu ).setOnClickListener( null );
                        findViewById( R.id_2.ButtonMenu ).clearFocus();
                    }
                    // game options
                    findViewById( R.id_2.Pass1 ).clearFocus();
                    findViewById( R.id_2.Pass2 ).clearFocus();
                    findViewById( R.id_2.Pass3 ).clearFocus();
                    findViewById( R.id_2.Jack1 ).clearFocus();
                    findViewById( R.id_2.Jack2 ).clearFocus();
                    findViewById( R.id_2.PlayTo1 ).clearFocus();
                    findViewById( R.id_2.PlayTo2 ).clearFocus();
                    findViewById( R.id_2.PlayTo3 ).clearFocus();
                    findViewById( R.id_2.Pass1 ).setOnClickListener( null );
                    findViewById( R.id_2.Pass2 ).setOnClickListener( null );
                    findViewById( R.id_2.Pass3 ).setOnClickListener( null );
                    findViewById( R.id_2.Jack1 ).setOnClickListener( null );
                    findViewById( R.id_2.Jack2 ).setOnClickListener( null );
                    findViewById( R.id_2.PlayTo1 ).setOnClickListener( null );
                    findViewById( R.id_2.PlayTo2 ).setOnClickListener( null );
                    findViewById( R.id_2.PlayTo3 ).setOnClickListener( null );

                break;

                case 6:
                    findViewById( R.id_2.Help_ExitButton ).setOnClickListener( null );
                    findViewById( R.id_2.ScrollView ).clearFocus();
                    findViewById( R.id_2.Help_ExitButton ).clearFocus();
                break;
            case 5:
                findViewById( R.id_2.Help_ExitButton ).setOnClickListener( null );
                findViewById( R.id_2.Help_RulesButton ).setOnClickListener( null );
                findViewById( R.id_2.ScrollView ).clearFocus();
                findViewById( R.id_2.Help_ExitButton ).clearFocus();
                findViewById( R.id_2.Help_RulesButton ).clearFocus();
                break;
                case 4:
                    findViewById( R.id_2.Pieces_Left ).setOnClickListener( null );
                    findViewById( R.id_2.Pieces ).setOnClickListener( null );
                    findViewById( R.id_2.Pieces_Right ).setOnClickListener( null );

                    findViewById( R.id_2.Background ).setOnClickListener( null );
                    findViewById( R.id_2.BackgroundArrowLeft ).setOnClickListener( null );
                    findViewById( R.id_2.BackgroundArrowRight ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox01 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox02 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox03 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox04 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox05 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_CheckBox06 ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_ExitButton ).setOnClickListener( null );
                    findViewById( R.id_2.Settings_RecommendButton ).setOnClickListener( null );

                    findViewById( R.id_2.Pieces_Left ).clearFocus();
                    findViewById( R.id_2.Pieces ).clearFocus();
                    findViewById( R.id_2.Pieces_Right ).clearFocus();
                    findViewById( R.id_2.Background ).clearFocus();
                    findViewById( R.id_2.BackgroundArrowLeft ).clearFocus();
                    findViewById( R.id_2.BackgroundArrowRight ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox01 ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox02 ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox03 ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox04 ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox05 ).clearFocus();
                    findViewById( R.id_2.Settings_CheckBox06 ).clearFocus();
                    findViewById( R.id_2.Settings_ExitButton ).clearFocus();
                    findViewById( R.id_2.Settings_RecommendButton ).clearFocus();

                break;
                case 9:
                    findViewById( R.id_2.Stats_ExitButton ).setOnClickListener( null );
                    findViewById( R.id_2.Stats_ExitButton ).clearFocus();
                break;
            }

            // The handler is detached and animations stopped so the outgoing layout cannot call
            // back into the activity after the stage is gone.
            if( findViewById( R.id_2.AIF_LinearLayout ) != null )
            {
                ((AIF_LinearLayout)findViewById( R.id_2.AIF_LinearLayout )).setActivityHandler( null );
                ((AIF_LinearLayout)findViewById( R.id_2.AIF_LinearLayout )).setAnimationsActive( false );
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
}
