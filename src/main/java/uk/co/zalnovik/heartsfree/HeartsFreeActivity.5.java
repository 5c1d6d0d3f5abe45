package uk.co.zalnovik.heartsfree;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase {

	//******************************************************************
	// Keeping score
	//******************************************************************
	
	private boolean mViewStatsAsPercentage = false; 

	private static final String kSaveRecordsFilename = "hearts-saverecords.save";
	
	public static class StatsForLevel_Legacy {
		public int mWins;
		public int mDraws;
		public int mLosses;

		StatsForLevel_Legacy() { mWins = 0; mDraws = 0; mLosses = 0; }
	}
	private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;
	
	public static class StatsForCharacter {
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
		
		StatsForCharacter() { mWins = 0; mDraws = 0; mLosses = 0; mPointsShareWeighted = 0; mHands = 0; mHands_JoD = 0; mMoons = 0; mQoS = 0; mJoD = 0; }
	}	
	private final StatsForCharacter[] mStatsPerCharacter_all;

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
			openFileInput(kSaveRecordsFilename);
			return true;
		}
		catch (FileNotFoundException fiex) {
			// No saved records yet: fall back to restoring defaults
			restoreEverything(true);
			return false;
		}
	}

}
