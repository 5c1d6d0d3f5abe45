package uk.co.zalnovik.heartsfree;

import android.view.View;
import android.widget.Button;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class HeartsFreeActivity extends AIFBase {
	
	private HeartsGridView mHeartsView;
	private int mJackOption;
	private final int[] mPlayerSelection;
	private final StatsForLevel [] mStatsPerLevel;
	private final StatsForCharacter [] mStatsPerCharacter_session;
	private final StatsForCharacter [] mStatsPerCharacter_all;
	private final StatsAgainstCharacter [] mStatsAgainstCharacter;
	private StatsForLevel mUserStats_session;
	private boolean mShowSpeedUp;
	private int AIFNET_popup_type;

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
			percent[j] = 10000 * hands * score[j] / total;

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

	public static class StatsForLevel {
		public int mWins;
		public int mLosses;
		public int mDraws;
		/**
		 * Kept as long because each game adds up to 10000 times the hands played.
		 */
		public long mPointsShareWeighted;
		public int mHands;
		public int mHands_JoD;
		public int [] mPositions;
		public int mMoons;
		public int mQoS;
		public int mJoD;
		
		StatsForLevel() {
			mWins = 0;
			mLosses = 0;
			mDraws = 0;
			mPointsShareWeighted = 0;
			mHands = 0;
			mHands_JoD = 0;
			mPositions = new int[4];
			mMoons = 0;
			mQoS = 0;
			mJoD = 0;
			}
		}
	
	public static class StatsForCharacter {
		public int mWins;
		public int mLosses;
		public int mDraws;
		public long mPointsShareWeighted;
		public int mHands;
		public int mHands_JoD;
		public int [] mPositions;
		public int mMoons;
		public int mQoS;
		public int mJoD;
		
		StatsForCharacter() {
			mWins = 0;
			mLosses = 0;
			mDraws = 0;
			mPointsShareWeighted = 0;
			mHands = 0;
			mHands_JoD = 0;
			mPositions = new int[4];
			mMoons = 0;
			mQoS = 0;
			mJoD = 0;
			}
		}
	
	/**
	 * Results of the user against each opponent character, as opposed to the opponent's own
	 * results in StatsForCharacter.
	 */
	public static class StatsAgainstCharacter {
		public int mWins;
		public int mLosses;
		public int mDraws;
		public long mPointsShareWeighted_Difference;
		public long mPointsShareWeighted;
		public int mHands;
		
		StatsAgainstCharacter() {
			mWins = 0;
			mLosses = 0;
			mDraws = 0;
			mPointsShareWeighted_Difference = 0;
			mPointsShareWeighted = 0;
			mHands = 0;
			}
		}
	
	/**
	 * Indexed by opponent and kept in step with characterNames; both have 18 entries.
	 */
	private static final int [] weightedDifficulties = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5};
	
	private static final int [] opponentCheckRoundIntervals = {8, 24, 48, 72};

	private static final int [] characterNames = {R.string.name1, R.string.name2, R.string.name3, R.string.name4,
			R.string.name5, R.string.name6, R.string.name7, R.string.name8, R.string.name9, R.string.name10,
			R.string.name11, R.string.name12, R.string.name13, R.string.name14, R.string.name15, R.string.name16,
			R.string.name17, R.string.name18};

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

}
