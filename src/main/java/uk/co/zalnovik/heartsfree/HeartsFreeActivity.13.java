package uk.co.zalnovik.heartsfree;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase
{
    /**
     * A character's index in this array is its id throughout the class, in mPlayerSelection, the
     * stats arrays and the picker row ids.
     */
    private static final int[] characterNames = {
            R.string.name1, R.string.name2, R.string.name3, R.string.name4, R.string.name5,
            R.string.name6, R.string.name7, R.string.name8, R.string.name9, R.string.name10,
            R.string.name11, R.string.name12, R.string.name13, R.string.name14, R.string.name15,
            R.string.name16, R.string.name17, R.string.name18, };

    /**
     * Running totals for one character, kept per character index.
     */
    public static class StatsForCharacter
    {
        public int mWins;
        public int mDraws;
        public int mLosses;
        public long mPointsShareWeighted;
        public int mMoons;
        public int mQoS;
        public int mJoD;
        public int mHands;
        public int mHands_JoD;
        public int[] mPositions;	// number of times in 1st, 2nd, 3rd & 4th position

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
    /**
     * Older totals with only wins, draws and losses; they are added to the current totals when
     * shown.
     */
    public static class StatsForLevel_Legacy
    {
        public int mWins;
        public int mDraws;
        public int mLosses;

        StatsForLevel_Legacy()
        {
            mWins = 0;
            mDraws = 0;
            mLosses = 0;
        }
    }

    private HeartsGridView mHeartsView;
    /**
     * Character index chosen for each seat. Seat 0 is the player's own seat, and game-over states
     * 2 to 5 map to seats 0 to 3.
     */
    private final int[] mPlayerSelection;
    private int mPlayerChoice;
    public boolean mActionBarAlwaysShown;
    private Typeface mAppFont;
    private boolean mIsPaused;
    private int mAppState;

    private final StatsForCharacter[] mStatsPerCharacter_all;
    private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;

    private long mMatchTime_CountFrom;
    private long mRoundTime_CountFrom;

    private boolean mShowFaces;
    private boolean mWelcome2Done;
    private boolean mWelcome3Done;
    private final View.OnClickListener mClickListener;
    private Dialog mCurrentDialog;
    private int mDialogScrollTo;

    @Override
    protected void onResume()
    {
        // Both timers restart at resume, so elapsed time is counted from this moment.
        mMatchTime_CountFrom = System.currentTimeMillis();
        mRoundTime_CountFrom = System.currentTimeMillis();

        if (mAppState == 0) {
            // in app state 0, dismiss all dialogs

            dismissAppDialog(0);
            dismissAppDialog(1);
            dismissAppDialog(2);
            dismissAppDialog(4);
            dismissAppDialog(6);
            dismissAppDialog(7);
            dismissAppDialog(5);
            dismissAppDialog(12);
            dismissAppDialog(13);
            dismissAppDialog(14);
            dismissAppDialog(15);
            dismissAppDialog(16);
            dismissAppDialog(19);
            dismissAppDialog(20);
            dismissAppDialog(17);
        }

        if (mHeartsView != null) {
            // A paused game restarts only in state 7 on a human turn; AI turns and finished games
            // are not restarted here. The flag is cleared before the call, which may read it.
            if ((mIsPaused) && (mAppState == 7) && (!mHeartsView.isAIMove()) && (!mHeartsView.isGameOver())) {
                mIsPaused = false;
                processNextGameStage();
            }
        }
        // Cleared in every case, including when nothing was restarted.
        mIsPaused = false;

        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void prepareDialog(int id, Dialog dialog)
    {
        super.prepareDialog(id, dialog);
        TextView Text1;
        Button btn_tmp;

        switch (id)
        {
            case 0:
            {
                int mosg = mHeartsView.getGameOverState();

                switch (mosg)
                {
                    case 1 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.game_over);
                        dismissAppDialog(0);
                        break;
                    }
                    case 0 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.game_over);
                        dismissAppDialog(0);
                        break;
                    }

                    case 2 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.you_win);
                        break;
                    }
                    case 6 :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        Text1.setText(R.string.draw);
                        break;
                    }
                    default :
                    {
                        Text1 = (TextView)dialog.findViewById(R.id.Text1);
                        // Game-over states 3 to 5 name the winner by seat, so state 3 reads
                        // mPlayerSelection[1] and state 5 reads mPlayerSelection[3]; state 2 is
                        // handled above as the player's own win.
                        Text1.setText(String.format("%s wins!", getString(characterNames[mPlayerSelection[mosg-2]])));
                        break;
                    }
                }
                TableLayout table = (TableLayout) dialog.findViewById(R.id.TableView);
                TableLayout table2 = (TableLayout) dialog.findViewById(R.id.TableView2);
                TextView statsText_Games = (TextView) dialog.findViewById(R.id.Text_Games);
                TextView statsText_Hands = (TextView) dialog.findViewById(R.id.Text_Hands);
                boolean LargeTableFlag = false;
                // The large table variant is detected by the presence of a tag view in the
                // inflated layout.
                if (dialog.findViewById(R.id.tag_large) != null) LargeTableFlag = true;
                addCurrentPlayerStatsToDialogTable(table, table2, statsText_Games, statsText_Hands, LargeTableFlag);

                break;
            }

            case 6 :
            {
                if (mHeartsView == null) break;

                btn_tmp = dialog.findViewById(R.id.ResignButton);
                // Resigning is offered only once at least one round has been played, and the
                // message text changes to match.
                btn_tmp.setVisibility((mHeartsView.getRoundsPlayed() > 0) ? View.VISIBLE : View.GONE);
                TextView tt;
                tt = dialog.findViewById(R.id.Text);
                tt.setText(mHeartsView.getRoundsPlayed() > 0 ? R.string.leaving_game : R.string.leaving_game_short);

                break;
            }

            case 4 :
            {
                // Kept in a field so the dialog can be reached outside this method.
                mCurrentDialog = dialog;

                LinearLayout playerList;
                LinearLayout btnC_tmp;
                ImageView btnC_img;
                LinearLayout btnC_imgtext;
                TextView btnC_text;
                ImageView btnC_bar;
                TextView btnC_stats;

                playerList = mCurrentDialog.findViewById(R.id.ScrollViewLayout);
                // prepareDialog runs again each time the dialog is shown, so old rows are removed
                // first to avoid listing every character twice.
                playerList.removeAllViews();
                // Rows are 70 dp high, doubled when the dialog uses its extra-large layout; the
                // name, bar and stats heights below are 40%, 30% and 30% of it, adding up to the
                // full row.
                int line_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
                if (mCurrentDialog.findViewById(R.id.xlarge_layout_tag) != null)
                    line_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70*2, getResources().getDisplayMetrics());
                int scrollToCounter = 0;
                int count = 0;
                // The bound of 18 must match characterNames and the per-character face, difficulty
                // and stats arrays read in this loop, since all are indexed by i.
                for (int i=0; i<18; i++) {
                    // dim characters already taken by another seat
                    boolean dimmed = false;
                    // Seat 0 is never checked, so only characters held by seats 1 to 3 count. The
                    // seat currently being chosen for is not dimmed; its row becomes the scroll
                    // target instead.
                    for (int j=1; j<4; j++) {
                        if (mPlayerSelection[j] == i) {
                            if (mPlayerChoice == j)
                                scrollToCounter = count;
                            else {
                                dimmed = true;
                                break;
                            }
                        }
                    }
                    btnC_tmp = new LinearLayout(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height);
                    btnC_tmp.setLayoutParams(lp);
                    btnC_tmp.setOrientation(LinearLayout.HORIZONTAL);
                    // The row id encodes the character index, so id 9005 stands for character 5;
                    // the click listener gets the view, not i.
                    btnC_tmp.setId(9000+i);
                    btnC_tmp.setBackgroundResource(R.drawable.player_info_line);
                    btnC_tmp.setClickable(true);
                    btnC_tmp.setOnClickListener(mClickListener);
                    btnC_img = new ImageView(this);
                    lp = new LinearLayout.LayoutParams(line_height, line_height);
                    btnC_img.setLayoutParams(lp);
                    btnC_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnC_img.setAdjustViewBounds(true);
                    if (!mShowFaces)
                        btnC_img.setImageResource(R.drawable.face_00);
                    else
                        btnC_img.setImageResource(characterFaces_dialog[i]);
                    // 102 is 40% of the full alpha of 255.
                    if (dimmed) btnC_img.setImageAlpha(102);
                    btnC_tmp.addView(btnC_img);
                    btnC_imgtext = new LinearLayout(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    btnC_imgtext.setLayoutParams(lp);
                    btnC_imgtext.setOrientation(LinearLayout.VERTICAL);
                    btnC_text = new TextView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*40/100);
                    btnC_text.setGravity(Gravity.CENTER);
                    btnC_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height*30/100.0f);
                    if (dimmed) btnC_text.setTextColor(Color.GRAY); else btnC_text.setTextColor(Color.WHITE);
                    btnC_text.setLayoutParams(lp);
                    btnC_text.setText(getString(characterNames[i]));
                    btnC_text.setTypeface(mAppFont, Typeface.BOLD);
                    btnC_imgtext.addView(btnC_text);
                    btnC_bar = new ImageView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*30/100);
                    btnC_bar.setLayoutParams(lp);
                    btnC_bar.setScaleType(ImageView.ScaleType.FIT_XY);
                    btnC_bar.setAdjustViewBounds(true);
                    btnC_bar.setImageResource(characterDisplayedDifficulties[i]);
                    btnC_imgtext.addView(btnC_bar);
                    btnC_stats = new TextView(this);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height*30/100);
                    btnC_stats.setGravity(Gravity.CENTER);
                    btnC_stats.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height*18/100.0f);
                    if (dimmed) btnC_stats.setTextColor(Color.GRAY); else btnC_stats.setTextColor(Color.WHITE);
                    btnC_stats.setLayoutParams(lp);
                    // Displayed totals add the legacy counts to the current ones, so both arrays
                    // need an entry for every character index.
                    int stats_wins = mStatsPerCharacter_all[i].mWins + mStatsPerCharacter_legacy[i].mWins;
                    int stats_losses = mStatsPerCharacter_all[i].mLosses + mStatsPerCharacter_legacy[i].mLosses;
                    btnC_stats.setText(String.format("Wins: %s Losses: %s", String.valueOf(stats_wins), String.valueOf(stats_losses)));
                    btnC_stats.setTypeface(mAppFont, Typeface.BOLD);
                    btnC_imgtext.addView(btnC_stats);
                    btnC_tmp.addView(btnC_imgtext);
                    playerList.addView(btnC_tmp);
                    count++;
                }
                // Scroll offset that puts the row of the seat being chosen two rows below the top;
                // with row 5 and a 140 px line height this gives 3 * 140 = 420. It is negative
                // when that row is 0 or 1.
                mDialogScrollTo = (scrollToCounter-2)*line_height;
                // The offset is stored in a field and left to the handler of message 997, posted
                // 10 ms later, after the rows added above have been queued for layout.
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(997), 10);
                break;
            }

            case 21 :
            {
                ImageView p2_face_old;
                ImageView p3_face_old;
                ImageView p4_face_old;
                ImageView p2_face_new;
                ImageView p3_face_new;
                ImageView p4_face_new;
                LinearLayout p2_face_container;
                LinearLayout p3_face_container;
                LinearLayout p4_face_container;

                // Saturation 0 gives a greyscale filter, shared by all three old faces.
                ColorMatrix colorMatrix_B_W = new ColorMatrix();						// Convert old faces to B&W
                colorMatrix_B_W.setSaturation(0);
                ColorMatrixColorFilter colorFilter_B_W = new ColorMatrixColorFilter(colorMatrix_B_W);

                // -1 means no change is suggested for that seat; entries 0 to 2 stand for seats 1
                // to 3, hence mPlayerSelection[1] here.
                if (progress_mSuggestedOpponentChanges[0] != -1) {
                    p2_face_old = (ImageView)dialog.findViewById(R.id.p2_face_old);
                    p2_face_container = (LinearLayout)dialog.findViewById(R.id.p2_face_container);
                    p2_face_old.setVisibility(View.VISIBLE);
                    p2_face_container.setVisibility(View.VISIBLE);
                    p2_face_old.setImageResource(characterFaces[mPlayerSelection[1]]);
                    p2_face_old.setColorFilter(colorFilter_B_W);
                    p2_face_new = (ImageView)dialog.findViewById(R.id.p2_face_new);
                    p2_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[0]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name2);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[0]]);
                }
                else {
                    p2_face_old = (ImageView)dialog.findViewById(R.id.p2_face_old);
                    p2_face_container = (LinearLayout)dialog.findViewById(R.id.p2_face_container);
                    p2_face_old.setVisibility(View.GONE);
                    // The face and its container are both hidden so the seat takes up no space.
                    p2_face_container.setVisibility(View.GONE);
                }

                if (progress_mSuggestedOpponentChanges[1] != -1) {
                    p3_face_old = (ImageView)dialog.findViewById(R.id.p3_face_old);
                    p3_face_container = (LinearLayout)dialog.findViewById(R.id.p3_face_container);
                    p3_face_old.setVisibility(View.VISIBLE);
                    p3_face_container.setVisibility(View.VISIBLE);
                    p3_face_old.setImageResource(characterFaces[mPlayerSelection[2]]);
                    p3_face_old.setColorFilter(colorFilter_B_W);
                    p3_face_new = (ImageView)dialog.findViewById(R.id.p3_face_new);
                    p3_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[1]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name3);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[1]]);
                }
                else {
                    p3_face_old = (ImageView)dialog.findViewById(R.id.p3_face_old);
                    p3_face_container = (LinearLayout)dialog.findViewById(R.id.p3_face_container);
                    p3_face_old.setVisibility(View.GONE);
                    p3_face_container.setVisibility(View.GONE);
                }

                if (progress_mSuggestedOpponentChanges[2] != -1) {
                    p4_face_old = (ImageView)dialog.findViewById(R.id.p4_face_old);
                    p4_face_container = (LinearLayout)dialog.findViewById(R.id.p4_face_container);
                    p4_face_old.setVisibility(View.VISIBLE);
                    p4_face_container.setVisibility(View.VISIBLE);
                    p4_face_old.setImageResource(characterFaces[mPlayerSelection[3]]);
                    p4_face_old.setColorFilter(colorFilter_B_W);
                    p4_face_new = (ImageView)dialog.findViewById(R.id.p4_face_new);
                    p4_face_new.setImageResource(characterFaces[progress_mSuggestedOpponentChanges[2]]);
                    Text1 = (TextView)dialog.findViewById(R.id.Name4);
                    Text1.setText(characterNames[progress_mSuggestedOpponentChanges[2]]);
                }
                else {
                    p4_face_old = (ImageView)dialog.findViewById(R.id.p4_face_old);
                    p4_face_container = (LinearLayout)dialog.findViewById(R.id.p4_face_container);
                    p4_face_old.setVisibility(View.GONE);
                    p4_face_container.setVisibility(View.GONE);
                }
                TextView tt;
                // The accept label depends on the app state: state 7 shows ok_play, any other
                // state shows change_players.
                if (mAppState == 7) {
                    tt = (TextView)dialog.findViewById(R.id.Accept);
                    tt.setText(R.string.ok_play);
                }
                else {
                    tt = (TextView)dialog.findViewById(R.id.Accept);
                    tt.setText(R.string.change_players);
                }

                break;
            }

            default: break;
        }
    }

    protected void processNextGameStage()
    {
        // Nothing advances without a view or while the board is inactive.
        if (mHeartsView == null || mHeartsView.isBoardInactive()) return;

        if (mAppState == 7) {
            InvalidateActionBar();
            // show action bar if it needs showing
            if (mActionBarAlwaysShown && mFullScreenAdShowing == false) {
                ShowActionBar(false);
            }
        }

        // Game over is checked before any move, so no move is started once the game has ended.
        if (mHeartsView.isGameOver()) {
            showAppDialog(0);
            return;
        }

        // A demo game does not advance while the activity is stopped.
        if (!(mIsStopped && mHeartsView.isDemo())) {
            if (mHeartsView.isAIMove()) {
                mHeartsView.findAIMove(false);
            }
            else if (mHeartsView.isSFTMChoice()) {
                showAppDialog(18);
            }
            else if (!mWelcome2Done) {
                if (mHeartsView.eng_getGameStage() == 4) {
                    if (mHeartsView.isHumanMove()) {
                        showAppDialog(9);
                        mWelcome2Done = true;
                    }
                }
            }
            else if (!mWelcome3Done) {
                if (mHeartsView.eng_getGameStage() == 5) {
                    if (mHeartsView.isHumanMove()) {
                        showAppDialog(10);
                        mWelcome3Done = true;
                    }
                }
            }
        }
    }
}
