package uk.co.zalnovik.heartsfree;

import android.graphics.Color;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.Locale;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase {

	/**
	 * Indexed by character id 0..17. Its order must match characterFaces and the 18-entry loops.
	 */
	private static final int[] characterNames =
		{R.string.name1, R.string.name2, R.string.name3,
		R.string.name4, R.string.name5, R.string.name6,
		R.string.name7, R.string.name8, R.string.name9,
		R.string.name10, R.string.name11, R.string.name12,
		R.string.name13, R.string.name14, R.string.name15,
		R.string.name16, R.string.name17, R.string.name18,};


	/**
	 * Entries 1..3 hold the character ids of the AI seats. Entry 0 is the user's seat and is never
	 * used as a character id here.
	 */
	private final int[] mPlayerSelection;

	public static class StatsForLevel
	{
		public int mWins;
		public int mDraws;
		public int mLosses;
		public long mPointsShareWeighted;
		public int mHands;
		public int mHands_JoD;
		/**
		 * Counts per finishing place, where index 0 is the lowest score in a game and ties share
		 * an index.
		 */
		public int[] mPositions;
		public int mMoons;
		public int mQoS;
		public int mJoD;

		StatsForLevel()
		{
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
	}



	public static class StatsForCharacter
	{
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

		StatsForCharacter()
		{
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
	}


	private StatsForLevel mUserStats_session;
	private final StatsForCharacter[] mStatsPerCharacter_session;
	private final StatsForCharacter[] mStatsPerCharacter_Temp;

	private HeartsGridView mHeartsView;

	private int mJackOption;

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


}
