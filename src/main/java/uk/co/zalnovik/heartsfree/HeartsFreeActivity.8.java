package uk.co.zalnovik.heartsfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.safedk.android.utils.Logger;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;

public class HeartsFreeActivity extends AIFBase {
	
	public static class StatsForLevel {
  	public int mWins = 0;
  	public int mDraws = 0;
  	public int mLosses = 0;
  	public long mPointsShareWeighted = 0;
  	public int mHands = 0;
  	public int mHands_JoD = 0;
  	/**
  	 * One count per finishing place, indexed 0 to 3 for 1st to 4th.
  	 */
  	public int [] mPositions = new int[4];
  	public int mMoons = 0;
  	public int mQoS = 0;
  	public int mJoD = 0;

  	StatsForLevel() {}
	}

	/**
	 * Holds only win, draw and loss counts, one per level or character slot, and is reset with the
	 * newer records.
	 */
	public static class StatsForLevel_Legacy {
  	public int mWins = 0;
  	public int mDraws = 0;
  	public int mLosses = 0;

  	StatsForLevel_Legacy() {}
	}

	public static class StatsForCharacter {
  	public int mWins = 0;
  	public int mDraws = 0;
  	public int mLosses = 0;
  	public long mPointsShareWeighted = 0;
  	public int mHands = 0;
  	public int mHands_JoD = 0;
  	public int [] mPositions = new int[4];
  	public int mMoons = 0;
  	public int mQoS = 0;
  	public int mJoD = 0;

  	StatsForCharacter() {}
	}
	
	public static class StatsAgainstCharacter {
  	public int mWins = 0;
  	public int mDraws = 0;
  	public int mLosses = 0;
  	public long mPointsShareWeighted_Difference = 0;
  	public long mPointsShareWeighted = 0;
  	public int mHands = 0;

  	StatsAgainstCharacter() {}
	}
	
	/**
	 * Indexed by rank 0 to 3 from score_sort.
	 */
	private static final int[] positionImages = { R.drawable.score_1st, R.drawable.score_2nd, R.drawable.score_3rd, R.drawable.score_4th };

	private static final int[] scoreColumns = { R.id.column1, R.id.column2, R.id.column3, R.id.column4 };
	/**
	 * Each of these arrays is indexed by score table column 0 to 3.
	 */
	private static final int[] scoreTableNameViews = { R.id.Text11, R.id.Text12, R.id.Text14, R.id.Text15 };
	private static final int[] scoreTablePlayerImageViews = { R.id.playerimage1, R.id.playerimage2, R.id.playerimage3, R.id.playerimage4 };
	private static final int[] scoreTablePlayerStarsViews = { R.id.playerstars1, R.id.playerstars2, R.id.playerstars3, R.id.playerstars4 };
	private static final int[] scoreTablePositionViews = { R.id.position_1, R.id.position_2, R.id.position_3, R.id.position_4 };
	private static final int[] scoreWinnerBackground = { R.id.points_1_background, R.id.points_2_background, R.id.points_3_background, R.id.points_4_background };
	
	/**
	 * Indexed by the values in mPlayerSelection, so every selection must be 0 to 17.
	 */
	private static final int[] characterNames = { R.string.name1, R.string.name2, R.string.name3, R.string.name4, R.string.name5, R.string.name6,
			R.string.name7, R.string.name8, R.string.name9, R.string.name10, R.string.name11, R.string.name12, R.string.name13, R.string.name14,
			R.string.name15, R.string.name16, R.string.name17, R.string.name18 };
  private HeartsGridView mHeartsView;
  private Typeface mAppFont;

	private final StatsForCharacter[] mStatsPerCharacter_all;
	private final StatsForCharacter[] mStatsPerCharacter_session;
	private final StatsAgainstCharacter[] mStatsAgainstCharacter;
	private final StatsForLevel[] mStatsPerLevel;

	private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
	private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;

	private StatsForLevel mUserStats_session;
  private boolean mOrderScoreTable;
	private boolean mTapToPlay;
	private boolean mBackIsAllowed;
	private boolean mShowSpeedUp;
	private boolean mTapToClearTrick;
	private boolean mShowFaces;
  private int mVersionDialogDoneUpTo;
  private int mRoundUndoUses;
  private int mMatchUndoUses;
	private boolean mNewUserAt2pt0;
	private boolean mDontShowOpponentSuggestions;
	private int mChosenStatsScreen;
	private int mWhatSortOfPlayer;
	private int mAppState;
	private boolean mStatsOldFormat_DontAsk;
	/**
	 * Index 0 is the user's seat. Entries 1 to 3 choose the characters for seats 1 to 3.
	 */
	private final int[] mPlayerSelection;
	
	private SoundManager mSoundManager;
	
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


}
