package uk.co.zalnovik.heartsfree;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import java.io.FileNotFoundException;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Activity that builds every screen of the app from a numeric stage and keeps the settings and
 * match options those screens show.
 */
public class HeartsFreeActivity extends AIFBase {

	private HeartsGridView mHeartsView;

	private int mAppState;

	private Interpolator mInterp_in, mInterp_out;

	private Typeface mAppFont;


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
					openFileInput("hearts-saverecords.save");
					restoreEverything(true);
				}
				catch (FileNotFoundException fnfe)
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
			if (getSupportActionBar() != null) getSupportActionBar().u(false);
		}

		{
			if ((edgeToEdgeEnabled()) && (ll != null))
			{
				// Captured so the insets lambda can look up views and resources of this activity.
				final HeartsFreeActivity activity = this;

				// Insets go to ll as padding. Returning CONSUMED stops them from being passed on
				// to child views, which would otherwise pad a second time.
				ViewCompat.setOnApplyWindowInsetsListener(ll, (v1, insets) -> {

					Insets systemInsets = insets.f(WindowInsetsCompat.Type.g() | WindowInsetsCompat.Type.a());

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

				ViewCompat.k0(ll);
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

	/**
	 * Indexed by mPieceSelection, so it must stay in 0..3.
	 */
	private static final int[] pieceButtons = {
			R.drawable.src_piece1,
			R.drawable.src_piece2,
			R.drawable.src_piece3,
			R.drawable.src_piece4
	};

	/**
	 * characterDifficulties, characterStyles and characterNames are parallel, 18 entries each, and
	 * are indexed by the values in mPlayerSelection, so every selection must stay in 0..17.
	 */
	private static final int[] characterDifficulties = {
			1, 1, 1,
			5, 5, 5,
			20, 21, 21, 21, 22, 23, 24, 25, 26, 27, 28, 29
	};
	private static final int[] characterStyles = {
			0, 0, 0,
			0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	private static final int[] characterNames = {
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

	private int mPieceSelection;
	private int mBackgroundSelection;
	private int mPassOption;
	private int mJackOption;
	private int mSFTMAltOption;
	private int mPlayTo;
	private int mRunCount;
	private boolean mScreenTransitions;
	private boolean mTapToPlay;
	private boolean mTapToClearTrick;
	private boolean mFastAnimation;
	private boolean mShowLegalMoves;
	private boolean mShowFaces;
	private boolean mAnimateFaces;
	private boolean mHideStatusBar;
	private boolean mAutoPlayLastCard;
	private boolean mShowPassedCardsRaised;

	private boolean mOrderScoreTable;
	private boolean mShowScoringCardPopups;
	private boolean mShowEndOfHandPopups;

	private boolean mSettingsVisited;
	private boolean mBackIsAllowed;
	private boolean mShowSpeedUp;

	private final int[] mPlayerSelection;
	private boolean mLastIntroSoundChoice;
	private int mVersionDialogDoneUpTo;

	private SoundManager mSoundManager;
	public boolean mActionBarAlwaysShown;
	private final View.OnClickListener mClickListener;
	private final View.OnTouchListener mActionBarClearOnTouchListener;

	private int mViewStackCurrent;
	private int mAppState_Previous;
}
