package uk.co.zalnovik.heartsfree;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Arrays;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase
{	
	public static class StatsAgainstCharacter
	{
		public int mWins = 0, mDraws = 0, mLosses = 0;

		public long mPointsShareWeighted_Difference = 0;
		public long mPointsShareWeighted = 0;
		public int mHands = 0;

		StatsAgainstCharacter() {}
	}
	public static class StatsForCharacter
	{
		public int mWins = 0, mDraws = 0, mLosses = 0;
	
		public long mPointsShareWeighted = 0;
		public int mHands = 0;
		public int mHands_JoD = 0;
		/**
		 * Four entries, so any position index used must be 0 to 3.
		 */
		public int[] mPositions = new int[4];

		public int mMoons = 0;
		public int mQoS = 0;
		public int mJoD = 0;

		StatsForCharacter() {}
	}
	public static class StatsForLevel
	{
		public int mWins = 0, mDraws = 0, mLosses = 0;
	
		public long mPointsShareWeighted = 0;
		public int mHands = 0;
		public int mHands_JoD = 0;
		/**
		 * Four entries, so any position index used must be 0 to 3.
		 */
		public int[] mPositions = new int[4];

		public int mMoons = 0;
		public int mQoS = 0;
		public int mJoD = 0;

		StatsForLevel() {}
	}
	/**
	 * Holds only win, draw and loss counts. userHasExistingStats still reads them alongside
	 * mStatsPerLevel.
	 */
	public static class StatsForLevel_Legacy
	{
		public int mWins = 0, mDraws = 0, mLosses = 0;

		StatsForLevel_Legacy() {}
	}


	private long mMatchTime;
	private long mRoundTime;
	private long mMatchTime_CountFrom;
	private long mRoundTime_CountFrom;

	/**
	 * Stays 0 until the first match starts; the tracker methods use that to skip logging.
	 */
	private int mMatchCount;	//how many matches we've started (to check for unmatched start/end logs)
	/**
	 * Counts rounds whose end has been logged in the current match, and is reset to 0 at each new
	 * match.
	 */
	private int mRoundsLogged;	//how many rounds we've logged (to check for unmatched end logs)

	private int mMatchUndoUses;
	private int mRoundUndoUses;
	private int mMatchHintUses;
	private int mRoundHintUses;

	private boolean mBackIsAllowed;

	private final StatsForLevel[] mStatsPerLevel;
	private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
	 

	private final int	mPlayerSelection[];

	// Settings options.
	private int   mPieceSelection;
	private int   mBackgroundSelection;
	private int   mPassOption;
	private int   mJackOption;
	private int   mSFTMAltOption;
	private int   mPlayTo;

	private boolean mTapToPlay;
	private boolean mTapToClearTrick;

	private boolean mFastAnimation;
	private boolean mShowFaces;
	private boolean mShowLegalMoves;
	private boolean mAnimateFaces;
	private boolean mAutoPlayLastCard;
	private boolean mShowPassedCardsRaised;
	private boolean mShowScoringCardPopups;
	private boolean mShowEndOfHandPopups;

	private boolean mHideStatusBar;
	private boolean mScreenTransitions;



	private int mAppState;
	private HeartsGridView mHeartsView;

	private static final String[] passNames = { //giving the server pass option names instead of enum
			"left",	"alt", "off"
	};

	private static final String[] deckNames = { 	//what we give to the tracking server
			"deck_1","deck_2","deck_3","deck_4"
	};
	private static final String[] backgroundNames = { 	//what we give to the tracking server
			"random", "red_diamonds", "red_green_diamonds", "blue_waves",
			"red_green_dappled",
			"brown_geo","grey_ripples","blue_red_swirl", "stone", "green_baize", 
			"red_baize","blue_baize"
	};
	// Character name resources, indexed by character.
    private static final int[] characterNames 		= new int[]
    { R.string.name1, R.string.name2, R.string.name3, R.string.name4, R.string.name5,  R.string.name6, 
    R.string.name7, R.string.name8, R.string.name9, R.string.name10, R.string.name11, R.string.name12,
    R.string.name13,R.string.name14,R.string.name15,R.string.name16,R.string.name17,R.string.name18};
	


	private SoundManager 					mSoundManager;
	private final FaceManager 			    mFaceManager;
	

	private final View.OnClickListener mClickListener;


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
			b = (ImageView)findViewById(R.id_2.p2_face);
			// The p2 face view is looked up as a check that the selection layout is present. If it
			// is missing, nothing below runs.
			if (b != null)
			{
				if (!mShowFaces)
				{
					((ImageView)findViewById(R.id_2.p2_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id_2.p3_face)).setImageResource(R.drawable.face_00);
					((ImageView)findViewById(R.id_2.p4_face)).setImageResource(R.drawable.face_00);
				}
				else
				{
					((ImageView)findViewById(R.id_2.p2_face)).setImageResource(characterFaces[mPlayerSelection[1]]);
					((ImageView)findViewById(R.id_2.p3_face)).setImageResource(characterFaces[mPlayerSelection[2]]);
					((ImageView)findViewById(R.id_2.p4_face)).setImageResource(characterFaces[mPlayerSelection[3]]);
				}
				((ImageView)findViewById(R.id_2.p2_face)).setImageAlpha(255);
				((ImageView)findViewById(R.id_2.p3_face)).setImageAlpha(255);
				((ImageView)findViewById(R.id_2.p4_face)).setImageAlpha(255);

				((ImageView)findViewById(R.id_2.p2_face)).setClickable(true);
				((ImageView)findViewById(R.id_2.p3_face)).setClickable(true);
				((ImageView)findViewById(R.id_2.p4_face)).setClickable(true);
								
				findViewById(R.id_2.p2_face).setOnClickListener(mClickListener);
				findViewById(R.id_2.p3_face).setOnClickListener(mClickListener);
				findViewById(R.id_2.p4_face).setOnClickListener(mClickListener);

				((ImageView)findViewById(R.id_2.p2_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[1]]);
				((ImageView)findViewById(R.id_2.p3_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[2]]);
				((ImageView)findViewById(R.id_2.p4_stars)).setImageResource(characterDisplayedDifficulties[mPlayerSelection[3]]);

				// Add names from list. Resource strings not Strings.
				((TextView)findViewById(R.id_2.p2_name)).setText(characterNames[mPlayerSelection[1]]);
				((TextView)findViewById(R.id_2.p3_name)).setText(characterNames[mPlayerSelection[2]]);
				((TextView)findViewById(R.id_2.p4_name)).setText(characterNames[mPlayerSelection[3]]);

				((TextView)findViewById(R.id_2.difficulty)).setText(String.format("%s x ", String.valueOf(getDifficultyOfGame())));
				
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
	@Override public long GetPKID()							{ return(0xFFFFFFFFL);}
	@Override public int Get_AdContainerID						()                 		{ return(R.id_2.adcontainer);}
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
			// Does nothing while mSfxOn is false. When it is true, initSounds must already have
			// run.
			if (mSfxOn == true)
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
			if (mSfxOn == true)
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
