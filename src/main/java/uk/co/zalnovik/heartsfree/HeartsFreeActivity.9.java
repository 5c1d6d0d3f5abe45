package uk.co.zalnovik.heartsfree;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import java.util.Arrays;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.fireballUI.HelperAPIs;

public class HeartsFreeActivity extends AIFBase
{
    private int mAppState;
    private HeartsGridView mHeartsView;
    private Toast m_toast;

    //Keyboard input selection extra dispatch
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (mAppState == 7) { //gameplay
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9)
                mHeartsView.requestFocus();
            if (event.getUnicodeChar() >= '0' && event.getUnicodeChar()<= '9' )
                mHeartsView.requestFocus();
        }

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Acts on every action except ACTION_UP, so key repeats can trigger it again. Both
            // down and up are consumed, so the system back handling never runs for this activity.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                //ignore back while the layout is not fully on screen
                if (findViewById(R.id.AIF_LinearLayout) != null)
                {
                    AIF_LinearLayout layout_container = (AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout);
                    if (layout_container.getLayoutState() != 1)
                        return true;
                }

                // Leaving is blocked only while an interstitial is both ready and showing; either
                // condition false lets back proceed.
                if (!isInterstitialReadyToShow() || !mFullScreenAdShowing) {
                    if (testLeaveGame(-1))
                    {
                        logScreenInteractEvent(getAppStateAsString(), "KEYCODE_BACK");
                        changeCurrentStage_Request(-1,true);
                    }
                }
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // The volume keys are consumed even when there is no sound manager, so the system
            // volume never changes here.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                if (mSoundManager != null) {
                    mSoundManager.increaseVolume();
                }
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                if (mSoundManager != null) {
                    mSoundManager.decreaseVolume();
                }
            }
            return true;
        }
        else
            return super.dispatchKeyEvent(event);
    }

    //the touch dispatcher (called before activity/views)
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev)
    {
        switch (mAppState)
        {
            case 0: //splash
            {
                //only while the layout is on screen: if nothing else handles the touch,
                //forward it to the play button
                if (findViewById(R.id.AIF_LinearLayout) == null ||
                        ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() == 1)
                {
                    // Views get the touch first; only an unhandled DOWN or UP is replayed on the
                    // play button, so a tap anywhere acts as a press. The touch is consumed either
                    // way.
                    if (!super.dispatchTouchEvent(ev) && findViewById(R.id.ButtonPlay) != null)
                    {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN ||
                                ev.getAction() == MotionEvent.ACTION_UP)
                            findViewById(R.id.ButtonPlay).dispatchTouchEvent(ev);
                    }
                    return true;
                }
                //else fall into the pass on to views at bottom
            }
            // Reached only while the layout is not in state 1, so the touch goes to the normal
            // view dispatch below.
            break;

            case 3: //new game settings
            case 4: //settings
            {
                //abort any scrolling while the layout is on screen
                if (findViewById(R.id.AIF_LinearLayout) == null ||
                        ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).getLayoutState() == 1) {
                    stopScrollingTimer();
                }
            }
            break;

            case 7: //gameplay
            {
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    //cancel any toast that may be showing
                    if (m_toast != null)
                    {
                        m_toast.cancel();
                        // Cleared so the next ACTION_DOWN does not cancel the same toast again.
                        m_toast = null;
                    }
                }
                return super.dispatchTouchEvent(ev);
            }

            default:
            {
                return super.dispatchTouchEvent(ev);
            }
        }

        //throw unhandled touches to the views
        return super.dispatchTouchEvent(ev);
    }

    public boolean edgeToEdgeEnabled()
    {
        if (HelperAPIs.getAndroidVersion() >= 30)
            return true;
        else
            return false;
    }

    public String getAppStateAsString()
    {
        switch (mAppState)
        {
            case 0: return "HEARTS_STATE_SPLASH";
            case 1: return "HEARTS_STATE_CROSSPROM";
            case 5: return "HEARTS_STATE_HELP";
            case 6: return "HEARTS_STATE_HELP2";
            case 7: return "HEARTS_STATE_GAMEPLAY";
            case 4: return "HEARTS_STATE_SETTINGS";
            case 3: return "HEARTS_STATE_NEWGAME_SETTINGS";
            case 9: return "HEARTS_STATE_STATS";
        }
        // States not listed, such as 2 and 8, give the literal text "null", never a null
        // reference.
        return "null";
    }

    int getDialogTheme(){
        if (this.getUsingNonFloatingDialogs())
        {
            return R.style.PlaqueTheme_NonFloat;
        }
        else
        {
            return R.style.PlaqueTheme;
        }

    }

    //Statistics helper functions, to return as a bundle for the log events
    public int getMatchPointsMargin()
    {
        //return the difference between the first player's match score and the lowest of the other three
        if (mHeartsView != null)
        {
            int scoretable[] = mHeartsView.eng_getScoreTableData();

            // Index 8 is the first player's match score and 9 to 11 are the others'. Example: 40
            // against min(55,30,70)=30 gives 10.
            int best_setscore = scoretable[8];
            int worst_setscore = scoretable[9]<scoretable[10]?scoretable[9]:scoretable[10];
            worst_setscore = scoretable[11]<worst_setscore?scoretable[11]:worst_setscore;

            return (best_setscore - worst_setscore);
        }
        return 0;
    }

    public int getRoundPointsMargin()
    {
        //return the difference between the first player's round score and the lowest of the other three
        if (mHeartsView != null)
        {
            int scoretable[] = mHeartsView.eng_getScoreTableData();

            // Indices 4 to 7 hold the round scores, in the same player order as 8 to 11.
            int best_roundscore = scoretable[4];
            int worst_roundscore = scoretable[5] < scoretable[6] ? scoretable[5] : scoretable[6];
            worst_roundscore = scoretable[7] < worst_roundscore ? scoretable[7] : worst_roundscore;

            return (best_roundscore - worst_roundscore);
        }
        return 0;
    }

    @Override public View.OnClickListener getOnClickListener()
    {
        return mClickListener;
    }

    public String getPlayersTrackingString()
    {
        // Slot 0 is left out; slots 1 to 3 must each be 0 to 17 to index characterNames.
        int CPU_index[] = new int[]{mPlayerSelection[1], mPlayerSelection[2], mPlayerSelection[3]};

        //sorted to make it easy to determine a combination of CPUs but not their position because that info adds nothing
        Arrays.sort(CPU_index);

        //return a string with the names of the three opponents
        return this.getString(characterNames[CPU_index[0]]).toLowerCase() + "_" +
               this.getString(characterNames[CPU_index[1]]).toLowerCase() + "_" +
               this.getString(characterNames[CPU_index[2]]).toLowerCase();
    }

    @Override
    protected String getRateMeText()
    {
        return this.getString(R.string.rate_body);
    }

    public float getWeightForOrdering(int[] input, boolean next)
    {
        float offset = 0.0f;

        //weight by the first three entries; an all-zero array goes last
        if (input[0]+input[1]+input[2]+input[3]>0)
            offset = input[0]*1000000+input[1]*1000+input[2];
        else
            offset = -9999999f;

        if (next) //increase a little if true
            offset += 0.1f;

        return offset;
    }

    /**
     * Indexed by the values in mPlayerSelection; the order fixes which name each index shows.
     */
    private static final int characterNames[] =
            {R.string.name1,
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
                    R.string.name18};

    private final View.OnClickListener mClickListener;

    private SoundManager mSoundManager;

    private final int[] mPlayerSelection;
}
