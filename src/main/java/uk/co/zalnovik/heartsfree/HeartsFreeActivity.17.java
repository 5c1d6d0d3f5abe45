package uk.co.zalnovik.heartsfree;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class HeartsFreeActivity extends AIFBase {
    /**
     * Indexed by the values in mPlayerSelection, so those values must lie in 0..17. The 18 entries
     * match the 18-record character loops in saveStatsToStream.
     */
    final private static int characterDifficulties[] = { 1, 1, 1, 5, 5, 5, 20, 21, 21, 21, 22, 23, 24, 25, 26, 27, 28, 29};
    /**
     * Must stay the same length as characterDifficulties, since both are indexed by the same
     * selection value.
     */
    final private static int characterStyles[] = {          0, 0, 0, 0, 0, 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0};

    final private int[] mPlayerSelection;
    private int mPassOption;
    private int mJackOption;
    private int mSFTMAltOption;
    private int mPlayTo;
    
    private SoundManager mSoundManager;

    final private StatsForLevel[] mStatsPerLevel;
    final private StatsForLevel_Legacy[] mStatsPerLevel_legacy;
    private int mPerfectCounter;
    private int mGenericCounter;	
    
	private HeartsGridView mHeartsView;
    private StatsForLevel mUserStats_session;

    final private StatsForCharacter[] mStatsPerCharacter_all;
    final private StatsAgainstCharacter[] mStatsAgainstCharacter;
    final private StatsForLevel_Legacy[] mStatsPerCharacter_legacy;
    final private StatsForCharacter[] mStatsPerCharacter_session;

    private Interpolator mInterp_in;

    Animation.AnimationListener animationListener_PopupGraphic;
    Animation.AnimationListener animationListener_PopupGraphic_Low;
    Animation.AnimationListener animationListener_PopupGraphic_EndHand;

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
    
    private final Handler mScrollTimerHandler = new Handler();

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
}
