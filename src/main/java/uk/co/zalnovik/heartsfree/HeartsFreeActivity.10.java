package uk.co.zalnovik.heartsfree;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.zalnovik.aifbase.AIFBase;

/**
 * Activity for the card game; all game, animation and UI events arrive through handleMessage.
 */
public class HeartsFreeActivity extends AIFBase {

    public boolean mActionBarAlwaysShown = false;

    /**
     * Older per-level win, draw and loss counters, read only to tell whether any legacy record is
     * non-zero.
     */
    public static class StatsForLevel_Legacy {
        public int mDraws;
        public int mLosses;
        public int mWins;

        StatsForLevel_Legacy() {
            this.mWins = 0;
            this.mDraws = 0;
            this.mLosses = 0;
        }
    }

    private final FaceManager mFaceManager;
    private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;

    private Typeface mAppFont;
    private Dialog mCurrentDialog;
    private Toast m_toast;
    private HeartsGridView mHeartsView;

    private int mAppState;
    private int mJackOption;

    private boolean mStatsOldFormat_DontAsk;

    private SoundManager mSoundManager;

    private boolean mShowEndOfHandPopups;
    private boolean mShowScoringCardPopups;
    private boolean mDontShowOpponentSuggestions;
    private boolean mWelcome1Done;

    private boolean mIsPaused;
    private int mMoveToAfterDismissLayout;
    private int mDialogScrollTo;

    // Reacts to game, animation and UI messages: popups, toasts, dialogs and advancing the game stage.
    @Override
    public boolean handleMessage(Message message) {
        // The base class handles every message first; this method returns true for every code,
        // known or not.
        super.handleMessage(message);
        HeartsGridView heartsGridView;
        int what = message.what;
        // Codes 5, 0 and 1 are handled the same way.
        if (what == 5 || what == 0 || what == 1) {
            heartsGridView = mHeartsView;
            if (heartsGridView != null) {
                heartsGridView.setViewAccessMode(0);
                mHeartsView.postAnimationRefreshBoardState(false);
                if (!mHeartsView.isDemo()) {
                    // Saves once every four moves, when the move index is a multiple of 4. Demo
                    // games are never saved.
                    if (mHeartsView.eng_getCurrentMoveInHistory() % 4 == 0) {
                        saveLocalVals();
                        saveMatch();
                    }

                    // Only one scoring-card popup is shown per move; broken hearts takes priority
                    // over the other two checks.
                    if (mShowScoringCardPopups) {
                        if (mHeartsView.getLastMoveBrokeHearts()) {
                            startPopupGraphicAnimation(0, -1, -1);
                        } else if (mHeartsView.getLastMoveWasQueenOfSpades()) {
                            startPopupGraphicAnimation(1, -1, -1);
                        } else if (mHeartsView.getLastMoveWasJackOfDiamonds()) {
                            startPopupGraphicAnimation(2, -1, -1);
                        }
                    }
                }

                mHeartsView.unlockBoard();
                if (!mHeartsView.isGameOver()) {
                    // Advances the stage right away unless the stage is 1, the move index is above
                    // 1 and this is not a demo. Only that case gets the end-of-hand popup or
                    // dialog 5.
                    if (mHeartsView.eng_getGameStage() != 1 || mHeartsView.eng_getCurrentMoveInHistory() <= 1 || mHeartsView.isDemo()) {
                        processNextGameStage();
                    } else if (mShowEndOfHandPopups) {
                        // Scores 0-3 are match totals, 4-7 the points of the round just played.
                        int[] scores = mHeartsView.eng_getScoreData();
                        // The starting values are above any reachable score, so the first compare
                        // always replaces them.
                        int bestAIMatchScore = 99999999;
                        int bestAIScoreBefore = 9999999;
                        int player = 1;
                        while (player < 4) {
                            int aiScore = scores[player];
                            if (bestAIMatchScore > aiScore) {
                                bestAIMatchScore = aiScore;
                            }
                            int aiRoundScore = scores[player + 4];
                            // The lowest earlier AI total is tracked apart from the lowest current
                            // one, so the two minimums can come from different AIs.
                            if (bestAIScoreBefore > aiScore - aiRoundScore) {
                                bestAIScoreBefore = aiScore - aiRoundScore;
                            }
                            player++;
                        }
                        int playerScoreNow = scores[0];
                        int playerScoreBefore = playerScoreNow - scores[4];
                        int pointsDistanceToBestAI = bestAIMatchScore - playerScoreNow;
                        int pointsDistanceToBestAIBefore = bestAIScoreBefore - playerScoreBefore;
                        // A positive value means the player lost ground on the lead AI. Example:
                        // AI now 35 and before 35, player now 40 and before 30. The distance goes
                        // from 5 to -5, so the change is 10.
                        int pointsGapChangeOnLeader = pointsDistanceToBestAIBefore - pointsDistanceToBestAI;
                        int lowestScoreNow = 999999;
                        int bestScoreBefore = 9999999;
                        for (int index = 0; index < 4; index++) {
                            int score = scores[index];
                            int scoreBefore = score - scores[index + 4];
                            if (scoreBefore < bestScoreBefore) {
                                bestScoreBefore = scoreBefore;
                            }
                            if (score < lowestScoreNow) {
                                lowestScoreNow = score;
                            }
                        }
                        // A tie for the lowest total still counts as winning, both now and before
                        // the round.
                        boolean playerWinningNow = scores[0] == lowestScoreNow;
                        boolean playerWinningBefore = playerScoreBefore == bestScoreBefore;
                        // Counts players tied for the lowest total before the round. The
                        // lead-change popups need exactly one.
                        int winnersBefore = 0;
                        for (int index = 0; index < 4; index++) {
                            if (scores[index] - scores[index + 4] == bestScoreBefore) {
                                winnersBefore++;
                            }
                        }
                        // With mJackOption above 0, a round is good only at -7 points or fewer.
                        // Otherwise it needs 1 or fewer.
                        int goodRoundLimit = mJackOption > 0 ? -7 : 1;
                        int bestRoundScore = 999999;
                        int bestAIRoundScore = 999999;
                        int roundWinners = 0;
                        for (int index = 0; index < 4; index++) {
                            int roundScore = scores[index + 4];
                            if (bestRoundScore > roundScore) {
                                bestRoundScore = roundScore;
                            }
                            // Index 0 is the player, so it is left out of the best AI round score.
                            if (index > 0 && bestAIRoundScore > roundScore) {
                                bestAIRoundScore = roundScore;
                            }
                        }
                        for (int index = 0; index < 4; index++) {
                            if (bestRoundScore == scores[index + 4]) {
                                roundWinners++;
                            }
                        }
                        int playerRoundScore = scores[4];
                        boolean userWonRoundAlone = bestRoundScore == playerRoundScore && roundWinners == 1;
                        // Positive when the player took fewer points this round than the best AI.
                        int userRoundScoreGapToBestAI = bestAIRoundScore - playerRoundScore;
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "---------------------------------------");
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerScoreNow: " + playerScoreNow);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerScoreBefore: " + playerScoreBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIMatchScore: " + bestAIMatchScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAI: " + pointsDistanceToBestAI);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAIBefore: " + pointsDistanceToBestAIBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsGapChangeOnLeader: " + pointsGapChangeOnLeader);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestScoreBefore: " + bestScoreBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerWinningBefore: " + playerWinningBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "winnersBefore: " + winnersBefore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "playerRoundScore: " + playerRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestRoundScore: " + bestRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIRoundScore: " + bestAIRoundScore);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "roundWinners: " + roundWinners);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "userWonRoundAlone: " + userWonRoundAlone);
                        logDebugOnly_i("AIFACTORYLOG_POPUPS", "userRoundScoreGapToBestAI: " + userRoundScoreGapToBestAI);
                        // Checks run in priority order and start exactly one popup. Moon shots
                        // come first, then a change of lead.
                        if (mHeartsView.getPlayerShootForTheMoonSuccess()) {
                            startPopupGraphicAnimation(-1, 51, -1);
                        } else if (mHeartsView.getCPUShootForTheMoonSuccess_Usual()) {
                            startPopupGraphicAnimation(-1, 60, -1);
                        } else if (mHeartsView.getCPUShootForTheMoonSuccess_Alt()) {
                            startPopupGraphicAnimation(-1, 61, -1);
                        } else if (!playerWinningBefore && playerWinningNow && winnersBefore == 1) {
                            startPopupGraphicAnimation(-1, 54, -1);
                        } else if (playerWinningBefore && !playerWinningNow && winnersBefore == 1) {
                            startPopupGraphicAnimation(-1, 55, -1);
                        } else if (mHeartsView.getPlayerHadPerfectRound()) {
                            startPopupGraphicAnimation(-1, 62, -1);
                        } else if (mHeartsView.getPlayerHadCleanRound()) {
                            startPopupGraphicAnimation(-1, 50, -1);
                        } else if (!userWonRoundAlone || playerRoundScore > goodRoundLimit) {
                            // A round of 15 or more points overrides the gap-change popups.
                            if (playerRoundScore >= 15) {
                                startPopupGraphicAnimation(-1, 53, -1);
                            } else {
                                // Each gap-change popup needs a swing of at least 5 points and the
                                // same leading state before and after. Anything else falls through
                                // to 63.
                                if (pointsGapChangeOnLeader <= -5 && playerWinningNow && playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 56, -1);
                                } else if (pointsGapChangeOnLeader <= -5 && !playerWinningNow && !playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 57, -1);
                                } else if (pointsGapChangeOnLeader >= 5 && playerWinningNow && playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 58, -1);
                                } else if (pointsGapChangeOnLeader >= 5 && !playerWinningNow && !playerWinningBefore) {
                                    startPopupGraphicAnimation(-1, 59, -1);
                                } else {
                                    startPopupGraphicAnimation(-1, 63, -1);
                                }
                            }
                        } else {
                            startPopupGraphicAnimation(-1, 52, -1);
                        }
                    } else {
                        showAppDialog(5);
                    }
                }
            }
        } else if (what == 2) {
            if (mHeartsView.lastMoveWasAHint()) {
                mHeartsView.resetAfterHint();
            }
        } else if (what == 9) {
            heartsGridView = mHeartsView;
            // Advances only while paused in state 7 with the game still running.
            if (heartsGridView != null && mIsPaused && mAppState == 7 && !heartsGridView.isGameOver()) {
                processNextGameStage();
            }
        } else if (what == 10998) {
            if (findViewById(R.id.AIF_LinearLayout) != null) {
                ((AIF_LinearLayout) findViewById(R.id.AIF_LinearLayout)).animationEndMessageReceived();
            }

            if (mAppState == 7) {
                SetupBannerAd((ViewGroup) findViewById(R.id.adcontainer), false);
            }

            mFaceManager.startAnimateFacesTimer();

            // Both state 7 and state 0 unlock the board and advance the stage.
            if (mAppState == 7 || mAppState == 0) {
                mHeartsView.unlockBoard();
                mHeartsView.refreshBoardState(false);
                processNextGameStage();
            }

            int appState = mAppState;
            if ((appState == 7 || appState == 3) && mActionBarAlwaysShown) {
                InvalidateActionBar();
                if (!mFullScreenAdShowing) {
                    ShowActionBar(false);
                }
            }

            if (mAppState == 3 && !mWelcome1Done) {
                showAppDialog(24);
                // Set right after showing, so dialog 24 appears only while this flag is still
                // false.
                mWelcome1Done = true;
            }

            // The legacy-stats dialog appears only if some old counter is non-zero and the user
            // has not opted out.
            if (mAppState == 9 && !mStatsOldFormat_DontAsk && legacyStatsExist()) {
                showAppDialog(25);
            }

            if (mAppState == 4) {
                startScrollingTimer();
            }

            if (mAppState == 3) {
                startScrollingTimer();

                if (mOpponentsToSuggest && !mDontShowOpponentSuggestions) {
                    // Cleared before the dialog opens, so the suggestions are offered once per
                    // time the flag is raised.
                    mOpponentsToSuggest = false;
                    showAppDialog(21);
                }
            }

            int currentState = mAppState;
            if (currentState == 0) {
                logScreenViewEvent("HEARTS_STATE_SPLASH");
            } else if (currentState == 1) {
                logScreenViewEvent("HEARTS_STATE_CROSSPROM");
            } else if (currentState == 7) {
                logScreenViewEvent("HEARTS_STATE_GAMEPLAY");
            } else if (currentState == 3) {
                logScreenViewEvent("HEARTS_STATE_NEWGAME_SETTINGS");
            } else if (currentState == 4) {
                logScreenViewEvent("HEARTS_STATE_SETTINGS");
            } else if (currentState == 5) {
                logScreenViewEvent("HEARTS_STATE_HELP");
            } else if (currentState == 6) {
                logScreenViewEvent("HEARTS_STATE_HELP2");
            } else if (currentState == 9) {
                logScreenViewEvent("HEARTS_STATE_STATS");
            }
        } else if (what == 996) {
            showAppDialog(14);
        } else if (what == 995) {
            showAppDialog(15);
        } else if (what == 105) {
            HeartsGridView aiView = mHeartsView;
            if (aiView != null) {
                aiView.playAIMove();
            }
        } else if (what == 997) {
            // Restores the saved scroll position, but only when the current dialog has a
            // ScrollView.
            if (mCurrentDialog != null) {
                ScrollView scrollView = (ScrollView) mCurrentDialog.findViewById(R.id.ScrollView);
                if (scrollView != null) {
                    scrollView.scrollTo(0, mDialogScrollTo);
                }
            }
        } else if (what == 107) {
            // Cancels the previous toast so quick repeated illegal moves replace it instead of
            // queueing.
            Toast toast = m_toast;
            if (toast != null) {
                toast.cancel();
                m_toast = null;
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            View inflate = layoutInflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView textView = (TextView) inflate.findViewById(R.id.text);
            int illegalMoveType = mHeartsView.mIllegalMoveType;
            if (illegalMoveType == 0) {
                textView.setText("Illegal Move\nYou must follow the suit that was led.");
            } else if (illegalMoveType == 1) {
                textView.setText("Illegal Move\nHearts have not yet been broken.");
            } else if (illegalMoveType == 2) {
                textView.setText("Illegal Move\nYou must lead with Two of Clubs.");
            } else {
                textView.setText("Illegal Move\nCan't play penalty card in first trick.");
            }
            textView.setTypeface(mAppFont, Typeface.BOLD);
            m_toast = new Toast(getApplicationContext());
            // Offset is one eighth of mScreenSize[1]. Example: 1920 gives 240 pixels.
            m_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mScreenSize[1] / 8);
            // 0 is Toast.LENGTH_SHORT.
            m_toast.setDuration(0);
            m_toast.setView(inflate);
            m_toast.show();
        } else if (what == 10999) {
            // Moves to the stage stored in mMoveToAfterDismissLayout.
            changeCurrentStage_Final(mMoveToAfterDismissLayout);
        } else if (what == 108) {
            showTapScreenToast(false);
        } else if (what == 109) {
            showTapScreenToast(true);
        } else if (what == 103) {
            heartsGridView = mHeartsView;
            if (heartsGridView != null && !heartsGridView.isDemo()) {
                mSoundManager.playSound(4);
            }
        } else if (what == 106) {
            HeartsGridView soundView = mHeartsView;
            if (soundView != null && !soundView.isDemo()) {
                // nextInt(3) returns 0, 1 or 2 with equal chance, mapped to sounds 1 to 3.
                int nextInt = mRandy.nextInt(3);
                if (nextInt == 0) {
                    mSoundManager.playSound(1);
                } else if (nextInt == 1) {
                    mSoundManager.playSound(2);
                } else {
                    mSoundManager.playSound(3);
                }
            }
        } else if (what == 101) {
            if (!mHeartsView.isDemo()) {
                // Dialogs 6 and 2 are closed before the end-of-match result is shown.
                dismissAppDialog(6);
                dismissAppDialog(2);
                if (!mShowEndOfHandPopups) {
                    showAppDialog(5);
                } else {
                    int targetScore = mHeartsView.getTargetScore();
                    // Integer division. A target of 100 gives 25 and 10; a target of 50 gives 12
                    // and 5.
                    int largeGap = targetScore / 4;
                    int smallGap = targetScore / 10;
                    int[] finalScores = mHeartsView.eng_getScoreData();
                    int bestAIScore = 99999999;
                    int player = 1;
                    int playersWithLowerScore = 0;
                    while (player < 4) {
                        int aiScore = finalScores[player];
                        if (bestAIScore > aiScore) {
                            bestAIScore = aiScore;
                        }
                        // Only AIs strictly below the player are counted, so tied AIs are not.
                        if (aiScore < finalScores[0]) {
                            playersWithLowerScore++;
                        }
                        player++;
                    }
                    int playerScore = finalScores[0];
                    int pointsDistanceToBestAI = bestAIScore - playerScore;
                    int playerScoreBefore = playerScore - finalScores[4];
                    int lowestScoreBefore = 9999999;
                    for (int index = 0; index < 4; index++) {
                        int scoreBefore = finalScores[index] - finalScores[index + 4];
                        if (scoreBefore < lowestScoreBefore) {
                            lowestScoreBefore = scoreBefore;
                        }
                    }
                    boolean userWinningBefore = playerScoreBefore == lowestScoreBefore;
                    int winnersBefore = 0;
                    for (int index = 0; index < 4; index++) {
                        if (finalScores[index] - finalScores[index + 4] == lowestScoreBefore) {
                            winnersBefore++;
                        }
                    }
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "---------------------------------------");
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "bestAIScore: " + bestAIScore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "pointsDistanceToBestAI: " + pointsDistanceToBestAI);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "playersWithLowerScore: " + playersWithLowerScore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "lowestScoreBefore: " + lowestScoreBefore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "userWinningBefore: " + userWinningBefore);
                    logDebugOnly_i("AIFACTORYLOG_POPUPS", "winnersBefore: " + winnersBefore);
                    int outcomePopup = 10;
                    int commentPopup;
                    if (mHeartsView.userWonVsAI()) {
                        // The order matters. Taking a sole lead in the last round wins first, then
                        // a margin of at least largeGap, then one of at most smallGap, otherwise
                        // 20.
                        commentPopup = !userWinningBefore && winnersBefore == 1 ? 21 : Math.abs(pointsDistanceToBestAI) >= largeGap ? 22 : Math.abs(pointsDistanceToBestAI) <= smallGap ? 23 : 20;
                    } else if (!mHeartsView.userDrawVsAI()) {
                        // Any count other than 1 or 2, including 0, maps to 13.
                        outcomePopup = playersWithLowerScore == 1 ? 11 : playersWithLowerScore == 2 ? 12 : 13;
                        // A loss checks whether the player held the sole lead before the last
                        // round, then the same margin bands as a win.
                        commentPopup = userWinningBefore && winnersBefore == 1 ? 41 : Math.abs(pointsDistanceToBestAI) >= largeGap ? 42 : Math.abs(pointsDistanceToBestAI) <= smallGap ? 43 : 40;
                    } else {
                        outcomePopup = 14;
                        commentPopup = 30;
                    }
                    startPopupGraphicAnimation(-1, outcomePopup, commentPopup);
                }
            } else {
                // A demo restarts with a new game. The cast keeps only the low 32 bits of the
                // elapsed time as the seed.
                mHeartsView.setUpNewGame((int) SystemClock.elapsedRealtime());
                mHeartsView.refreshBoardState(false);
                processNextGameStage();
            }
        }
        return true;
    }

    public boolean legacyStatsExist() {
        // Reads exactly 15 entries, so the array must hold at least 15 non-null elements.
        for (int i = 0; i < 15; i++) {
            StatsForLevel_Legacy statsForLevel_Legacy = mStatsPerLevel_legacy[i];
            // Returns on the first level with any non-zero counter.
            if (statsForLevel_Legacy.mWins > 0 || statsForLevel_Legacy.mDraws > 0 || statsForLevel_Legacy.mLosses > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadLocalStatsFile() {
        restoreEverything(true);
    }

}
