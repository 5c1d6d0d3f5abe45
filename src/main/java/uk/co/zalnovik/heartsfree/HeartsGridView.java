/*
 * Drives a four-seat Hearts table. A native engine behind the eng_ methods holds the game state
 * and move rules, while this view keeps only selections, animation phase and layout, and draws the
 * hand, the trick and off-screen player spots on grid squares from its base class. Touches go
 * through selectCard to the press and release handlers, which play legal cards, toggle pass
 * choices or post an illegal-move message. AI and hint searches run on a worker thread and report
 * through the activity handler, after which playAIMove animates the result. Saves hold the
 * settings plus the move history, and a restore replays those moves.
 */
package uk.co.zalnovik.heartsfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zalnovik.fireballUI.GridBaseView3;
import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * Grid squares are used by id: 0 to 12 hold the human hand sorted by getOrderedHand, 100 to 103
 * hold the trick cards for seats 0 to 3, and 200 to 203 are off-screen spots that cards fly from
 * or to for each seat. Square 102 is also borrowed briefly to load the shadow bitmap.
 */
public class HeartsGridView extends GridBaseView3 {
	
	/**
	 * Move type codes, read from and written to element 0 of every five-element move array
	 * exchanged with the engine. The remaining elements hold card codes and, for a pass, the
	 * passing seat in element 4.
	 */
	public static final int EMoveInvalid				= 0;
	public static final int EMoveShuffleAndDealHand		= 1;
	public static final int EMoveChoosePassCards		= 2;
	public static final int EMoveTakePassedCards		= 3;
	public static final int EMovePlayCard				= 4;
	public static final int EMoveResolveTrickScore		= 5;
	public static final int EMoveResolveHandScore		= 6;
	public static final int EMoveResolveHandScore_alt	= 7;

	/**
	 * Stage codes as returned by eng_getGameStage. Some checks compare them by order:
	 * updateUndoAndMenuButtons hides the speed button for any stage below EStagePlayCard, and
	 * refreshBoardState lays out the hand only from EStageChoosePassCards on.
	 */
	public static final int EStageNone					= 0;
	public static final int EStageShuffleAndDealHand	= 1;
	public static final int EStageChoosePassCards		= 2;
	public static final int EStageTakePassedCards		= 3;
	public static final int EStagePlayCard				= 4;
	public static final int EStageResolveTrickScore		= 5;
	public static final int EStageResolveHandScore		= 6;
	public static final int EStageResolveHandScore_sftm	= 7;
	public static final int EStageGameOver				= 8;
	
	/**
	 * Pass directions from eng_getPassMode. Left maps to off-screen square 201 when sending and to
	 * 203 when receiving, right is the reverse, and any other mode uses 202.
	 */
	public static final int EPassToLeft					= 0;
	public static final int EPassToRight				= 1;
	public static final int EPassToOpposite				= 2;
	public static final int EPassNone					= 3;
	
	/**
	 * Results of eng_testGameState. Anything other than EGameContinues counts as game over in
	 * isGameOver, and getWinner turns the four win codes into seats 0 to 3.
	 */
	public static final int EGameContinues				= 0;
	public static final int EGameInvalid				= 1;
	public static final int EGamePlayer0Win				= 2;
	public static final int EGamePlayer1Win				= 3;
	public static final int EGamePlayer2Win				= 4;
	public static final int EGamePlayer3Win				= 5;
	public static final int EGameDraw					= 6;

	/**
	 * A card is encoded as suit * 16 + face, so the queen of spades is 3 * 16 + 12 = 60 and the
	 * two of clubs is 2 * 16 + 2 = 34. Zero and negative values mark an empty slot, and card / 16
	 * recovers the suit.
	 */
	public static final int K_NoCard					= 0;

	//suits
	public static final int K_Hearts					= 0;
	public static final int K_Diamonds					= 1;
	public static final int K_Clubs						= 2;
	public static final int K_Spades					= 3;

	public static final int K_NoTrumps					= 4;

	//faces
	public static final int K_One						= 1;
	public static final int K_Two						= 2;
	public static final int K_Three						= 3;
	public static final int K_Four						= 4;
	public static final int K_Five						= 5;
	public static final int K_Six						= 6;
	public static final int K_Seven						= 7;
	public static final int K_Eight						= 8;
	public static final int K_Nine						= 9;
	public static final int K_Ten						= 10;
	public static final int K_Jack						= 11;
	public static final int K_Queen						= 12;
	public static final int K_King						= 13;
	public static final int K_Ace						= 14;
	public static final int K_Joker						= 15;
	
	/**
	 * Codes sent to the activity handler. cleanUpGridBaseView removes each of them, along with
	 * codes 0 to 3, so no stale message arrives after teardown.
	 */
	public static final int MESSAGE_HEARTS_GAME_OVER			= 101;
	public static final int MESSAGE_HEARTS_MATCH_OVER			= 102;
	public static final int MESSAGE_HEARTS_PIECE_SFX			= 103;
	public static final int MESSAGE_HEARTS_READY_FOR_ACTION		= 104;
	public static final int MESSAGE_HEARTS_AI_MOVE_FOUND		= 105;
	public static final int MESSAGE_HEARTS_SWISH_SFX			= 106;
	public static final int MESSAGE_HEARTS_ILLEGAL_MOVE			= 107;
	public static final int MESSAGE_HEARTS_TAP_TO_PLAY			= 108;
	public static final int MESSAGE_HEARTS_TAP_TO_CLEAR			= 109;

	public static final int MAX_BOARD_SQUARES				= 64;

	/**
	 * Kinds of animation recorded in m_animateMoveType. Only STANDARD and HINT are assigned in
	 * this class, and postAnimationRefreshBoardState skips its refresh for PART_JUMP_UI.
	 */
	private static final int ANIMATION_TYPE_STANDARD		= 0;
	private static final int ANIMATION_TYPE_PART_JUMP_AI	= 1;
	private static final int ANIMATION_TYPE_PART_JUMP_UI	= 2;
	private static final int ANIMATION_TYPE_HINT			= 3;
	private static final int ANIMATION_TYPE_PART_JUMP_HINT	= 4;

	/**
	 * Written as the first byte of every save. RestoreSavedGame refuses any file whose first byte
	 * is larger than this.
	 */
	public static final byte SAVE_VERSION_NUMBER_GAME	= 2;

	/**
	 * Card back drawables indexed by m_pieceType, shown while passed cards travel face down.
	 */
	public static final int[] cardBacks = {
		R.drawable.card_back_01_large,
		R.drawable.card_back_02_large,
		R.drawable.card_back_03_large,
		R.drawable.card_back_04_large,
	};
	
	/**
	 * Card face backgrounds indexed by m_pieceType. Each visible card is drawn as this background
	 * plus a face image from cards drawn as its extra layer.
	 */
	public static final int[] cardBackdrops = {
		R.drawable.bg_01_large,
		R.drawable.bg_02_large,
		R.drawable.bg_03_large,
		R.drawable.bg_04_large,
	};
	
	/**
	 * Face images for style 1, indexed directly by card code suit * 16 + face. The ace sits at
	 * face 14 and is repeated at face 1, and unused codes hold -1. For example, code 34 gives the
	 * two of clubs and code 60 the queen of spades.
	 */
	public static final int[] cardImages_1 = {
		-1,								// null card
		R.drawable.ha_01_large,			// ace of hearts
		R.drawable.h2_01_large,			// 2 of hearts
		R.drawable.h3_01_large,			// 3 of hearts
		R.drawable.h4_01_large,			// 4 of hearts
		R.drawable.h5_01_large,			// 5 of hearts
		R.drawable.h6_01_large,			// 6 of hearts
		R.drawable.h7_01_large,			// 7 of hearts
		R.drawable.h8_01_large,			// 8 of hearts
		R.drawable.h9_01_large,			// 9 of hearts
		R.drawable.h10_01_large,		// 10 of hearts
		R.drawable.hj_01_large,			// jack of hearts
		R.drawable.hq_01_large,			// queen of hearts
		R.drawable.hk_01_large,			// king of hearts
		R.drawable.ha_01_large,			// ace of hearts
		-1,								// null card
		-1,								// null card
		R.drawable.da_01_large,			// ace of diamonds
		R.drawable.d2_01_large,			// 2 of diamonds
		R.drawable.d3_01_large,			// 3 of diamonds
		R.drawable.d4_01_large,			// 4 of diamonds
		R.drawable.d5_01_large,			// 5 of diamonds
		R.drawable.d6_01_large,			// 6 of diamonds
		R.drawable.d7_01_large,			// 7 of diamonds
		R.drawable.d8_01_large,			// 8 of diamonds
		R.drawable.d9_01_large,			// 9 of diamonds
		R.drawable.d10_01_large,		// 10 of diamonds
		R.drawable.dj_01_large,			// jack of diamonds
		R.drawable.dq_01_large,			// queen of diamonds
		R.drawable.dk_01_large,			// king of diamonds
		R.drawable.da_01_large,			// ace of diamonds
		-1,								// null card
		-1,								// null card
		R.drawable.ca_01_large,			// ace of clubs
		R.drawable.c2_01_large,			// 2 of clubs
		R.drawable.c3_01_large,			// 3 of clubs
		R.drawable.c4_01_large,			// 4 of clubs
		R.drawable.c5_01_large,			// 5 of clubs
		R.drawable.c6_01_large,			// 6 of clubs
		R.drawable.c7_01_large,			// 7 of clubs
		R.drawable.c8_01_large,			// 8 of clubs
		R.drawable.c9_01_large,			// 9 of clubs
		R.drawable.c10_01_large,		// 10 of clubs
		R.drawable.cj_01_large,			// jack of clubs
		R.drawable.cq_01_large,			// queen of clubs
		R.drawable.ck_01_large,			// king of clubs
		R.drawable.ca_01_large,			// ace of clubs
		-1,								// null card
		-1,								// null card
		R.drawable.sa_01_large,			// ace of spades
		R.drawable.s2_01_large,			// 2 of spades
		R.drawable.s3_01_large,			// 3 of spades
		R.drawable.s4_01_large,			// 4 of spades
		R.drawable.s5_01_large,			// 5 of spades
		R.drawable.s6_01_large,			// 6 of spades
		R.drawable.s7_01_large,			// 7 of spades
		R.drawable.s8_01_large,			// 8 of spades
		R.drawable.s9_01_large,			// 9 of spades
		R.drawable.s10_01_large,		// 10 of spades
		R.drawable.sj_01_large,			// jack of spades
		R.drawable.sq_01_large,			// queen of spades
		R.drawable.sk_01_large,			// king of spades
		R.drawable.sa_01_large,			// ace of spades
		-1,								// null card
		-1,								// null card
	};
	
	/**
	 * Second card style, with the same index layout as cardImages_1.
	 */
	public static final int[] cardImages_2 = {
		-1,								// null card
		R.drawable.ha_02_large,			// ace of hearts
		R.drawable.h2_02_large,			// 2 of hearts
		R.drawable.h3_02_large,			// 3 of hearts
		R.drawable.h4_02_large,			// 4 of hearts
		R.drawable.h5_02_large,			// 5 of hearts
		R.drawable.h6_02_large,			// 6 of hearts
		R.drawable.h7_02_large,			// 7 of hearts
		R.drawable.h8_02_large,			// 8 of hearts
		R.drawable.h9_02_large,			// 9 of hearts
		R.drawable.h10_02_large,		// 10 of hearts
		R.drawable.hj_02_large,			// jack of hearts
		R.drawable.hq_02_large,			// queen of hearts
		R.drawable.hk_02_large,			// king of hearts
		R.drawable.ha_02_large,			// ace of hearts
		-1,								// null card
		-1,								// null card
		R.drawable.da_02_large,			// ace of diamonds
		R.drawable.d2_02_large,			// 2 of diamonds
		R.drawable.d3_02_large,			// 3 of diamonds
		R.drawable.d4_02_large,			// 4 of diamonds
		R.drawable.d5_02_large,			// 5 of diamonds
		R.drawable.d6_02_large,			// 6 of diamonds
		R.drawable.d7_02_large,			// 7 of diamonds
		R.drawable.d8_02_large,			// 8 of diamonds
		R.drawable.d9_02_large,			// 9 of diamonds
		R.drawable.d10_02_large,		// 10 of diamonds
		R.drawable.dj_02_large,			// jack of diamonds
		R.drawable.dq_02_large,			// queen of diamonds
		R.drawable.dk_02_large,			// king of diamonds
		R.drawable.da_02_large,			// ace of diamonds
		-1,								// null card
		-1,								// null card
		R.drawable.ca_02_large,			// ace of clubs
		R.drawable.c2_02_large,			// 2 of clubs
		R.drawable.c3_02_large,			// 3 of clubs
		R.drawable.c4_02_large,			// 4 of clubs
		R.drawable.c5_02_large,			// 5 of clubs
		R.drawable.c6_02_large,			// 6 of clubs
		R.drawable.c7_02_large,			// 7 of clubs
		R.drawable.c8_02_large,			// 8 of clubs
		R.drawable.c9_02_large,			// 9 of clubs
		R.drawable.c10_02_large,		// 10 of clubs
		R.drawable.cj_02_large,			// jack of clubs
		R.drawable.cq_02_large,			// queen of clubs
		R.drawable.ck_02_large,			// king of clubs
		R.drawable.ca_02_large,			// ace of clubs
		-1,								// null card
		-1,								// null card
		R.drawable.sa_02_large,			// ace of spades
		R.drawable.s2_02_large,			// 2 of spades
		R.drawable.s3_02_large,			// 3 of spades
		R.drawable.s4_02_large,			// 4 of spades
		R.drawable.s5_02_large,			// 5 of spades
		R.drawable.s6_02_large,			// 6 of spades
		R.drawable.s7_02_large,			// 7 of spades
		R.drawable.s8_02_large,			// 8 of spades
		R.drawable.s9_02_large,			// 9 of spades
		R.drawable.s10_02_large,		// 10 of spades
		R.drawable.sj_02_large,			// jack of spades
		R.drawable.sq_02_large,			// queen of spades
		R.drawable.sk_02_large,			// king of spades
		R.drawable.sa_02_large,			// ace of spades
		-1,								// null card
		-1,								// null card
	};
	
	public static final int[] cardImages_3 = {
		-1,								// null card
		R.drawable.ha_03_large,			// ace of hearts
		R.drawable.h2_03_large,			// 2 of hearts
		R.drawable.h3_03_large,			// 3 of hearts
		R.drawable.h4_03_large,			// 4 of hearts
		R.drawable.h5_03_large,			// 5 of hearts
		R.drawable.h6_03_large,			// 6 of hearts
		R.drawable.h7_03_large,			// 7 of hearts
		R.drawable.h8_03_large,			// 8 of hearts
		R.drawable.h9_03_large,			// 9 of hearts
		R.drawable.h10_03_large,		// 10 of hearts
		R.drawable.hj_03_large,			// jack of hearts
		R.drawable.hq_03_large,			// queen of hearts
		R.drawable.hk_03_large,			// king of hearts
		R.drawable.ha_03_large,			// ace of hearts
		-1,								// null card
		-1,								// null card
		R.drawable.da_03_large,			// ace of diamonds
		R.drawable.d2_03_large,			// 2 of diamonds
		R.drawable.d3_03_large,			// 3 of diamonds
		R.drawable.d4_03_large,			// 4 of diamonds
		R.drawable.d5_03_large,			// 5 of diamonds
		R.drawable.d6_03_large,			// 6 of diamonds
		R.drawable.d7_03_large,			// 7 of diamonds
		R.drawable.d8_03_large,			// 8 of diamonds
		R.drawable.d9_03_large,			// 9 of diamonds
		R.drawable.d10_03_large,		// 10 of diamonds
		R.drawable.dj_03_large,			// jack of diamonds
		R.drawable.dq_03_large,			// queen of diamonds
		R.drawable.dk_03_large,			// king of diamonds
		R.drawable.da_03_large,			// ace of diamonds
		-1,								// null card
		-1,								// null card
		R.drawable.ca_03_large,			// ace of clubs
		R.drawable.c2_03_large,			// 2 of clubs
		R.drawable.c3_03_large,			// 3 of clubs
		R.drawable.c4_03_large,			// 4 of clubs
		R.drawable.c5_03_large,			// 5 of clubs
		R.drawable.c6_03_large,			// 6 of clubs
		R.drawable.c7_03_large,			// 7 of clubs
		R.drawable.c8_03_large,			// 8 of clubs
		R.drawable.c9_03_large,			// 9 of clubs
		R.drawable.c10_03_large,		// 10 of clubs
		R.drawable.cj_03_large,			// jack of clubs
		R.drawable.cq_03_large,			// queen of clubs
		R.drawable.ck_03_large,			// king of clubs
		R.drawable.ca_03_large,			// ace of clubs
		-1,								// null card
		-1,								// null card
		R.drawable.sa_03_large,			// ace of spades
		R.drawable.s2_03_large,			// 2 of spades
		R.drawable.s3_03_large,			// 3 of spades
		R.drawable.s4_03_large,			// 4 of spades
		R.drawable.s5_03_large,			// 5 of spades
		R.drawable.s6_03_large,			// 6 of spades
		R.drawable.s7_03_large,			// 7 of spades
		R.drawable.s8_03_large,			// 8 of spades
		R.drawable.s9_03_large,			// 9 of spades
		R.drawable.s10_03_large,		// 10 of spades
		R.drawable.sj_03_large,			// jack of spades
		R.drawable.sq_03_large,			// queen of spades
		R.drawable.sk_03_large,			// king of spades
		R.drawable.sa_03_large,			// ace of spades
		-1,								// null card
		-1,								// null card
	};
	
	public static final int[] cardImages_4 = {
		-1,								// null card
		R.drawable.ha_04_large,			// ace of hearts
		R.drawable.h2_04_large,			// 2 of hearts
		R.drawable.h3_04_large,			// 3 of hearts
		R.drawable.h4_04_large,			// 4 of hearts
		R.drawable.h5_04_large,			// 5 of hearts
		R.drawable.h6_04_large,			// 6 of hearts
		R.drawable.h7_04_large,			// 7 of hearts
		R.drawable.h8_04_large,			// 8 of hearts
		R.drawable.h9_04_large,			// 9 of hearts
		R.drawable.h10_04_large,		// 10 of hearts
		R.drawable.hj_04_large,			// jack of hearts
		R.drawable.hq_04_large,			// queen of hearts
		R.drawable.hk_04_large,			// king of hearts
		R.drawable.ha_04_large,			// ace of hearts
		-1,								// null card
		-1,								// null card
		R.drawable.da_04_large,			// ace of diamonds
		R.drawable.d2_04_large,			// 2 of diamonds
		R.drawable.d3_04_large,			// 3 of diamonds
		R.drawable.d4_04_large,			// 4 of diamonds
		R.drawable.d5_04_large,			// 5 of diamonds
		R.drawable.d6_04_large,			// 6 of diamonds
		R.drawable.d7_04_large,			// 7 of diamonds
		R.drawable.d8_04_large,			// 8 of diamonds
		R.drawable.d9_04_large,			// 9 of diamonds
		R.drawable.d10_04_large,		// 10 of diamonds
		R.drawable.dj_04_large,			// jack of diamonds
		R.drawable.dq_04_large,			// queen of diamonds
		R.drawable.dk_04_large,			// king of diamonds
		R.drawable.da_04_large,			// ace of diamonds
		-1,								// null card
		-1,								// null card
		R.drawable.ca_04_large,			// ace of clubs
		R.drawable.c2_04_large,			// 2 of clubs
		R.drawable.c3_04_large,			// 3 of clubs
		R.drawable.c4_04_large,			// 4 of clubs
		R.drawable.c5_04_large,			// 5 of clubs
		R.drawable.c6_04_large,			// 6 of clubs
		R.drawable.c7_04_large,			// 7 of clubs
		R.drawable.c8_04_large,			// 8 of clubs
		R.drawable.c9_04_large,			// 9 of clubs
		R.drawable.c10_04_large,		// 10 of clubs
		R.drawable.cj_04_large,			// jack of clubs
		R.drawable.cq_04_large,			// queen of clubs
		R.drawable.ck_04_large,			// king of clubs
		R.drawable.ca_04_large,			// ace of clubs
		-1,								// null card
		-1,								// null card
		R.drawable.sa_04_large,			// ace of spades
		R.drawable.s2_04_large,			// 2 of spades
		R.drawable.s3_04_large,			// 3 of spades
		R.drawable.s4_04_large,			// 4 of spades
		R.drawable.s5_04_large,			// 5 of spades
		R.drawable.s6_04_large,			// 6 of spades
		R.drawable.s7_04_large,			// 7 of spades
		R.drawable.s8_04_large,			// 8 of spades
		R.drawable.s9_04_large,			// 9 of spades
		R.drawable.s10_04_large,		// 10 of spades
		R.drawable.sj_04_large,			// jack of spades
		R.drawable.sq_04_large,			// queen of spades
		R.drawable.sk_04_large,			// king of spades
		R.drawable.sa_04_large,			// ace of spades
		-1,								// null card
		-1,								// null card
	};

	/**
	 * Indexed first by m_pieceType to pick a face table, then by card code. m_pieceType therefore
	 * has to stay within 0 to 3, matching cardBacks and cardBackdrops.
	 */
	public static final int[][] cards = {
		cardImages_1,
		cardImages_2,
		cardImages_3,
		cardImages_4,
	};

	/**
	 * Rebuilds a big-endian int from the first four bytes. Only b[0] keeps its sign, which places
	 * negative values correctly; the lower bytes are masked so they add as unsigned. Example:
	 * {0x00, 0x00, 0x08, 0x34} gives 2048 + 52 = 2100.
	 */
	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		value += b[0] << 24;
		value += (b[1] & 0xFF) << 16;
		value += (b[2] & 0xFF) << 8;
		value += (b[3] & 0xFF);
	
		return value;
	}

	/**
	 * Big-endian inverse of byteArrayToInt. The unsigned shifts and byte casts keep the low eight
	 * bits of each part, so 2100 becomes {0x00, 0x00, 0x08, 0x34}.
	 */
	public static byte[] intToByteArray(int a) {
	    return new byte[] {
	        (byte) (a >>> 24),
	        (byte) (a >>> 16),
	        (byte) (a >>> 8),
	        (byte) a
	    };
	}

	public HeartsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeartsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scratch buffer that many query methods overwrite with the move they last fetched from the
	 * engine. RestoreSavedGame fills it element by element before each replay, so it has to keep
	 * five elements.
	 */
	public int[] mMoveData = new int[5];
	public int mLastMoveSquare1 = -1;
	public int mLastMoveSquare2 = -1;
	/**
	 * Slot of mPassCardSelections most recently filled. When all three slots are taken, a new tap
	 * replaces this slot.
	 */
	public short mPassCardSelectionIndex = 0;
	/**
	 * Hand square indices (0 to 12) of the cards chosen for passing, not card codes, with -1 for a
	 * free slot. playPassMove converts them to codes through m_cardShortcuts.
	 */
	public short[] mPassCardSelections = new short[3];
	/**
	 * Card codes that arrived in the last take-passed-cards move. playAIMove finds them by
	 * comparing the hand before and after, and gameSpecificGetNextAnimation then flies those cards
	 * in.
	 */
	public short[] mReceivedCards = new short[3];
	public int mChosenBid = -1;
	
	/**
	 * Reason recorded before MESSAGE_HEARTS_ILLEGAL_MOVE is posted: 0 when no rule matched, 1 for
	 * hearts led before they are broken, 2 when the two of clubs had to lead, and 3 for hearts or
	 * the queen of spades on the first trick.
	 */
	public int mIllegalMoveType = 0;
	
	public int[] mMidThinkMove = null;
	public int[] mMidThinkMove_Prev = null;
	public long mlastMidThinkUpdateTime = 0;
	
	public int mLastBidMadeBy;
	
	public boolean mFirstTimeRender = true;
	
	/**
	 * Score array from eng_getScoreData. Indices 0 to 3 are match totals compared against the
	 * target score, and 4 to 7 are the current hand scores shown in brackets. Index 8 is read by
	 * the clean round and auto-play checks.
	 */
	int[] mScoreData = null;

	/**
	 * Byte buffer sized 25000 in initView. It is written whole to the save file and read whole
	 * back, and RestoreSavedGame fails unless the stored buffer fills it exactly.
	 */
	public byte[] mMoveHistory;

	//rules
	public int m_seed;
	/**
	 * Packed rule settings built in setUpNewMatch. The target score is m_rules % 1000 - m_rules %
	 * 10, the m_rules % 10000 >= 1000 test switches on the variant scoring paths, and m_rules >=
	 * 10000 enables the EStageResolveHandScore_sftm stage checks.
	 */
	public int m_rules;
	public int m_blindBidOptionPassed;

	//AI and user player arrays - index using four enumerated constants
	public int[] m_playerType = new int[4];
	public int[] m_AIStrength = new int[4];
	public int[] m_AIStyle = new int[4];

	public long mTargetThinkingTime = 0;

	//main game state information
	public boolean m_boardLocked = true;
	
	//control buttons
	private Button m_menuButton = null;
	private Button m_undoButton = null;
	private Button m_passButton = null;
	public Button m_speedUpButton = null;
	public Button m_autoPlayButton = null;
	private ImageView[] m_arrowImages = null;

	/**
	 * Phase flag for two-step move animations. False means gameSpecificGetNextAnimation still has
	 * to set up the motion; true means that part ran and gameSpecificMakeMove may now refresh the
	 * board.
	 */
	public boolean m_animateHandResetDone = false;
	
	/**
	 * Shared between the UI thread and the AI worker. m_aiThinking is true while a search runs,
	 * m_aiForceStop ends the search from teardown, and m_abandonSearch ends it without posting a
	 * result.
	 */
	public boolean m_aiThinking = false;
	public boolean m_aiForceStop = false;
	public boolean m_abandonSearch = false;
	// Thread to run the AI on.
	private Thread m_currentAIThread = null;

	/**
	 * The move currently being animated or committed, a five-element array in the engine's move
	 * format. Several handlers replace it with eng_getMoveData results while scanning legal moves,
	 * so later code sees whichever move was fetched last.
	 */
	public int[] m_animateMoveInfo;
	
	public int m_animateMoveType = ANIMATION_TYPE_STANDARD;

	public int m_hintSquare1;
	public int m_hintSquare2;
	
	private TextView[] m_tricks;
	
	private LinearLayout m_passLayout;
	private LinearLayout m_twoOfClubsLayout;
	
	private boolean m_raisePassedCards;
	private boolean m_autoPlayLastCard;
	private boolean m_inactiveBoard = false;
	public boolean m_tapToPlay = false;
	public boolean m_tapToClearTrick = false;
	private boolean m_showLegalMoves;
	private boolean m_fastAnimation;

	private int m_pieceType;

	private ImageView m_thinkingAnim;
	
	//current board squares
	public int m_currentLegalMoveCount = 0;

	/**
	 * Tap-to-clear is suspended while the rest of the hand auto-plays, so tricks then clear
	 * without a tap.
	 */
	private boolean getTapToClearTrick() {
		return m_tapToClearTrick && !m_autoPlayRemainingCards;
	}
	
	
	public short[] currentPositions = new short[8];
	public final short[] shifts = new short[] { 1, 11, 10, 9, -1, -11, -10, -9 };

	/**
	 * Card size in pixels, set in postRefreshGridPositionsSpecific and zero until the first layout
	 * pass.
	 */
	public short m_cardSizeX = 0;
	public short m_cardSizeY = 0;
	/**
	 * While this is set, isAIMove treats the rest of the hand as computer-driven once all points
	 * are taken, and animations use six frames. A hand resolution, reaching the moon choice stage
	 * or an undo clears it.
	 */
	public boolean m_autoPlayRemainingCards = false;
	
	/**
	 * Baseline y of the hand row. selectCard tests touches against this band, so raised cards are
	 * still hit at their normal height.
	 */
	public short m_cardPositionY;
	/**
	 * Lift applied to the hand row: a quarter of the gap between the bottom trick card and the
	 * hand.
	 */
	public short m_cardPosYBonusForPaid;
	
	/**
	 * Left x of each hand slot from getHandPositions, in sorted hand order; unused slots stay 0.
	 */
	public short[] m_cardPositionsX = new short[K_King];
	public int m_selectorX,m_selectorY;
	/**
	 * Cached squares, 0 to 12 for the hand and 100 to 103 for the trick, filled on layout.
	 * playAIMove returns early while any hand entry is still null.
	 */
	public GridSquareBase [] m_cardShortcuts = new GridSquareBase[K_King];
	public GridSquareBase [] m_tableShortcuts = new GridSquareBase[4];
	/**
	 * Width over height of a card image, used in both directions when sizing cards.
	 */
	public final float KCardAspectRatio = 0.72f;

	private TextView[] m_names;
	/**
	 * How far a highlighted or pass-selected card rises: a third of the card height.
	 */
	public short m_selectedCardJump;

	public static final int PLAYER_HUMAN = 0;
	public static final int PLAYER_CPU = 1;

	/**
	 * Wires the activity's widgets and options into the view, then starts a default match. The
	 * native library must be loaded before setUpNewMatch, because that call reaches
	 * eng_initNewGame. The default arguments 100, 0, 2, 0 pack to m_rules = 2 * 1000 + 100 = 2100,
	 * which gives a target score of 100 and enables the m_rules % 10000 >= 1000 paths.
	 */
	public void initView(Handler handler, Button undoButton, Button passButton, Button menuButton,
			Button speedUpButton, Button autoPlayButton, ImageView thinkingAnim, ImageView[] arrowImages,
			LinearLayout[] layouts, TextView[] names, TextView[] tricks, TextView[] views,
			LinearLayout passLayout, LinearLayout twoOfClubsLayout, boolean showLegalMoves, boolean tapToPlay,
			boolean tapToClearTrick, boolean inactiveBoard, int extraOption, int pieceType, boolean fastAnimation,
			boolean autoPlayLastCard, boolean raisePassedCards) {
		InitGridBaseView(handler);
		System.loadLibrary("heartsfree-engine");
		mMoveHistory = new byte[25000];
		m_boardLocked = true;

		m_menuButton = menuButton;
		m_undoButton = undoButton;
		m_passButton = passButton;
		m_arrowImages = arrowImages;
		m_speedUpButton = speedUpButton;
		m_autoPlayButton = autoPlayButton;
		m_tricks = tricks;
		m_passLayout = passLayout;
		m_twoOfClubsLayout = twoOfClubsLayout;
		m_tapToPlay = tapToPlay;
		m_tapToClearTrick = tapToClearTrick;
		m_showLegalMoves = showLegalMoves;
		m_fastAnimation = fastAnimation;
		m_thinkingAnim = thinkingAnim;
		m_inactiveBoard = inactiveBoard;
		m_autoPlayLastCard = autoPlayLastCard;
		m_raisePassedCards = raisePassedCards;
		m_pieceType = pieceType;
		m_names = names;

		// The grid is defined before the flags that tell the base class the view is ready.
		defineGrid(basicBoardIDs, basicBoardEstateX, basicBoardEstateY);
		mViewInitialised = true;
		mKeepSelectionAfterPointerPress = true;
		mTouchBooleanOnConsume = false;
		mTopLevelDealsWithEndAnimation = true;

		mPassCardSelections[0] = -1;
		mPassCardSelections[1] = -1;
		mPassCardSelections[2] = -1;

		// Default strength and style for all seats. setUpNewMatch then stores the arrays it is
		// given, which here are these same arrays.
		m_AIStrength[0] = 15;
		m_AIStrength[1] = 15;
		m_AIStrength[2] = 15;
		m_AIStrength[3] = 15;
		m_AIStyle[0] = 0;
		m_AIStyle[1] = 0;
		m_AIStyle[2] = 0;
		m_AIStyle[3] = 0;

		setUpNewMatch(0, m_AIStrength, m_AIStyle, 100, 0, 2, 0);
	}

	/**
	 * Checks only the newest history entry: true when it was a play of card code 60, the queen of
	 * spades. That move is left in mMoveData.
	 */
	public boolean getLastMoveWasQueenOfSpades() {
		int moveCount = eng_getCurrentMoveInHistory();
		if (moveCount > 0) {
			int [] aMove = eng_getMoveFromHistory(moveCount-1);
			mMoveData = aMove;
			if (aMove[0] == EMovePlayCard && mMoveData[1] == K_Spades * 16 + K_Queen) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test for the jack of diamonds, code 1 * 16 + 11 = 27, but only when m_rules % 10000 >=
	 * 1000; otherwise it always returns false.
	 */
	public boolean getLastMoveWasJackOfDiamonds() {
		if (m_rules % 10000 >= 1000) {
			int moveCount = eng_getCurrentMoveInHistory();
			if (moveCount > 0) {
				int [] aMove = eng_getMoveFromHistory(moveCount-1);
				mMoveData = aMove;
				if (aMove[0] == EMovePlayCard && mMoveData[1] == K_Diamonds * 16 + K_Jack) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Walks back through the history while entries are card plays or trick resolutions, stopping
	 * at the first other move, such as a deal or a pass. It returns true only if exactly one heart
	 * was played in that run and that heart is the newest move, so this play was the hand's first
	 * heart. An empty history gives false.
	 */
	public boolean getLastMoveBrokeHearts() {
		int moveCount = eng_getCurrentMoveInHistory();
		boolean foundLast = false;
		int heartsFound = 0;
		for (int cc=moveCount-1; cc>=0; cc--) {
			int [] aMove = eng_getMoveFromHistory(cc);
			mMoveData = aMove;
			if (mMoveData[0] == EMovePlayCard || mMoveData[0] == EMoveResolveTrickScore) {
				if (mMoveData[0] == EMovePlayCard && mMoveData[1] / 16 == K_Hearts) {
					heartsFound++;
					if (cc == moveCount-1) {
						foundLast = true;
					}
				}
			} else {
				break;
			}
		}
		if (foundLast && heartsFound == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the newest move and the score table. After a normal hand resolution, the other three
	 * hand scores must exceed 26 in total while seat 0 scored 0. After the alternative resolution,
	 * seat 0's hand score must be -26 or lower.
	 */
	public boolean getPlayerShootForTheMoonSuccess() {
		int moveCount = eng_getCurrentMoveInHistory();
		if (moveCount > 0) {
			int [] aMove = eng_getMoveFromHistory(moveCount-1);
			mMoveData = aMove;
			mScoreData = eng_getScoreData();
			if (mMoveData[0] == EMoveResolveHandScore) {
				if (mScoreData[5] + mScoreData[6] + mScoreData[7] > 26 && mScoreData[4] == 0) {
					return true;
				}
			} else if (mMoveData[0] == EMoveResolveHandScore_alt) {
				if (mScoreData[4] <= -26) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counterpart for the normal resolution: the four hand scores total more than 26 and seat 0's
	 * hand score is positive.
	 */
	public boolean getCPUShootForTheMoonSuccess_Usual() {
		int moveCount = eng_getCurrentMoveInHistory();
		if (moveCount > 0) {
			int [] aMove = eng_getMoveFromHistory(moveCount-1);
			mMoveData = aMove;
			mScoreData = eng_getScoreData();
			if (mMoveData[0] == EMoveResolveHandScore) {
				if (mScoreData[4] + mScoreData[5] + mScoreData[6] + mScoreData[7] > 26 && mScoreData[4] > 0) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Counterpart for the alternative resolution: the four hand scores sum below zero while seat 0
	 * scored zero or less.
	 */
	public boolean getCPUShootForTheMoonSuccess_Alt() {
		int moveCount = eng_getCurrentMoveInHistory();
		if (moveCount > 0) {
			int [] aMove = eng_getMoveFromHistory(moveCount-1);
			mMoveData = aMove;
			mScoreData = eng_getScoreData();
			if (mMoveData[0] == EMoveResolveHandScore_alt) {
				if (mScoreData[4] + mScoreData[5] + mScoreData[6] + mScoreData[7] < 0 && mScoreData[4] <= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies only when m_rules % 10000 >= 1000, and never after seat 0 shot the moon. It is true
	 * when the newest move resolved the hand, seat 0's hand score is 0 and score entry 8 is
	 * non-zero.
	 */
	public boolean getPlayerHadCleanRound() {
		if (m_rules % 10000 >= 1000) {
			if (getPlayerShootForTheMoonSuccess()) {
				return false;
			}
			int moveCount = eng_getCurrentMoveInHistory();
			if (moveCount > 0) {
				int [] aMove = eng_getMoveFromHistory(moveCount-1);
				mMoveData = aMove;
				if (mMoveData[0] == EMoveResolveHandScore || mMoveData[0] == EMoveResolveHandScore_alt) {
					mScoreData = eng_getScoreData();
					boolean mayBeCleanRound = true;
					if (mScoreData[8] == 0) {
						mayBeCleanRound = false;
					}
					if (mScoreData[4] == 0 && mayBeCleanRound == true) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * True when the newest move resolved a hand, seat 0 did not shoot the moon, and seat 0's hand
	 * score equals the perfect value: -10 when m_rules % 10000 >= 1000, otherwise 0.
	 */
	public boolean getPlayerHadPerfectRound() {
		if (getPlayerShootForTheMoonSuccess()) {
			return false;
		}
		int moveCount = eng_getCurrentMoveInHistory();
		if (moveCount > 0) {
			int [] aMove = eng_getMoveFromHistory(moveCount-1);
			mMoveData = aMove;
			if (mMoveData[0] == EMoveResolveHandScore || mMoveData[0] == EMoveResolveHandScore_alt) {
				boolean mayBePerfectRound = false;
				if (m_rules % 10000 >= 1000) {
					mayBePerfectRound = true;
				}
				mScoreData = eng_getScoreData();
				if (mayBePerfectRound) {
					if (mScoreData[4] == -10) {
						return true;
					}
				} else {
					if (mScoreData[4] == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Counts hand resolutions of either kind across the played history, so a match after three
	 * full hands returns 3.
	 */
	public int getRoundsPlayed() {
		int moveCount = eng_getCurrentMoveInHistory();
		int roundsPlayed = 0;
		for (int cc=0; cc<moveCount; cc++) {
			mMoveData = eng_getMoveFromHistory(cc);
			if (mMoveData[0] == EMoveResolveHandScore || mMoveData[0] == EMoveResolveHandScore_alt) {
				roundsPlayed++;
			}
		}
		return roundsPlayed;
	}

	public int getGameOverState() {
		return eng_testGameState();
	}

	/**
	 * Maps the engine result to seat 0 to 3, to 4 for a draw, and to -1 while the game continues
	 * or is invalid.
	 */
	public int getWinner() {
		switch (eng_testGameState()) {
		case EGamePlayer0Win:
			return 0;
		case EGamePlayer1Win:
			return 1;
		case EGamePlayer2Win:
			return 2;
		case EGamePlayer3Win:
			return 3;
		case EGameDraw:
			return 4;
		default:
			return -1;
		}
	}

	/**
	 * True once the game is over on an unlocked, active, non-demo board.
	 */
	public boolean inGameOverPausedState() {
		return isGameOver() && !m_boardLocked && !m_inactiveBoard && !isDemo();
	}

	/**
	 * Native engine interface; move arrays use the five-element format of mMoveData.
	 * eng_getMoveData(c) returns the c-th move from the last eng_generateLegalMoves, and
	 * playAIMove calls it with -1 after a search.
	 */
	public native boolean eng_initNewGame(int newSeeds, int newRules);
	public native int[] eng_getMoveData(int playerNumber);
	public native int[] eng_getScoreTableData();
	public native boolean eng_generateAIMove_Start(int depth, int selectedStyle);
	public native boolean eng_generateAIMove_Continue();
	public native void eng_playAIMove();
	public native int eng_getTotalMovesInHistory();
	public native int eng_getCurrentMoveInHistory();
	public native int[] eng_getMoveFromHistory(int historyNumber);
	public native int eng_generateLegalMoves();
	public native boolean eng_playUserMove(int [] aMove);
	public native boolean eng_isMoveLegal(int [] aMove);
	public native void eng_rewindSingleMove();
	public native void eng_jumpToGivenMove(int historyNumber);
	public native int eng_testGameState();	
	public native int[] eng_getTableCards();	
	public native int[] eng_getScoreData();	
	public native int[] eng_getHandCards(int playerNum);
	public native int eng_getCurrentPlayer();
	public native int eng_getGameStage();
	public native int[] eng_getPassCards();
	public native int eng_getPassMode();
	public native int eng_getHeartsBroken();
	public native int eng_getDealer();
	public native int eng_getLastWinner();

	/**
	 * Stops drawing and AI work before the view is discarded. The AI thread is asked to stop
	 * through m_aiForceStop, which its loop polls between engine steps, and is then interrupted.
	 * Pending handler messages are removed. Because the worker copies mActivityHandler into a
	 * local and checks it for null, nulling the field makes a finishing worker skip its result
	 * message.
	 */
	@Override
	public void cleanUpGridBaseView() {
		clearAllDraggingAndAnimation();
		handlerCleanUp();
		clearAllBitmaps();
		
		if (m_currentAIThread != null) {
			forceAIStop();
			Thread tmp = m_currentAIThread;
			m_currentAIThread = null;
			tmp.interrupt();
			m_aiThinking = false;
		}

		// Remove any messages posted to handler from thread
		if (mActivityHandler != null) {
			mActivityHandler.removeMessages(0);
			mActivityHandler.removeMessages(1);
			mActivityHandler.removeMessages(2);
			mActivityHandler.removeMessages(3);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_GAME_OVER);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_MATCH_OVER);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_PIECE_SFX);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_READY_FOR_ACTION);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_AI_MOVE_FOUND);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_SWISH_SFX);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_ILLEGAL_MOVE);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_TAP_TO_PLAY);
			mActivityHandler.removeMessages(MESSAGE_HEARTS_TAP_TO_CLEAR);
		}
		mActivityHandler = null;
		m_menuButton = null;
		m_undoButton = null;
		m_passButton = null;
	}

	@Override
	public int getMaxBitmaps() {
		return 100;
	}

	/**
	 * Lays the hand out centred in one row. Cards sit edge to edge when they fit; otherwise the
	 * row is squeezed into the view width with equal overlap. Example with width 720 and cards 100
	 * wide: 13 cards need 1300, capped to 720, so the step is (720 - 100) / 12 = 51, the row spans
	 * 712 and the left edge is 4. Three cards give a step of 100, a span of 300 and a left edge of
	 * 210. The first -1 ends the hand.
	 */
	public void getHandPositions(int[] orderedHand) {
		for (int c=0; c<K_King; c++) m_cardPositionsX[c] = 0;
		int cardsInHand = 0;
		for (int c=0; c<K_King; c++) {
			if (orderedHand[c] == -1) {
				break;
			}
			cardsInHand++;
		}

		if (cardsInHand > 0) {
			int availableX = cardsInHand * m_cardSizeX;
			if (availableX > mControlWidth) {
				availableX = mControlWidth;
			}
			int totalGap = m_cardSizeX;
			if (cardsInHand > 1) {
				int packedCardGap = (availableX - m_cardSizeX) / (cardsInHand - 1);
				totalGap = packedCardGap * (cardsInHand - 1) + m_cardSizeX;
			}
			
			int leftPosition = (mControlWidth - totalGap) / 2;

			int xInc = totalGap / cardsInHand;
			if (cardsInHand > 1) {
				xInc = (availableX - m_cardSizeX) / (cardsInHand - 1);
			}
			
			for (int c=0; c<cardsInHand; c++) {
				m_cardPositionsX[c] = (short)
					(leftPosition + xInc * c);
			}
		}
		
		// Set even for an empty hand, so the row baseline is always current.
		m_cardPositionY = (short)(mControlHeight - m_cardSizeY - m_cardPosYBonusForPaid);
	}

	/**
	 * Layout for defineGrid. The top five rows form a cross, with trick squares 100 to 103 around
	 * the centre and off-screen spots 200 to 203 beyond them: seat 0 at the bottom, 1 left, 2 top
	 * and 3 right. The last two rows hold squares 0 to 17, of which 0 to 12 are used for the hand.
	 */
	public final short[][] basicBoardIDs = new short[][] {
		{ -1,-1,-1,-1,202,-1,-1,-1,-1},
		{ -1,-1,-1,-1,102,-1,-1,-1,-1},
		{ -1,-1,201,101,-1,103,203,-1,-1},
		{ -1,-1,-1,-1,100,-1,-1,-1,-1},
		{ -1,-1,-1,-1,200,-1,-1,-1,-1},
		{ -1,-1,-1,-1,-1,-1,-1,-1,-1},
		{ 0,1,2,3,4,5,6,7,8},
		{ 9,10,11,12,13,14,15,16,17},
	};
				
	/**
	 * Cell sizes handed to defineGrid with basicBoardIDs. Every column has the same width, and in
	 * basicBoardEstateY the middle rows of the trick cross are half as tall as the rest.
	 */
	public final short[][] basicBoardEstateX = new short[][] {
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
		{ 72,72,72,72,72,72,72,72,72},
	};
				
	public final short[][] basicBoardEstateY = new short[][] {
		{ 100,100,100,100,100,100,100,100,100},
		{ 100,100,100,100,100,100,100,100,100},
		{ 100,100,100,100,100,100,100,100,100},
		{ 50,50,50,50,50,50,50,50,50},
		{ 50,50,50,50,50,50,50,50,50},
		{ 50,50,50,50,50,50,50,50,50},
		{ 100,100,100,100,100,100,100,100,100},
		{ 100,100,100,100,100,100,100,100,100},
	};
	
	/**
	 * Sizes cards from the view and places the fixed squares. Cards start at height / 4.5 using
	 * the aspect ratio, then switch to width-based sizing when (width - card width) / 12 is under
	 * card width / 3.5. Example: a view 1000 high gives cards 222 by 159. At 720 wide, (720 - 159)
	 * / 12 = 46 keeps that size; at 600 wide the result is 36, so cards become 142 wide and 197
	 * high. Demo mode instead uses a quarter of the height.
	 */
	@Override
	public void postRefreshGridPositionsSpecific(int boardWidthPixels, int boardHeightPixels) {
		getSquare(0);
		m_cardSizeY = (short)(mControlHeight/4.5f);
		m_cardSizeX = (short)(m_cardSizeY * KCardAspectRatio);
		if ((mControlWidth - m_cardSizeX) / 12 < m_cardSizeX / 3.5f) {
			m_cardSizeX = (short)(mControlWidth / 4.2f);
			m_cardSizeY = (short)(m_cardSizeX / KCardAspectRatio);
		}
		if (isDemo()) {
			m_cardSizeY = (short)(mControlHeight / 4.0f);
			m_cardSizeX = (short)(m_cardSizeY * KCardAspectRatio);
		}
		// Shadow offset and the inset face layer. The face image is 98/108 of the card width and
		// 136/150 of its height, centred by half the difference on each side.
		m_shadowShift = (short)(m_cardSizeX / 10);
		short extraCardShiftX = (short)(m_cardSizeX * 98 / 108);
		short extraCardShiftY = (short)(m_cardSizeY * 136 / 150);
		short extraOffsetX = (short)((m_cardSizeX - extraCardShiftX) / 2);
		short extraOffsetY = (short)((m_cardSizeY - extraCardShiftY) / 2);

		m_selectedCardJump = (short)(m_cardSizeY / 3);
		
		//cache the square shortcuts for the 13 cards in a hand
		for (int cc=0; cc<K_King; cc++) {
			m_cardShortcuts[cc] = getSquare(cc);
			//sizes
			m_cardShortcuts[cc].sizeX = m_cardSizeX;
			m_cardShortcuts[cc].sizeY = m_cardSizeY;
			//extra shifts
			m_cardShortcuts[cc].extraSizeX = extraCardShiftX;
			m_cardShortcuts[cc].extraSizeY = extraCardShiftY;
			m_cardShortcuts[cc].extraShiftX = extraOffsetX;
			m_cardShortcuts[cc].extraShiftY = extraOffsetY;
		}
		// Trick squares start centred and move half a card toward their owner's side, so the four
		// cards form a cross that touches at the middle.
		int cc = 100;
		for (int i=0; i<4; i++) {
			m_tableShortcuts[i] = getSquare(cc+i);
			m_tableShortcuts[i].sizeX = m_cardSizeX;
			m_tableShortcuts[i].sizeY = m_cardSizeY;
			m_tableShortcuts[i].extraSizeX = extraCardShiftX;
			m_tableShortcuts[i].extraSizeY = extraCardShiftY;
			m_tableShortcuts[i].extraShiftX = extraOffsetX;
			m_tableShortcuts[i].extraShiftY = extraOffsetY;
			m_tableShortcuts[i].posY = (short)(boardHeightPixels/2 - m_tableShortcuts[i].sizeY/2);
			m_tableShortcuts[i].posX = (short)(boardWidthPixels/2 - m_tableShortcuts[i].sizeX/2);
			switch (i) {
			case 0:
				m_tableShortcuts[i].posY += (short)( m_tableShortcuts[i].sizeY/2 );
				break;
			case 1:
				m_tableShortcuts[i].posX -= (short)( m_tableShortcuts[i].sizeX/2 );
				break;
			case 2:
				m_tableShortcuts[i].posY -= (short)( m_tableShortcuts[i].sizeY/2 );
				break;
			case 3:
				m_tableShortcuts[i].posX += (short)( m_tableShortcuts[i].sizeX/2 );
				break;
			default:
				break;
			}
			if (isDemo()) {
				m_tableShortcuts[i].posY -= (short)(m_cardSizeY / 5);
			}
			if (i == 0) {
				// the hand is raised by a quarter of the gap between the bottom table card and the hand
				m_cardPosYBonusForPaid = (short)((mControlHeight - m_cardSizeY - (m_tableShortcuts[i].posY + m_cardSizeY)) / 4);
			}
		}
		// Off-screen spots sit half the view plus half a card from the centre, just beyond each
		// edge, so cards fly in from or out to the owner's side.
		cc = 200;
		for (int i=0; i<4; i++) {
			GridSquareBase square = getSquare(cc+i);
			square.sizeX = m_cardSizeX;
			square.sizeY = m_cardSizeY;
			square.extraSizeX = extraCardShiftX;
			square.extraSizeY = extraCardShiftY;
			square.extraShiftX = extraOffsetX;
			square.extraShiftY = extraOffsetY;
			square.posY = (short)(boardHeightPixels/2 - square.sizeY/2);
			square.posX = (short)(boardWidthPixels/2 - square.sizeX/2);
			switch (i) {
			case 0:
				square.posY += (short)( mControlHeight/2 + square.sizeY/2 );
				break;
			case 1:
				square.posX -= (short)( mControlWidth/2 + square.sizeX/2 );
				break;
			case 2:
				square.posY -= (short)( mControlHeight/2 + square.sizeY/2 );
				break;
			case 3:
				square.posX += (short)( mControlWidth/2 + square.sizeX/2 );
				break;
			default:
				break;
			}
			if (isDemo()) {
				square.posY -= (short)(m_cardSizeY / 5);
			}
		}
	}

	/**
	 * Only raises the flag. The worker loop ends before its next engine step and then clears the
	 * flag.
	 */
	public void forceAIStop() {
		m_aiForceStop = true;
	}

	/**
	 * Bitmap index of the card_drop image, looked up during refreshBoardState.
	 */
	public short m_shadowShift = 0;
	public int mShadowImage = 0;
	
	/**
	 * Draws a shadow under every square holding a floater, offset down and right by m_shadowShift.
	 * Still squares go first, using their fixed rotation; moving squares go second, with their
	 * live rotation and scale so the shadow follows the card. onDraw calls this before drawing any
	 * card, so the cards cover the shadows.
	 */
	public void DrawDropShadows(Canvas canvas) {
		
		// Ensure non-null other wise may crash
		if (importantSquares == null) return;
		
		// first set of pieces to place are objects which aren't being dragged and don't have a transition
		final int squaresCount = importantSquares.length;
		for (int c=0;c<squaresCount;c++) {
			GridSquareBase dragSquare = importantSquares[c];
			if (dragSquare.floaterImageID < 0) continue;
			
			if (dragSquare.beingAnimated == true) continue;

			if (dragSquare.floaterRotation_Fixed != 0.0f) {
				canvas.save();
				canvas.rotate(dragSquare.floaterRotation_Fixed,
					dragSquare.posX + dragSquare.floaterShiftX + dragSquare.sizeX / 2.0f,
					dragSquare.posY + dragSquare.floaterShiftY + dragSquare.sizeY / 2.0f);
			}

			mPaint.setAlpha(importantSquares[c].floaterAlpha);
			canvas.drawBitmap(mBitmapArray[mShadowImage],
				importantSquares[c].posX + importantSquares[c].floaterShiftX + m_shadowShift,
				importantSquares[c].posY + importantSquares[c].floaterShiftY + m_shadowShift, mPaint);
					
			if (importantSquares[c].floaterRotation_Fixed != 0.0f) {
				canvas.restore();
			}
			
		}

		// second set of pieces to place are objects which are being dragged or have a transition
		for (int c=0;c<squaresCount;c++) {
			GridSquareBase dragSquare = importantSquares[c];
			if (dragSquare.floaterImageID < 0) continue;

			if (dragSquare.beingAnimated == false) continue;

			if (dragSquare.floaterRotation != 0.0f || dragSquare.scaleX != 1.0f || dragSquare.scaleY != 1.0f) {
				canvas.save();
				if (importantSquares[c].floaterRotation != 0.0f) {
					canvas.rotate(importantSquares[c].floaterRotation, 
						(importantSquares[c].posX + importantSquares[c].floaterShiftX + importantSquares[c].sizeX / 2.0f), 
						(importantSquares[c].posY + importantSquares[c].floaterShiftY + importantSquares[c].sizeY / 2.0f));
				}
				if (importantSquares[c].scaleX != 1.0f || importantSquares[c].scaleY != 1.0f) {
					float sx = importantSquares[c].scaleX;
					float sy = importantSquares[c].scaleY;
					canvas.scale(sx, sy, 
						(importantSquares[c].posX + importantSquares[c].floaterShiftX + m_shadowShift + importantSquares[c].sizeX / 2.0f),
						(importantSquares[c].posY + importantSquares[c].floaterShiftY + m_shadowShift + importantSquares[c].sizeY / 2.0f));
				}
			}
					
			canvas.drawBitmap(mBitmapArray[mShadowImage],
					importantSquares[c].posX + importantSquares[c].floaterShiftX + m_shadowShift,
					importantSquares[c].posY + importantSquares[c].floaterShiftY + m_shadowShift, mPaint);

			if (importantSquares[c].floaterRotation != 0.0f || importantSquares[c].scaleX != 1.0f || importantSquares[c].scaleY != 1.0f) {
				canvas.restore();
			}
		}
	}

	/**
	 * Moves one animated square and repaints only the union of its old and new bounds, including
	 * the shadow margin. Nothing happens when the square is not animated, or when the shift is
	 * zero and the large-space option is off. Right and bottom edges count only when above zero,
	 * so a square lying wholly past the left or top edge leaves the maxima untouched.
	 */
	@Override
	public void setDragShift_Single(GridSquareBase square, int shiftX, int shiftY, boolean useLargeSpace) {
		
		// Case where nothing will be re-drawn!
		if (!square.beingAnimated) return;
		if (shiftX == 0 && shiftY == 0 && !useLargeSpace) return;
		
		int minX = 9999;
		int minY = 9999;
		int maxX = 0;
		int maxY = 0;
		{
			int posX = square.posX;
			if (posX + square.floaterShiftX < minX) minX = posX + square.floaterShiftX;
			int posY = square.posY;
			if (posY + square.floaterShiftY < minY) minY = posY + square.floaterShiftY;
			// check that object is on-screen at the moment, otherwise force min/max on to extremes
			if (posX + square.floaterShiftX + square.sizeX + m_shadowShift > 0) {
				if (posX + square.floaterShiftX + square.sizeX + m_shadowShift > maxX) 
					maxX = posX + square.floaterShiftX + square.sizeX + m_shadowShift;
			}
			if (posY + square.floaterShiftY + square.sizeY + m_shadowShift > 0) {
				if (posY + square.floaterShiftY + square.sizeY + m_shadowShift > maxY)
					maxY = posY + square.floaterShiftY + square.sizeY + m_shadowShift;
			}
		}

		// update specific square drag shift values
		square.floaterShiftX = (short)(shiftX);
		square.floaterShiftY = (short)(shiftY);
		// Single moves never rotate, so any rotation left from a group move is cleared.
		square.floaterRotation = 0.0f;
		
		// include the new position
		{
			int posX = square.posX;
			if (posX + square.floaterShiftX < minX) minX = posX + square.floaterShiftX;
			int posY = square.posY;
			if (posY + square.floaterShiftY < minY) minY = posY + square.floaterShiftY;
			if (posX + square.floaterShiftX + square.sizeX + m_shadowShift > 0) {
				if (posX + square.floaterShiftX + square.sizeX + m_shadowShift > maxX) 
					maxX = posX + square.floaterShiftX + square.sizeX + m_shadowShift;
			}
			if (posY + square.floaterShiftY + square.sizeY + m_shadowShift > 0) {
				if (posY + square.floaterShiftY + square.sizeY + m_shadowShift > maxY)
					maxY = posY + square.floaterShiftY + square.sizeY + m_shadowShift;
			}
		}

		// Force the old and new rectangle to be redrawn
		invalidate(minX, minY, maxX, maxY);
	}
	
	/**
	 * Applies one shift and rotation to every animated square and invalidates the box covering all
	 * of them, before and after the move. With useLargeSpace, each square is treated as a centred
	 * square of side max(width, height) * 10 / 7 so a rotated card stays inside; for a card of 174
	 * by 237 including its shadow, that side is 338.
	 */
	@Override
	public void setDragShift(int shiftX, int shiftY, float rotation, boolean useLargeSpace) {
		// Handles the matching of target on the board
		if (importantSquares == null) return;

		int minX = 9999;
		int minY = 9999;
		int maxX = 0;
		int maxY = 0;
		final int squaresCount = importantSquares.length;
		for (int c=0;c<squaresCount;c++) {
			if (importantSquares[c].beingAnimated) {
				int posX = importantSquares[c].posX;
				int posY = importantSquares[c].posY;
				int sizeX = importantSquares[c].sizeX + m_shadowShift;
				int sizeY = importantSquares[c].sizeY + m_shadowShift;
				if (useLargeSpace) {
					int temp = Math.max(sizeX, sizeY) * 10 / 7;
					posX -= (temp - importantSquares[c].sizeX) / 2;
					posY -= (temp - importantSquares[c].sizeY) / 2;
					sizeX = temp;
					sizeY = temp;
				}
				if (posX + importantSquares[c].floaterShiftX < minX) minX = posX + importantSquares[c].floaterShiftX;
				if (posY + importantSquares[c].floaterShiftY < minY) minY = posY + importantSquares[c].floaterShiftY;
				if (posX + importantSquares[c].floaterShiftX + sizeX > maxX) 
					maxX = posX + importantSquares[c].floaterShiftX + sizeX;
				if (posY + importantSquares[c].floaterShiftY + sizeY > maxY)
					maxY = posY + importantSquares[c].floaterShiftY + sizeY;
			}
		}

		// update all the drag positions, not just the single position given
		for (int c=0;c<squaresCount;c++) {
			if (importantSquares[c].beingAnimated) {
				int posX = importantSquares[c].posX;
				int posY = importantSquares[c].posY;
				int sizeX = importantSquares[c].sizeX + m_shadowShift;
				int sizeY = importantSquares[c].sizeY + m_shadowShift;
				if (useLargeSpace) {
					int temp = Math.max(sizeX, sizeY) * 10 / 7;
					posX -= (temp - importantSquares[c].sizeX) / 2;
					posY -= (temp - importantSquares[c].sizeY) / 2;
					sizeX = temp;
					sizeY = temp;
				}
				importantSquares[c].floaterShiftX = (short)(shiftX);
				importantSquares[c].floaterShiftY = (short)(shiftY);
				importantSquares[c].floaterRotation = rotation;

				if (posX + importantSquares[c].floaterShiftX < minX) minX = posX + importantSquares[c].floaterShiftX;
				if (posY + importantSquares[c].floaterShiftY < minY) minY = posY + importantSquares[c].floaterShiftY;
				if (posX + importantSquares[c].floaterShiftX + sizeX > maxX) 
					maxX = posX + importantSquares[c].floaterShiftX + sizeX;
				if (posY + importantSquares[c].floaterShiftY + sizeY > maxY)
					maxY = posY + importantSquares[c].floaterShiftY + sizeY;					
			}
		}

		// Force the old and new rectangle to be redrawn
		invalidate(minX, minY, maxX, maxY);
	}
	
	/**
	 * Finds the hand card under a touch. Without anyHeightCounts, a highlighted card keeps the
	 * touch if it lands in the row within that card's visible strip, widened by width / 40 on each
	 * side. Otherwise cards are scanned right to left, matching drawing order so the topmost
	 * overlapping card wins, and the hit position is stored as percentages. Only the baseline band
	 * is tested.
	 */
	public GridSquareBase selectCard(short xPos, short yPos, boolean anyHeightCounts) {
		int xTest;
		int yTest;
		GridSquareBase aCard = null;

		if (mHighlightedID != -1 && anyHeightCounts == false) {
			// check ordinary card position around highlighted card position
			if (yPos >= m_cardPositionY && yPos < m_cardPositionY + m_cardSizeY) {
				int rightSideX = m_cardShortcuts[mHighlightedID].posX + m_cardShortcuts[mHighlightedID].sizeX;
				if (mHighlightedID < K_King-1) {
					rightSideX = m_cardShortcuts[mHighlightedID+1].posX;
				}

				int cornerMarge = mControlWidth / 40;
				if (xPos >= m_cardShortcuts[mHighlightedID].posX - cornerMarge && xPos <= rightSideX + cornerMarge) {
					return m_cardShortcuts[mHighlightedID];
				}
			}
		}

		m_selectionPctX = 0;
		m_selectionPctY = 0;
		
		// start at most important, right hand side card
		for (int c=K_King-1; c>=0; c--) {
			aCard = m_cardShortcuts[c];
			if (aCard.floaterTypeID == -1) continue;
			int posX = aCard.posX;
			int sizeX = aCard.sizeX + 0;
			int sizeY = aCard.sizeY + 0;
			if (yPos >= m_cardPositionY && yPos < m_cardPositionY + m_cardSizeY) {
				if ((xPos >= posX) && (xPos < posX + sizeX)) {
					yTest = yPos - aCard.posY;
					xTest = xPos - posX;
					m_selectionPctX = (short)(xTest * 100 / sizeX);
					m_selectionPctY = (short)(yTest * 100 / sizeY);
					return aCard;
				}
			}
		}
		return null;
	}

	/**
	 * Commits m_animateMoveInfo after an animation, or only refreshes when the animation already
	 * committed it. Pass choices are cleared first, whatever the move. Card plays and pass choices
	 * with element 4 at zero, and taking passed cards, are two-phase: while m_animateHandResetDone
	 * is false this returns true and waits to be called again, and after that it only refreshes.
	 * Other moves go to eng_playUserMove. A false result means the type was -1 or the engine
	 * rejected the move.
	 */
	@Override
	public boolean gameSpecificMakeMove(boolean cpuMove) {
		mHighlightedID = -1;
		mPassCardSelectionIndex = 0;
		mPassCardSelections[0] = -1;
		mPassCardSelections[1] = -1;
		mPassCardSelections[2] = -1;

		// A fresh deal resets the blind bid flag.
		if (m_animateMoveInfo[0] == EMoveShuffleAndDealHand) m_blindBidOptionPassed = 0;

		// Auto-play lasts only until the hand is resolved.
		if (m_animateMoveInfo[0] == EMoveResolveHandScore || m_animateMoveInfo[0] == EMoveResolveHandScore_alt) {
			m_autoPlayRemainingCards = false;
		}

		if (m_animateMoveInfo[0] == -1) {
			return false;
		} else if (m_animateMoveInfo[0] == EMoveResolveTrickScore) {
			// Trick resolutions are committed before their sweep animation starts, so only the
			// board needs redrawing here.
			refreshBoardState(false);
			return true;
		} else if ((m_animateMoveInfo[0] == EMovePlayCard || m_animateMoveInfo[0] == EMoveChoosePassCards)
				&& m_animateMoveInfo[4] == 0) {
			if (m_animateHandResetDone == false) {
				// do nothing right now, will be called again by the animation routine later
				return true;
			} else {
				refreshBoardState(false);
				return true;
			}
		} else if (m_animateMoveInfo[0] == EMoveTakePassedCards) {
			if (m_animateHandResetDone == false) {
				// do nothing right now, will be called again by the animation routine later
				return true;
			} else {
				refreshBoardState(false);
				return true;
			}
		} else if (m_animateMoveInfo[0] == EMovePlayCard && !getTapToClearTrick() && !m_animateHandResetDone) {
			// do nothing right now, will be called again by the animation routine later
			return true;
		} else {
			if (eng_playUserMove(m_animateMoveInfo)) {
				// Game over is posted with a 50 ms delay, after the refresh below has run.
				if (isGameOver()) {
					Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_GAME_OVER);
					mActivityHandler.sendMessageDelayed(msg, 50);
				} else if (isSFTMChoice()) {
					// for handling a shoot for the moon
					m_autoPlayRemainingCards = false;
				}
				refreshBoardState(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the four hand scores add up to the full total for the hand: 26 normally, or 16
	 * when m_rules % 10000 >= 1000, where a score entry 8 of 99 vetoes the result.
	 * updateUndoAndMenuButtons uses this to offer auto-play, and isAIMove uses it to hand over the
	 * remaining plays.
	 */
	public boolean allPointsWonInHand() {
		mScoreData = eng_getScoreData();
		boolean SFTM = false;
		if (m_rules % 10000 >= 1000) {
			SFTM = true;
		}
		if (!SFTM && (mScoreData[4] + mScoreData[5] + mScoreData[6] + mScoreData[7]) == 26) {
			return true;
		}
		if (SFTM && (mScoreData[4] + mScoreData[5] + mScoreData[6] + mScoreData[7]) == 16) {
			if (mScoreData[8] == 99) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * True only at the EStageResolveHandScore_sftm stage and only when m_rules >= 10000, so with
	 * the default rules of 2100 it is never true. gameSpecificMakeMove ends auto-play on reaching
	 * this stage, and rewindSingleMove never stops on it.
	 */
	public boolean isSFTMChoice() {
		if (eng_getGameStage() == EStageResolveHandScore_sftm && m_rules >= 10000) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets up the first phase of two-phase moves and sets m_animateHandResetDone, so the next
	 * gameSpecificMakeMove call only refreshes. Returns true when an animation was started and
	 * false when no case applies.
	 */
	@Override
	public boolean gameSpecificGetNextAnimation() {
		// Taking passed cards: playAIMove has already played the move and recorded mReceivedCards.
		// The received cards are reset to their hand slots and then flown in reverse, face down,
		// from the passing seat's spot: a pass to the left arrives from 203, a pass to the right
		// from 201, and a pass across from 202.
		if (m_animateMoveInfo[0] == EMoveTakePassedCards) {
			if (m_animateHandResetDone == false) {
				// Animate the received cards into the hand from the passing player's side
				clearAllDraggingAndAnimation();
				refreshBoardState(false);
				
				int mode = eng_getPassMode();
				GridSquareBase kickoffSquare;
				if (mode == EPassToLeft) {
					kickoffSquare = getSquare(203);
				} else if (mode == EPassToRight) {
					kickoffSquare = getSquare(201);
				} else {
					kickoffSquare = getSquare(202);
				}
				
				for (int cc=0; cc<K_King; cc++) {
					GridSquareBase square = m_cardShortcuts[cc];
					if (square.floaterTypeID == mReceivedCards[0]
						|| square.floaterTypeID == mReceivedCards[1]
						|| square.floaterTypeID == mReceivedCards[2]
					) {
						setBeingAnimated_FromToXY_Reverse(square.id, 
								kickoffSquare.posX, 
								kickoffSquare.posY);
						loadFloaterImage(m_cardShortcuts[cc].id,
								cardBacks[m_pieceType],
								(short)-1, Bitmap.Config.ARGB_8888);
						loadExtraImage(m_cardShortcuts[cc].id,
								-1, Bitmap.Config.RGB_565);
					}
				}
				
				// animate the pass cards into the hand
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi(m_fastAnimation ? 15 : 30, 10);

				Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_SWISH_SFX);
				mActivityHandler.sendMessage(msg);
				m_animateHandResetDone = true;
				return true;
			}
		
		} else if (m_animateMoveInfo[0] == EMoveChoosePassCards && m_animateMoveInfo[4] == 0) {
			// Choosing pass cards: the three chosen squares are blanked, the move is committed so
			// the engine removes the cards, and each remaining card slides to its new slot in the
			// shorter row. Cards are matched by code because square indices change once the hand
			// is re-sorted.
			if (m_animateHandResetDone == false) {
				// Remove the passed cards from the hand, then close up the remaining cards
				for (int cc=0; cc<K_King; cc++) {
					GridSquareBase cardSquare = m_cardShortcuts[cc];
					if (cardSquare.floaterTypeID == m_animateMoveInfo[1]
						|| cardSquare.floaterTypeID == m_animateMoveInfo[2]
						|| cardSquare.floaterTypeID == m_animateMoveInfo[3]
					) {
						loadFloaterImage(cc,
								-1, (short)-1, Bitmap.Config.ARGB_8888);
						loadExtraImage(cc,
								-1, Bitmap.Config.RGB_565);
					}
				}
				
				eng_playUserMove(m_animateMoveInfo);
				
				int [] orderedHand = getOrderedHand(PLAYER_HUMAN);
				getHandPositions(orderedHand);

				clearAllDraggingAndAnimation();
				for (int c=0; c<K_King; c++) {
					if (orderedHand[c] == -1) {
						// blank card found
						break;
					}

					// K_King means the card was not found, so that card is left where it is.
					int findAtIndex = K_King;
					for (int d=0; d<K_King; d++) {
					  if (m_cardShortcuts[d].floaterTypeID == orderedHand[c]) {
					  	findAtIndex = d;
					  	break;
					  }
					}
					if (findAtIndex < K_King) {
						setBeingAnimated_FromToXY(m_cardShortcuts[findAtIndex].id,
							m_cardPositionsX[c], m_cardPositionY);
					}
				}
				
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi(m_fastAnimation ? 10 : 20, 10);
				m_animateHandResetDone = true;
				return true;
			}

		} else if (m_animateMoveInfo[0] == EMovePlayCard && m_animateMoveInfo[4] == 0) {
			// Seat 0 playing a card: its hand square is blanked, the card is shown in trick square
			// 100, the move is committed, and the hand closes up in the same way as after passing.
			if (m_animateHandResetDone == false) {
				// Remove the played card from the hand and put it on the table, then close up the hand
				for (int c=0; c<K_King; c++) {
					GridSquareBase cardSquare = m_cardShortcuts[c];
					if (cardSquare.floaterTypeID == m_animateMoveInfo[1]) {
						loadFloaterImage(c,
								-1, (short)-1, Bitmap.Config.ARGB_8888);
						loadExtraImage(c,
								-1, Bitmap.Config.RGB_565);
						break;
					}
				}

				int [][] translation = cards;
				int [] translated = translation[m_pieceType];

				loadFloaterImage(100,
						cardBackdrops[m_pieceType], 
						(short)m_animateMoveInfo[1], Bitmap.Config.ARGB_8888);
				loadExtraImage(100, 
						translated[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);

				eng_playUserMove(m_animateMoveInfo);

				int [] orderedHand = getOrderedHand(PLAYER_HUMAN);
				getHandPositions(orderedHand);
				
				clearAllDraggingAndAnimation();
				for (int c=0; c<K_King; c++) {
					if (orderedHand[c] == -1) {
						break;
					}

					int findAtIndex = K_King;
					for (int d=0; d<K_King; d++) {
					  if (m_cardShortcuts[d].floaterTypeID == orderedHand[c]) {
					  	findAtIndex = d;
					  	break;
					  }
					}
					if (findAtIndex < K_King) {
						setBeingAnimated_FromToXY(m_cardShortcuts[findAtIndex].id,
							m_cardPositionsX[c], m_cardPositionY);
					}
				}
				
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi(m_autoPlayRemainingCards ? 6 : (m_fastAnimation ? 10 : 20), 10);
				m_animateHandResetDone = true;
				return true;
			}

		} else if (m_animateMoveInfo[0] == EMovePlayCard && !getTapToClearTrick() && !m_animateHandResetDone) {
			// table positions are indicated by indexes 100 onwards, in 4 directions
			int [] aCards = eng_getTableCards();
			// Plays by other seats show the card on the current player's trick square and hold it
			// there. The hold lasts 30 frames when three cards are already down, so the completed
			// trick stays visible longer, 5 frames otherwise, and 6 frames during auto-play.
			int counted = 0;
			for (int cc=0; cc<4; cc++) {
				if (aCards[cc] > 0) {
					counted++;
				}
			}
			int [][] translation = cards;
			int [] translated = translation[m_pieceType];
			loadFloaterImage(100+eng_getCurrentPlayer(),
					cardBackdrops[m_pieceType], 
					(short)m_animateMoveInfo[1], Bitmap.Config.ARGB_8888);
			loadExtraImage(100+eng_getCurrentPlayer(), 
					translated[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);

			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Auto(100, 100, 0, 0, m_autoPlayRemainingCards ? 6 : (counted == 3 ? 30 : 5), 10);
			m_animateHandResetDone = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * A part-jump UI animation leaves the board as it is; every other kind redraws from engine
	 * state.
	 */
	@Override
	public void postAnimationRefreshBoardState(boolean threadNotWaiting) {
		if (m_animateMoveType != ANIMATION_TYPE_PART_JUMP_UI) {
			refreshBoardState(threadNotWaiting);
		}
	}

	/**
	 * Counts the cards seat 0 still holds.
	 */
	public int getNumPlayerCards() {
		int [] orderedHand = getOrderedHand(PLAYER_HUMAN);
		int counter = 0;
		for (int cc=0; cc<K_King; cc++) {
			if (orderedHand[cc] >= 0) {
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * Rebuilds every square from engine state: the trick cards, the pass and two-of-clubs panels,
	 * then the hand row with raised, selected and dimmed cards, then the buttons and name colours.
	 * It also refreshes m_currentLegalMoveCount, which later loops over eng_getMoveData rely on.
	 */
	@Override
	public void refreshBoardState(boolean threadNotWaiting) {

		boolean reZoom = false;
		int totalCards = 0;
		
		// Wipe floaters from board ready to be redrawn from saved data
		clearGridSquareTempData();

		m_currentLegalMoveCount = eng_generateLegalMoves();

		// temporary data used to generate a shadow image
		loadFloaterImage(102,
			R.drawable.card_drop, 
			(short)-1, Bitmap.Config.ARGB_8888);
		// card_drop is loaded only to learn its bitmap index; square 102 is then emptied again so
		// it shows no card.
		mShadowImage = getSquare(102).floaterImageID;
		loadFloaterImage(102,
			-1, 
			(short)-1, Bitmap.Config.ARGB_8888);

		int [][] translation = cards;
		int [] translated = translation[m_pieceType];
		{
			int [] orderedHand = getOrderedHand(PLAYER_HUMAN);
			getHandPositions(orderedHand);

			//each player has a table position, fixed over time
			int [] tableCard = eng_getTableCards();
			for (int cc=0; cc<4; cc++) {
				if (tableCard[cc] > 0) {
					loadFloaterImage(100+cc,
							cardBackdrops[m_pieceType], 
							(short)tableCard[cc], Bitmap.Config.ARGB_8888);
					loadExtraImage(100+cc,
							translated[tableCard[cc]], Bitmap.Config.RGB_565);
				} else {
					loadFloaterImage(100+cc,
							-1, 
							(short)-1, Bitmap.Config.ARGB_8888);
					loadExtraImage(100+cc,
							-1, Bitmap.Config.RGB_565);
				}
			}
			
			int gameStage = eng_getGameStage();

			// The pass panel shows only on seat 0's pass turn. The Pass button is enabled once all
			// three slots are filled, and a single arrow shows the pass direction.
			if (m_passLayout != null) {
				m_passLayout.setVisibility(View.INVISIBLE);
				if (gameStage == EStageChoosePassCards && isHumanMove()) {
					m_passLayout.setVisibility(View.VISIBLE);
					if (m_passButton != null && m_arrowImages[0] != null && m_arrowImages[1] != null && m_arrowImages[2] != null) {
						m_passButton.setVisibility(View.INVISIBLE);
						m_arrowImages[0].setVisibility(View.INVISIBLE);
						m_arrowImages[1].setVisibility(View.INVISIBLE);
						m_arrowImages[2].setVisibility(View.INVISIBLE);
						m_passButton.setVisibility(View.VISIBLE);
						
						if (mPassCardSelections[0] != -1 && mPassCardSelections[1] != -1 && mPassCardSelections[2] != -1) {
							m_passButton.setEnabled(true);
							m_passButton.setTextColor(Color.argb(255, 0, 0, 0));
							m_passButton.setShadowLayer(1.5f, 1, 1, Color.argb(255, 255, 255, 255));
						} else {
							m_passButton.setEnabled(false);
							m_passButton.setTextColor(Color.argb(70, 0, 0, 0));
							m_passButton.setShadowLayer(1.5f, 1, 1, Color.argb(70, 255, 255, 255));
						}
						
						if (eng_getPassMode() == EPassToLeft) {
							m_arrowImages[0].setVisibility(View.VISIBLE);
						} else if (eng_getPassMode() == EPassToRight) {
							m_arrowImages[1].setVisibility(View.VISIBLE);
						} else if (eng_getPassMode() == EPassToOpposite) {
							m_arrowImages[2].setVisibility(View.VISIBLE);
						}
					}
				}
			}
			if (m_twoOfClubsLayout != null) {
				m_twoOfClubsLayout.setVisibility(View.INVISIBLE);
				if (gameStage == EStagePlayCard && isHumanMove()) {
					// show the two of clubs notice while the two of clubs is in the hand
					for (int cc=0; cc<13; cc++) {
						if (orderedHand[cc] != K_Clubs * 16 + K_Two) continue;
						m_twoOfClubsLayout.setVisibility(View.VISIBLE);
						break;
					}
					
				}
			}
			
			for (int cc=0; cc<K_King; cc++) {
				if (orderedHand[cc] >= 0) {
					totalCards++;
				}
			}

			// Hand squares are laid out for every stage from passing onward; during the deal they
			// keep whatever clearGridSquareTempData left.
			if (gameStage >= EStageChoosePassCards) {
				reZoom = false;
				// loop through all possible cards
				for (int cc=0; cc<K_King; cc++) {
					GridSquareBase square = getSquare(cc);
					square.posX = m_cardPositionsX[cc];
					square.posY = m_cardPositionY;
					// In the pass stage a selected card rises and so does the highlighted one, but
					// a card that is both selected and highlighted stays down. reZoom records that
					// some card is raised, which updateUndoAndMenuButtons counts as something to
					// undo.
					if (gameStage == EStageChoosePassCards) {
						if (mPassCardSelections[0] == cc || mPassCardSelections[1] == cc || mPassCardSelections[2] == cc) {
							if (mHighlightedID != cc) {
								square.posY -= m_selectedCardJump;
								reZoom = true;
							}
						} else {
							if (mHighlightedID == cc) {
								square.posY -= m_selectedCardJump;
								reZoom = true;
							}
						}
					} else {
						// while the whole hand is still held, raise the cards received in the pass a little
						if (m_raisePassedCards && gameStage == EStagePlayCard && totalCards == 13 && mHighlightedID == -1) {
							int [] passCards = eng_getPassCards();
							// Compares against the first twelve entries of the pass card list.
							for (int c=0; c<12; c++) {
								if (orderedHand[cc] == passCards[c]) {
									square.posY -= (short)(m_selectedCardJump / 2);
									break;
								}
							}
						}
						if (mHighlightedID == cc) {
							square.posY -= m_selectedCardJump;
							reZoom = true;
						}
					}
					if (orderedHand[cc] < 0) {
						loadFloaterImage(cc,
							-1, (short)-1, Bitmap.Config.ARGB_8888);
						loadExtraImage(cc, 
							-1, Bitmap.Config.RGB_565);
						loadHighlightImage(cc, -1);
					} else {
						if (isDemo()) {
							loadFloaterImage(cc,
								cardBackdrops[m_pieceType], 
								(short)orderedHand[cc], Bitmap.Config.ARGB_8888);
							loadExtraImage(cc,
								translated[orderedHand[cc]], Bitmap.Config.RGB_565);
							loadHighlightImage(cc, -1);
						} else {
							// With legal-move display on and seat 0 to play, a card counts as
							// legal only if some generated move plays it. The other cards get
							// card_overlay as a dimming highlight.
							boolean LEGAL = true;
							if (m_showLegalMoves && gameStage == EStagePlayCard && isHumanMove()) {
								LEGAL = false;
								for (int c=0; c<m_currentLegalMoveCount; c++) {
									mMoveData = eng_getMoveData(c);
									if (mMoveData[0] == EMovePlayCard && mMoveData[1] == orderedHand[cc]) {
										LEGAL = true;
										break;
									}
								}
							}
							loadFloaterImage(cc,
								cardBackdrops[m_pieceType], 
								(short)orderedHand[cc], Bitmap.Config.ARGB_4444);
							loadExtraImage(cc, 
								translated[orderedHand[cc]], Bitmap.Config.RGB_565);
							if (LEGAL) {
								loadHighlightImage(cc, -1);
							} else {
								loadHighlightImage(cc, R.drawable.card_overlay);
							}
						}
					}
				}//end of card loop
			}
		}

		updateUndoAndMenuButtons(reZoom);
		
		updatePlayerIndicators();
		
		invalidate();
	}
	
	/**
	 * Drops the thousands and above and the units digit: 2100 gives 100 - 0 = 100, and 12155 gives
	 * 155 - 5 = 150.
	 */
	public int getTargetScore() {
		return m_rules % 1000 - m_rules % 10;
	}
	
	/**
	 * Colours each seat's name and score, brightest for the seat to move and red once its total
	 * reaches the target, and writes the score text. During trick or hand resolution and passing,
	 * no seat is shown as to move. At a trick resolution in tap-to-clear mode, this also posts
	 * MESSAGE_HEARTS_TAP_TO_CLEAR, and refreshBoardState calls it on every refresh.
	 */
	public void updatePlayerIndicators() {
		
		int currentPlayer =  eng_getCurrentPlayer();
		int stage = eng_getGameStage();
		eng_getCurrentMoveInHistory();

		if (m_tricks != null) {

			boolean noArrow = false;
			if (stage == EStageResolveTrickScore || stage == EStageResolveHandScore || stage == EStageResolveHandScore_sftm || stage == EStageChoosePassCards) {
				noArrow = true;
				if (stage == EStageResolveTrickScore && getTapToClearTrick()) {
					Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_TAP_TO_CLEAR);
					mActivityHandler.sendMessage(msg);
				}
			}
			
			if (m_tricks != null) {
				mScoreData = eng_getScoreData();
				int targetScore = getTargetScore();

				for (int cc=0; cc<4; cc++) {
					if (currentPlayer == cc && !noArrow) {
						if (mScoreData[cc] >= targetScore) {
							if (m_names[cc] != null) {
								m_names[cc].setTextColor(Color.rgb(255, 0, 0));
							}
							m_tricks[cc].setTextColor(Color.rgb(255, 56, 56));
						} else {
							if (m_names[cc] != null) {
								m_names[cc].setTextColor(Color.rgb(255, 255, 255));
							}
							m_tricks[cc].setTextColor(Color.rgb(255, 255, 255));
						}
					} else {
						if (mScoreData[cc] >= targetScore) {
							if (m_names[cc] != null) {
								m_names[cc].setTextColor(Color.rgb(180, 28, 28));
							}
							m_tricks[cc].setTextColor(Color.rgb(180, 28, 28));
						} else {
							if (m_names[cc] != null) {
								m_names[cc].setTextColor(Color.rgb(180, 180, 180));
							}
							m_tricks[cc].setTextColor(Color.rgb(255, 255, 255));
						}
					}
				}
				
				// show the hand score next to the total only when the hand has scored points
				int noMoonive = 0;
				// When every total equals its hand score, as in the first hand, only the total is
				// shown. Otherwise, for a total of 30 with a hand score of 4, the text reads 30
				// (4).
				if (mScoreData[0] - mScoreData[4] == 0
					&& mScoreData[1] - mScoreData[5] == 0
					&& mScoreData[2] - mScoreData[6] == 0
					&& mScoreData[3] - mScoreData[7] == 0) {
					noMoonive = 1;
				}

				for (int cc=0; cc<4; cc++) {
					if (noMoonive != 0) {
						m_tricks[cc].setText("" + mScoreData[cc]);
					} else {
						m_tricks[cc].setText(String.format("%s (%s)",
							"" + mScoreData[cc],
							"" + mScoreData[4+cc]));
					}
				}
			}
		}
	}

	/**
	 * Returns a seat's cards sorted for display: hearts, clubs, diamonds, then spades, each by
	 * rising face. A suit offset of 100, 200, 300 or 400 is added, so 60, the queen of spades,
	 * becomes 460 and 34, the two of clubs, becomes 234. A bubble sort orders them, and % 100
	 * strips the offset because codes stay below 100. Empty slots are never swapped and keep their
	 * values.
	 */
	public int [] getOrderedHand(int inputPlayer) {
		int [] aHand = eng_getHandCards(inputPlayer);

		// group according to suits
		for (int cc=0; cc<13; cc++) {
			switch (aHand[cc]/16) {
			case 0:
				if (aHand[cc] > 0) {
					aHand[cc] += 100;
				}
				break;
			case 1:
				if (aHand[cc] > 0) {
					aHand[cc] += 300;	
				}
				break;
			case 2:
				if (aHand[cc] > 0) {
					aHand[cc] += 200;	
				}
				break;
			case 3:
				if (aHand[cc] > 0) {
					aHand[cc] += 400;	
				}
				break;
			default:
				break;
			}
		}
		
		// bubble sort
		boolean sortingCompleted = false;
		while (! sortingCompleted) {
			sortingCompleted = true;
			for (int cc=0; cc<K_King-1; cc++) {
				if (aHand[cc] > 0 && aHand[cc+1] > 0) {
					if (aHand[cc] > aHand[cc+1]) {
						int temp1 = aHand[cc];
						int temp2 = aHand[cc+1];
						aHand[cc] = temp2;
						aHand[cc+1] = temp1;
						sortingCompleted = false;
					}
				}
			}
		}

		for (int cc=0; cc<K_King; cc++) {
			aHand[cc] %= 100;
		}

		return aHand;
	}

	/**
	 * A draw counts as drawn for the user only when seat 0 shares the lowest total.
	 */
	public boolean userDrawVsAI() {
		if (isSinglePlayerGame() && isGameOver() && eng_testGameState() == EGameDraw) {
			int [] scores = eng_getScoreData();
			int lowest = 99999;
			for (int cc=0; cc<4; cc++) {
				if (scores[cc] < lowest) {
					lowest = scores[cc];
				}
			}
			if (lowest == scores[0]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A loss is any finished single-player result other than a seat 0 win or a draw, plus any draw
	 * where seat 0 is not among the lowest totals.
	 */
	public boolean userLostVsAI() {
		if (isSinglePlayerGame() && isGameOver()) {
			int resultState = eng_testGameState();
			if ((m_playerType[0] == PLAYER_HUMAN) && resultState != EGamePlayer0Win && resultState != EGameDraw) {
				return true;
			} else if (resultState == EGameDraw) {
				int [] scores = eng_getScoreData();
				int lowest = 99999;
				for (int cc=0; cc<4; cc++) {
					if (scores[cc] < lowest) {
						lowest = scores[cc];
					}
				}
				if (lowest != scores[0]) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public boolean userWonVsAI() {
		if (isSinglePlayerGame() && isGameOver()) {
			int resultState = eng_testGameState();
			if ((m_playerType[0] == PLAYER_HUMAN) && resultState == EGamePlayer0Win) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Paints in fixed layers: backgrounds, shadows, base images, still cards, then moving or
	 * forced-last cards such as the trick, then overlays and the foreground. Each square
	 * intersecting the clip is marked needsRendering, so still cards outside a partial invalidate
	 * are skipped, and the flag is cleared at the end. With this class's overrides, highlights are
	 * drawn after the card, on every square that has a highlight image, at full opacity.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		
		if (mViewInitialised == false) return;

		// Ensure non-null other wise may crash
		if (gridDefinition == null) return;
		if (importantSquares == null) return;

		boolean RENDER_HIGHLIGHTS = getRenderHighlights();
		boolean DURING_ANIMATION = getRenderHighlightsOnAnim() && RENDER_HIGHLIGHTS;
		boolean RENDER_HIGHLIGHTS_LAST = getRenderHighlightsLast();
		boolean OVERRIDE_HIGHLIGHT_TEST = getRenderHighlightsAlways();
		boolean IGNORE_SELECTED_PIECE = getIgnoreSelectedPieceForHighlights();
		
		///////////////////////////////////////////////
		// Only redraw the required area of the view
		///////////////////////////////////////////////
		canvas.getClipBounds(rectMaster);
		mPaint.setAlpha(255);
		final int squaresCount = importantSquares.length;
		// The clip test uses each square's unshifted bounds.
		for (GridSquareBase square : importantSquares) {
			rectTemp.set(square.posX, square.posY, square.posX + square.sizeX, square.posY + square.sizeY);
			if (Rect.intersects (rectMaster, rectTemp)) {
				square.needsRendering = true;
			}
		}

		if (mBitmapBackground != null) {
			if (mRotate90Degrees) {
				GridSquareBase square = gridDefinition[gridDefinition.length - 1][0];
				canvas.drawBitmap(mBitmapBackground, square.posX, square.posY, mPaint);
			} else {
				GridSquareBase square = gridDefinition[0][0];
				canvas.drawBitmap(mBitmapBackground, square.posX, square.posY, mPaint);
			}
		}
		if (mBitmapBackground2 != null) {
			// Draw backdrop layer
			if (mRotate90Degrees) {
				GridSquareBase square = gridDefinition[gridDefinition.length - 1][0];
				canvas.drawBitmap(mBitmapBackground2, square.posX, square.posY, mPaint);
			} else {
				GridSquareBase square = gridDefinition[0][0];
				canvas.drawBitmap(mBitmapBackground2, square.posX, square.posY, mPaint);
			}
		}
		
		DrawDropShadows(canvas);

		for (int c=0;c<squaresCount;c++) {

			GridSquareBase square = importantSquares[c];
			if (square.baseImageID >= 0 && square.needsRendering) {
				mPaint.setAlpha(square.baseAlpha);
				canvas.drawBitmap(mBitmapArray[importantSquares[c].baseImageID], 
						importantSquares[c].posX, importantSquares[c].posY, mPaint);
			}
		}
		// first set of pieces to place are objects which aren't being dragged and don't have a transition
		for (int c=0;c<squaresCount;c++) {

			GridSquareBase square = importantSquares[c];
			if (square.floaterImageID < 0) continue;
			
			if (square.beingAnimated == true) continue;
			// Forced-last squares are drawn in the later loop, so they end up above every still
			// card.
			if (square.forceRenderLast == true) continue;
			if (square.needsRendering == false) continue;

			if (square.floaterRotation_Fixed != 0.0f) {
				canvas.save();
				canvas.rotate(square.floaterRotation_Fixed,
					square.posX + square.floaterShiftX + square.sizeX / 2.0f,
					square.posY + square.floaterShiftY + square.sizeY / 2.0f);
			}

			if (RENDER_HIGHLIGHTS && RENDER_HIGHLIGHTS_LAST == false) {
				if (square.highlightImageID >= 0) {
					if (importantSquares[c].floaterTypeID == mHighlightedID || OVERRIDE_HIGHLIGHT_TEST) {
						if (mPieceSelected == false && IGNORE_SELECTED_PIECE == false) {
							mPaint.setAlpha(128);
						} else {
							mPaint.setAlpha(255);
						}
						canvas.drawBitmap(mBitmapArray[importantSquares[c].highlightImageID],
								importantSquares[c].posX + importantSquares[c].floaterShiftX, 
								importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
					}
				}
			}
			
			mPaint.setAlpha(importantSquares[c].floaterAlpha);
			canvas.drawBitmap(mBitmapArray[importantSquares[c].floaterImageID],
					importantSquares[c].posX + importantSquares[c].floaterShiftX,
					importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
					
			if (importantSquares[c].extraImageID >= 0) {
				try {
					mPaint.setAlpha(importantSquares[c].extraAlpha);
					canvas.drawBitmap(mBitmapArray[importantSquares[c].extraImageID],
							importantSquares[c].posX + importantSquares[c].floaterShiftX + importantSquares[c].extraShiftX,
							importantSquares[c].posY + importantSquares[c].floaterShiftY + importantSquares[c].extraShiftY, mPaint);
				} catch (Throwable t) {
					importantSquares[c].extraImageID = importantSquares[c].extraImageID;
				}
			}
			
			if (RENDER_HIGHLIGHTS && RENDER_HIGHLIGHTS_LAST) {
				if (square.highlightImageID >= 0) {
					if (importantSquares[c].floaterTypeID == mHighlightedID || OVERRIDE_HIGHLIGHT_TEST) {
						if (mPieceSelected == false && IGNORE_SELECTED_PIECE == false) {
							mPaint.setAlpha(128);
						} else {
							mPaint.setAlpha(255);
						}
						canvas.drawBitmap(mBitmapArray[importantSquares[c].highlightImageID],
								importantSquares[c].posX + importantSquares[c].floaterShiftX, 
								importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
					}
				}
			}

			if (importantSquares[c].floaterRotation_Fixed != 0.0f) {
				canvas.restore();
			}
		}
		// second set of pieces to place are objects which are being dragged or have a transition, each followed by its overlay
		for (int c=0;c<squaresCount;c++) {

			GridSquareBase square = importantSquares[c];
			if (square.floaterImageID >= 0 && (square.beingAnimated || square.forceRenderLast)) {
				if (square.floaterRotation != 0.0f || square.scaleX != 1.0f || square.scaleY != 1.0f) {
					canvas.save();
					if (importantSquares[c].floaterRotation != 0.0f) {
						canvas.rotate(importantSquares[c].floaterRotation, 
							(importantSquares[c].posX + importantSquares[c].floaterShiftX + importantSquares[c].sizeX / 2.0f), 
							(importantSquares[c].posY + importantSquares[c].floaterShiftY + importantSquares[c].sizeY / 2.0f));
					}
					if (importantSquares[c].scaleX != 1.0f || importantSquares[c].scaleY != 1.0f) {
						float sx = importantSquares[c].scaleX;
						float sy = importantSquares[c].scaleY;
						canvas.scale(sx, sy, 
							(importantSquares[c].posX + importantSquares[c].floaterShiftX + importantSquares[c].sizeX / 2.0f),
							(importantSquares[c].posY + importantSquares[c].floaterShiftY + importantSquares[c].sizeY / 2.0f));
					}
				}
						
				if (DURING_ANIMATION && RENDER_HIGHLIGHTS && RENDER_HIGHLIGHTS_LAST == false) {
					if (square.highlightImageID >= 0) {
						if (importantSquares[c].floaterTypeID == mHighlightedID || OVERRIDE_HIGHLIGHT_TEST) {

							if (mPieceSelected == false && IGNORE_SELECTED_PIECE == false) {
								mPaint.setAlpha(128);
							} else {
								mPaint.setAlpha(255);
							}
							canvas.drawBitmap(mBitmapArray[importantSquares[c].highlightImageID],
									importantSquares[c].posX + importantSquares[c].floaterShiftX, 
									importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
						}
					}
				}
				
				mPaint.setAlpha(importantSquares[c].floaterAlpha);

				canvas.drawBitmap(mBitmapArray[importantSquares[c].floaterImageID],
						importantSquares[c].posX + importantSquares[c].floaterShiftX,
						importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
						
				if (importantSquares[c].extraImageID >= 0) {
					try {
						mPaint.setAlpha(importantSquares[c].extraAlpha);
						canvas.drawBitmap(mBitmapArray[importantSquares[c].extraImageID],
								importantSquares[c].posX + importantSquares[c].floaterShiftX + importantSquares[c].extraShiftX,
								importantSquares[c].posY + importantSquares[c].floaterShiftY + importantSquares[c].extraShiftY, mPaint);
					} catch (Throwable t) {
						importantSquares[c].extraImageID = importantSquares[c].extraImageID;
					}
					mPaint.setAlpha(255);
				}
				
				if (DURING_ANIMATION && RENDER_HIGHLIGHTS && RENDER_HIGHLIGHTS_LAST) {
					if (square.highlightImageID >= 0) {
						if (importantSquares[c].floaterTypeID == mHighlightedID || OVERRIDE_HIGHLIGHT_TEST) {
							if (mPieceSelected == false && IGNORE_SELECTED_PIECE == false) {
								mPaint.setAlpha(128);
							} else {
								mPaint.setAlpha(255);
							}
							
							canvas.drawBitmap(mBitmapArray[importantSquares[c].highlightImageID],
									importantSquares[c].posX + importantSquares[c].floaterShiftX, 
									importantSquares[c].posY + importantSquares[c].floaterShiftY, mPaint);
						}
					}
				}

				if (importantSquares[c].floaterRotation != 0.0f || importantSquares[c].scaleX != 1.0f || importantSquares[c].scaleY != 1.0f) {
					canvas.restore();
				}
			}

			// Overlays are drawn in the second loop for every square that needs rendering, above
			// that square's card.
			if (square.overlayImageID >= 0 && square.needsRendering) {
				mPaint.setAlpha(square.overlayAlpha);
				canvas.drawBitmap(mBitmapArray[importantSquares[c].overlayImageID], 
						importantSquares[c].posX, importantSquares[c].posY, mPaint);
			}
			importantSquares[c].needsRendering = false;
		}
		
		if (mBitmapForeground != null) {
			mPaint.setAlpha(255);
			if (mRotate90Degrees) {
				GridSquareBase square = gridDefinition[gridDefinition.length - 1][0];
				canvas.drawBitmap(mBitmapForeground, square.posX, square.posY, mPaint);
			} else {
				GridSquareBase square = gridDefinition[0][0];
				canvas.drawBitmap(mBitmapForeground, square.posX, square.posY, mPaint);
			}
		}
	}
	
	/**
	 * While a finger moves over the hand in the play or pass stage, the card under it becomes
	 * highlighted and the row redraws.
	 */
	@Override
	public int gameSpecificDragFunction(short positionX, short positionY) {
		if (isGameOver() || m_boardLocked || m_inactiveBoard) {
			return 0;
		}
		int gameStage = eng_getGameStage();
		if ((gameStage == EStagePlayCard || gameStage == EStageChoosePassCards) && isHumanMove()) {
			GridSquareBase square = selectCard(positionX, positionY, false);
			if (square != null) {
				mHighlightedID = square.id;
				refreshBoardState(false);
			}
		}
		return 1;
	}

	/**
	 * On release over a card in the play stage without tap-to-play, the card is played if some
	 * legal move plays it; otherwise the illegal reason is worked out and reported, and the
	 * highlight is dropped. In the pass stage the card is toggled in the selection. The result is
	 * 1 only after a card play has started.
	 */
	@Override
	public int gameSpecificFinishDrag(short positionX, short positionY) {
		if (isGameOver() || m_boardLocked || m_inactiveBoard) {
			return 0;
		}
		int gameStage = eng_getGameStage();
		if ((gameStage == EStagePlayCard || gameStage == EStageChoosePassCards) && isHumanMove()) {
			GridSquareBase square = selectCard(positionX, positionY, false);
			if (square != null && !m_tapToPlay && gameStage == EStagePlayCard) {
				mHighlightedID = square.id;
				//perform moves check
				m_currentLegalMoveCount = eng_generateLegalMoves();
				// If any legal move plays the two of clubs, that card must lead, which explains a
				// refusal on an empty trick.
				boolean heartLeadRestriction = false;
				for (int c=0; c<m_currentLegalMoveCount; c++) {
					m_animateMoveInfo = eng_getMoveData(c);
					if (m_animateMoveInfo[1] == K_Clubs * 16 + K_Two) {
						heartLeadRestriction = true;
					}
					if (m_animateMoveInfo[0] == EMovePlayCard && m_animateMoveInfo[1] == square.floaterTypeID) {
						// found
						setupCardMoveAnim(false, mHighlightedID, 100);
						return 1;
					}
				}
				int [] tableCard = eng_getTableCards();
				int onTable = 0;
				for (int cc=0; cc<4; cc++) {
					if (tableCard[cc] > 0) {
						onTable++;
					}
				}
				int [] handCards = eng_getHandCards(PLAYER_HUMAN);
				int inHand = 0;
				for (int c=0; c<13; c++) {
					if (handCards[c] > 0) {
						inHand++;
					}
				}
				mIllegalMoveType = 0;
				// Checks run in order and the first match wins; inHand == 13 means the first
				// trick.
				if (eng_getHeartsBroken() == 0 && square.floaterTypeID/16 == K_Hearts && onTable == 0) {
					// Hearts not broken
					mIllegalMoveType = 1;
				} else if (onTable == 0 && heartLeadRestriction) {
					//two of clubs not lead
					mIllegalMoveType = 2;
				} else if ((square.floaterTypeID/16 == K_Hearts || square.floaterTypeID == K_Spades * 16 + K_Queen) && inHand == 13) {
					// open hearts (or queen of spades)
					mIllegalMoveType = 3;
				}
				// Reported even when no reason matched, in which case mIllegalMoveType stays 0.
				Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_ILLEGAL_MOVE);
				mActivityHandler.sendMessage(msg);
				mHighlightedID = -1;
				refreshBoardState(false);
			}
			if (gameStage == EStageChoosePassCards) {
				if (square != null) {
					// Adding fills the first free slot; when all three are full, the most recently
					// added slot is replaced. Removing clears the slot and shifts later choices
					// left: [3, 7, 9] minus 3 becomes [7, 9, -1], with index 2.
					if (mPassCardSelections[0] != square.id && mPassCardSelections[1] != square.id && mPassCardSelections[2] != square.id) {
						boolean added = false;
						for (int c=0; c<3; c++) {
							if (mPassCardSelections[c] == -1) {
								mPassCardSelections[c] = square.id;
								mPassCardSelectionIndex = (short)c;
								added = true;
								break;
							}
						}
						if (added == false) {
							mPassCardSelections[mPassCardSelectionIndex] = square.id;
						}
					} else {
						for (int c=0; c<3; c++) {
							if (mPassCardSelections[c] == square.id) {
								mPassCardSelections[c] = -1;
							}
						}
						//cards can be removed from any position, so cascade those to the right
						mPassCardSelectionIndex = 2;
						for (int c=0; c<2; c++) {
							if (mPassCardSelections[c] == -1) {
								mPassCardSelections[c] = mPassCardSelections[c+1];
								mPassCardSelections[c+1] = -1;
								mPassCardSelectionIndex = (short)(c+1);
							}
						}
					}
				}

				mHighlightedID = -1;
				refreshBoardState(false);
			}
		}
		return 0;
	}

	/**
	 * Any square accepts a drop; legality is checked on release instead.
	 */
	@Override
	public boolean gameSpecificIsLegalDragTarget(int targetID) {
		return true;
	}
	
	/**
	 * Handles a press, first abandoning any running hint search. At a trick resolution in
	 * tap-to-clear mode, the press commits the resolution and sweeps the four trick squares to the
	 * winner's off-screen spot. In the play or pass stage it highlights the pressed card; with
	 * tap-to-play, it posts MESSAGE_HEARTS_TAP_TO_PLAY when that card is playable and leaves the
	 * matching move in m_animateMoveInfo.
	 */
	@Override
	public boolean selectPieceFromPointer(short xPosition, short yPosition) {
		if (isGameOver() || m_boardLocked || m_inactiveBoard) return false;

		if (isHintThinkingInProgress()) {
			abandonAISearch();
		}
		
		int [] plays = null;
		int gameStage = eng_getGameStage();
		boolean isHumanMove = isHumanMove();
		if (gameStage == EStageResolveTrickScore && getTapToClearTrick()) {
			plays = eng_getMoveData(0);
			m_animateMoveInfo = plays;
			eng_playUserMove(m_animateMoveInfo);
			int playerThatScored = eng_getLastWinner();
			
			// sweep the trick off the table towards the winning player
			clearAllDraggingAndAnimation();
			int winningPlayerSquare = playerThatScored + 200;
			setBeingAnimated_FromTo(100, winningPlayerSquare);
			setBeingAnimated_FromTo(101, winningPlayerSquare);
			setBeingAnimated_FromTo(102, winningPlayerSquare);
			setBeingAnimated_FromTo(103, winningPlayerSquare);
			
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi(m_fastAnimation ? 12 : 20, 15);
			Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_PIECE_SFX);
			mActivityHandler.sendMessage(msg);
			updateUndoAndMenuButtons(false);
			return false;
		} else if ((gameStage == EStagePlayCard || gameStage == EStageChoosePassCards) && isHumanMove) {
			mPieceSelected = true;
			GridSquareBase square = selectCard(xPosition, yPosition, true);
			if (square != null) {
				mHighlightedID = square.id;
				GridSquareBase cardSquare = m_cardShortcuts[mHighlightedID];
				//perform moves check
				int [] anotherMoveResult;
				m_currentLegalMoveCount = eng_generateLegalMoves();
				if (m_tapToPlay && gameStage == EStagePlayCard) {
					for (int c=0; c<m_currentLegalMoveCount; c++) {
						anotherMoveResult = eng_getMoveData(c);
						m_animateMoveInfo = anotherMoveResult;
						if (m_animateMoveInfo[1] == cardSquare.floaterTypeID) {
							Message msg4 = mActivityHandler.obtainMessage(MESSAGE_HEARTS_TAP_TO_PLAY);
							mActivityHandler.sendMessage(msg4);
							break;
						}
					}
				}
			} else if (mHighlightedID != -1 && m_tapToPlay && gameStage == EStagePlayCard
					&& yPosition < m_cardPositionY - m_selectedCardJump) {
				// A press above the top of a raised card, with a card highlighted in tap-to-play
				// mode, confirms the play or reports why it is refused.
				GridSquareBase cardSquare = m_cardShortcuts[mHighlightedID];
				//perform moves check
				int [] anotherMoveResult;
				m_currentLegalMoveCount = eng_generateLegalMoves();
				boolean heartLeadRestriction = false;
				for (int c=0; c<m_currentLegalMoveCount; c++) {
					anotherMoveResult = eng_getMoveData(c);
					m_animateMoveInfo = anotherMoveResult;
					if (m_animateMoveInfo[1] == K_Clubs * 16 + K_Two) {
						heartLeadRestriction = true;
					}
					if (m_animateMoveInfo[0] == EMovePlayCard && m_animateMoveInfo[1] == cardSquare.floaterTypeID) {
						// found
						setupCardMoveAnim(false, mHighlightedID, 100);
						return false;
					}
				}
				int [] tableCard = eng_getTableCards();
				int onTable = 0;
				for (int cc=0; cc<4; cc++) {
					if (tableCard[cc] > 0) {
						onTable++;
					}
				}
				int [] orderedHand = eng_getHandCards(PLAYER_HUMAN);
				int inHand = 0;
				for (int c=0; c<13; c++) {
					if (orderedHand[c] > 0) {
						inHand++;
					}
				}
				mIllegalMoveType = 0;
				if (eng_getHeartsBroken() == 0 && cardSquare.floaterTypeID/16 == K_Hearts && onTable == 0) {
					// Hearts not broken
					mIllegalMoveType = 1;
				} else if (onTable == 0 && heartLeadRestriction) {
					//two of clubs not lead
					mIllegalMoveType = 2;
				} else if ((cardSquare.floaterTypeID/16 == K_Hearts || cardSquare.floaterTypeID == K_Spades * 16 + K_Queen ) && inHand == 13) {
					// open hearts (or queen of spades)
					mIllegalMoveType = 3;
				}
				Message msg4 = mActivityHandler.obtainMessage(MESSAGE_HEARTS_ILLEGAL_MOVE);
				mActivityHandler.sendMessage(msg4);
				mHighlightedID = -1;
				refreshBoardState(false);
				return false;
			} else {
				mHighlightedID = -1;
			}
			refreshBoardState(false);
			return true;
		}
		return false;
	}
	
	/**
	 * These overrides make onDraw draw highlights after each card, on every square that has a
	 * highlight image, at full opacity.
	 */
	@Override
	public boolean getRenderHighlights() {
		return true;
	}
	@Override
	public boolean getRenderHighlightsLast() {
		return true;
	}
	@Override
	public boolean getRenderHighlightsAlways() {
		return true;
	}
	@Override
	public boolean getIgnoreSelectedPieceForHighlights() {
		return true;
	}

	/**
	 * Demo and inactive boards take no focus, so they receive no keys.
	 */
	@Override
	public void onSizeChangedSpecific(int w, int h) {
		if (isDemo() || m_inactiveBoard) {
			setFocusable(false);
		}
	}

	/**
	 * Keys are consumed without action unless the view is in normal access mode, the event is a
	 * key press, and the game is live and unlocked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (viewAccessMode != 0) {
			return true;
		}
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		if (!isGameOver() && !m_boardLocked && !m_inactiveBoard) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Gaining or losing focus repaints the view. The board state is redrawn only when the grid
	 * exists, the access mode is normal and the board is unlocked.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		mHasFocus = gainFocus;
		invalidate();
		// Must not be null
		if (gridDefinition == null)
			return;
		if (viewAccessMode != 0 || !isBoardUnlocked()) {
		} else {
			refreshBoardState(false);
		}
	}
	
	/**
	 * Rebuilds the grid; positions and card images are recomputed only when
	 * rotated_equals_landscape is set. Always returns true.
	 */
	public boolean reInitViewMidGame(boolean runningOnTablet, boolean rotated_equals_landscape) {
		defineGrid(basicBoardIDs, basicBoardEstateX, basicBoardEstateY);
		if (rotated_equals_landscape) {
			refreshGridPositions(mControlWidth, mControlHeight);
			refreshBoardState(false);
		}
		return true;
	}

	/**
	 * Carries out the move an AI search left in the engine. Outside hint mode, computer card plays
	 * fly from the seat's off-screen spot to its trick square, seat 0 plays fly from the hand,
	 * passed cards are taken and the hand re-laid, trick resolutions sweep to the winner, and any
	 * other move is committed at once with handler message 0. In hint mode the suggested cards are
	 * only highlighted or preselected. Nothing happens until layout has cached the hand squares.
	 */
	public void playAIMove() {
		for (int cc=0; cc<K_King; cc++) {
			if (m_cardShortcuts[cc] == null) {
				return;
			}
		}
		m_animateMoveInfo = eng_getMoveData(-1);

		// fill in any pass card the engine left empty with a remaining card from the end of the hand
		if (m_animateMoveInfo[0] == EMoveChoosePassCards
			&& (m_animateMoveInfo[1] == 0 || m_animateMoveInfo[2] == 0 || m_animateMoveInfo[3] == 0)) {
			// Each empty slot takes the last card in the passer's hand that is not already chosen.
			// For [2, 40, 0, 0, p], slot 2 gets the hand's last card other than 40, then slot 3
			// gets the last card other than both.
			int [] aHand = eng_getHandCards(m_animateMoveInfo[4]);
			for (int c=1; c<=3; c++) {
				if (m_animateMoveInfo[c] <= 0) {
					for (int d=aHand.length-1; d>=0; d--) {
						int card = aHand[d];
						if (card > 0 && card != m_animateMoveInfo[1] && card != m_animateMoveInfo[2] && card != m_animateMoveInfo[3]) {
							m_animateMoveInfo[c] = card;
							break;
						}
					}
				}
			}
		}

		// The search is over, so the thinking animation stops and hides. Focus returns unless this
		// is a demo or an inactive board.
		if (m_thinkingAnim != null) {
			AnimationDrawable hatFrameAnimation = (AnimationDrawable)m_thinkingAnim.getDrawable();
			if (hatFrameAnimation != null) {
				hatFrameAnimation.stop();
				m_thinkingAnim.setVisibility(View.INVISIBLE);
			}
		}

		if (!isDemo() && !m_inactiveBoard) {
			setFocusable(true);
		}

		if (m_animateMoveType != ANIMATION_TYPE_HINT) {
			if (m_animateMoveInfo[0] == EMovePlayCard) {
				int playerNum = eng_getCurrentPlayer();
				if (playerNum != PLAYER_HUMAN) {
					// computer players play from their off-screen position
					int [] translated = cards[m_pieceType];
					loadFloaterImage(playerNum + 200,
							cardBackdrops[m_pieceType],
							(short)m_animateMoveInfo[1], Bitmap.Config.ARGB_8888);
					loadExtraImage(playerNum + 200,
							translated[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);
					setupCardMoveAnim(false, playerNum + 200, playerNum + 100);
					return;
				}
				int findAtIndex = -1;
				for (int c=0; c<K_King; c++) {
					if (m_cardShortcuts[c].floaterTypeID == m_animateMoveInfo[1]) {
						findAtIndex = c;
						break;
					}
				}
				if (findAtIndex != -1) {
					setupCardMoveAnim(false, findAtIndex, playerNum + 100);
					return;
				}
				// A played card missing from the hand squares is committed directly, and message 0
				// is posted.
				gameSpecificMakeMove(false);
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0));
				return;
			}
			// Taking passed cards is committed here, unlike the two-phase card plays. The hands
			// before and after are compared to find up to three new codes, the hand slides to its
			// new layout, and m_animateHandResetDone false lets gameSpecificGetNextAnimation then
			// fly the new cards in.
			if (m_animateMoveInfo[0] == EMoveTakePassedCards) {
				clearAllDraggingAndAnimation();
				int [] orderedHand = getOrderedHand(PLAYER_HUMAN);
				getHandPositions(orderedHand);
				int [] previousHand = new int[K_King];
				for (int c=0; c<K_King; c++) {
					previousHand[c] = orderedHand[c];
					if (orderedHand[c] == -1) {
						break;
					}
				}

				eng_playUserMove(m_animateMoveInfo);

				int [] newHand = getOrderedHand(PLAYER_HUMAN);
				getHandPositions(newHand);

				// remember the received cards, they are animated in later
				int received = 0;
				for (int c=0; c<K_King && received < 3; c++) {
					boolean found = false;
					for (int d=0; d<K_King; d++) {
						if (previousHand[d] == newHand[c]) {
							found = true;
							break;
						}
					}
					if (!found) {
						mReceivedCards[received++] = (short)newHand[c];
					}
				}

				for (int c=0; c<K_King; c++) {
					if (newHand[c] == -1) {
						break;
					}

					int findAtIndex = K_King;
					for (int d=0; d<K_King; d++) {
						if (m_cardShortcuts[d].floaterTypeID == newHand[c]) {
							findAtIndex = d;
							break;
						}
					}
					if (findAtIndex < K_King) {
						setBeingAnimated_FromToXY(m_cardShortcuts[findAtIndex].id,
							m_cardPositionsX[c], m_cardPositionY);
					}
				}

				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi(m_fastAnimation ? 10 : 20, 10);
				m_animateHandResetDone = false;
				return;
			}
			// The trick is resolved in the engine first, so eng_getLastWinner names the seat the
			// cards sweep toward.
			if (m_animateMoveInfo[0] == EMoveResolveTrickScore) {
				eng_playUserMove(m_animateMoveInfo);
				int winningPlayerSquare = eng_getLastWinner() + 200;
				setBeingAnimated_FromTo(100, winningPlayerSquare);
				setBeingAnimated_FromTo(101, winningPlayerSquare);
				setBeingAnimated_FromTo(102, winningPlayerSquare);
				setBeingAnimated_FromTo(103, winningPlayerSquare);
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi(m_autoPlayRemainingCards ? 6 : (m_fastAnimation ? 12 : 20), 15);
				Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_PIECE_SFX);
				mActivityHandler.sendMessage(msg);
				return;
			}
			gameSpecificMakeMove(false);
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0));
			return;
		}

		// hint: highlight the suggested cards instead of playing them
		if (m_animateMoveInfo[0] == EMovePlayCard) {
			for (int c=K_King-1; c>=0; c--) {
				GridSquareBase cardSquare = m_cardShortcuts[c];
				if (cardSquare.floaterTypeID != -1 && m_animateMoveInfo[1] == cardSquare.floaterTypeID) {
					mHighlightedID = cardSquare.id;
					break;
				}
			}
			refreshBoardState(false);
			return;
		}
		// A pass hint fills mPassCardSelections with the square indices of the suggested cards,
		// scanning from the right and stopping after three.
		if (m_animateMoveInfo[0] == EMoveChoosePassCards) {
			int selected = 0;
			for (int c=K_King-1; c>=0; c--) {
				short floaterTypeID = m_cardShortcuts[c].floaterTypeID;
				if (floaterTypeID != -1) {
					if (m_animateMoveInfo[1] == floaterTypeID || m_animateMoveInfo[2] == floaterTypeID
							|| m_animateMoveInfo[3] == floaterTypeID) {
						mPassCardSelections[selected] = (short)c;
						if (++selected == 3) {
							break;
						}
					}
				}
			}
			refreshBoardState(false);
			return;
		}
	}

	/**
	 * Acts only when all three slots are filled. The move carries the card codes and the current
	 * player in element 4, and the cards fly face down to the receiver: 201 for left, 203 for
	 * right, 202 across. The engine is not told yet; with m_animateHandResetDone false,
	 * gameSpecificGetNextAnimation commits the move and closes up the hand.
	 */
	public void playPassMove() {
		if (mPassCardSelections[0] != -1 && mPassCardSelections[1] != -1 && mPassCardSelections[2] != -1) {
			m_animateMoveInfo = new int[5];
			m_animateMoveInfo[0] = EMoveChoosePassCards;
			m_animateMoveInfo[1] = m_cardShortcuts[mPassCardSelections[0]].floaterTypeID;
			m_animateMoveInfo[2] = m_cardShortcuts[mPassCardSelections[1]].floaterTypeID;
			m_animateMoveInfo[3] = m_cardShortcuts[mPassCardSelections[2]].floaterTypeID;
			m_animateMoveInfo[4] = eng_getCurrentPlayer();

			clearAllDraggingAndAnimation();

			// send the selected cards towards the receiving player
			int mode = eng_getPassMode();
			GridSquareBase targetSquare;
			if (mode == EPassToLeft) {
				targetSquare = getSquare(201);
			} else if (mode == EPassToRight) {
				targetSquare = getSquare(203);
			} else {
				targetSquare = getSquare(202);
			}

			for (int c=0; c<3; c++) {
				setBeingAnimated_FromToXY(m_cardShortcuts[mPassCardSelections[c]].id,
						targetSquare.posX, targetSquare.posY);
			}
			for (int c=0; c<3; c++) {
				GridSquareBase cardSquare = m_cardShortcuts[mPassCardSelections[c]];
				loadFloaterImage(cardSquare.id,
						cardBacks[m_pieceType],
						cardSquare.floaterTypeID, Bitmap.Config.ARGB_8888);
				loadExtraImage(m_cardShortcuts[mPassCardSelections[c]].id,
						-1, Bitmap.Config.RGB_565);
			}

			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi(m_fastAnimation ? 10 : 20, 10);
			Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_SWISH_SFX);
			mActivityHandler.sendMessage(msg);
			updateUndoAndMenuButtons(false);
			m_animateHandResetDone = false;
		}
	}

	/**
	 * Commits a normal hand resolution at once and posts handler message 0; the elements after the
	 * type are zero.
	 */
	public void playResolveHandScore() {
		m_animateMoveInfo = new int[5];
		m_animateMoveInfo[0] = EMoveResolveHandScore;
		m_animateMoveInfo[1] = 0;
		m_animateMoveInfo[2] = 0;
		m_animateMoveInfo[3] = 0;
		m_animateMoveInfo[4] = 0;
		gameSpecificMakeMove(false);
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0));
	}

	/**
	 * Same as playResolveHandScore, but with the alternative resolution type.
	 */
	public void playResolveHandScore_alt() {
		m_animateMoveInfo = new int[5];
		m_animateMoveInfo[0] = EMoveResolveHandScore_alt;
		m_animateMoveInfo[1] = 0;
		m_animateMoveInfo[2] = 0;
		m_animateMoveInfo[3] = 0;
		m_animateMoveInfo[4] = 0;
		gameSpecificMakeMove(false);
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0));
	}
	
	/**
	 * Starts a one-card flight from kickoffSquare to endSquare and clears the phase flag. The four
	 * trick squares are drawn last, so cards arriving on the table stay on top. The flight takes 6
	 * frames during auto-play, 12 in fast mode and 20 otherwise.
	 */
	public void setupCardMoveAnim(boolean hintAnimation, int kickoffSquare, int endSquare) {
		// 0 - clear existing animations
		clearAllDraggingAndAnimation();
		
		m_animateHandResetDone = false;
		
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		if (hintAnimation) {
			m_animateMoveType = ANIMATION_TYPE_HINT;
		}
		// 1 - table cards are drawn on top of everything else
		GridSquareBase table0 = m_tableShortcuts[0];
		if (table0 != null) {
			table0.forceRenderLast = true;
			table0 = m_tableShortcuts[1];
			table0.forceRenderLast = true;
			table0 = m_tableShortcuts[2];
			table0.forceRenderLast = true;
			table0 = m_tableShortcuts[3];
			table0.forceRenderLast = true;
		}

		// cards coming from the side players are rotated while they travel
		float startRotation = 0.0f;
		float endRotation = 0.0f;
		// Start rotation depends on the source. Hand squares and 200 start upright, 201 starts at
		// 90 degrees, 202 at 180, and 203 at 270 turning on to 360, so every card ends upright.
		if (kickoffSquare == 200) {
		} else if (kickoffSquare == 201) {
			startRotation = 90.0f;
		} else if (kickoffSquare == 202) {
			startRotation = 180.0f;
		} else if (kickoffSquare == 203) {
			startRotation = 270.0f;
			endRotation = 360.0f;
		}
		
		setupAnimation_Auto(kickoffSquare, endSquare, startRotation, endRotation, 
				m_autoPlayRemainingCards ? 6 : (m_fastAnimation ? 12 : 20), 15);

		Message msg = mActivityHandler.obtainMessage(MESSAGE_HEARTS_SWISH_SFX);
		mActivityHandler.sendMessage(msg);
		updateUndoAndMenuButtons(false);
	}
	
	/**
	 * Moves the engine to a history position and redraws that position.
	 */
	public void repositionGameInReview(int moveNum) {
		eng_jumpToGivenMove(moveNum);

		refreshBoardState(false);
		
		return;
	}

	public void unlockBoard() {
		m_boardLocked = false;
	}

	/**
	 * Enables or dims the control buttons. Undo needs an interruptible human turn plus either more
	 * than one move in history or a raised card; the menu needs only an interruptible human turn.
	 * The auto-play button appears when the hand's points are all taken and seat 0, holding more
	 * than one card, is to play; while it shows, the speed button is left untouched. The dimming
	 * is a zero-length AlphaAnimation held at 0.6 opacity by setFillAfter.
	 */
	public void updateUndoAndMenuButtons(boolean reZoom) {
		
		//undo button
		if (m_undoButton != null) {
			boolean hatched = false;
			if (IsGameInterruptibleNow() && (eng_getCurrentMoveInHistory() > 1 || reZoom) && isHumanMove()) {
				hatched = true;
			}
			m_undoButton.setEnabled(hatched);
			AlphaAnimation anim = new AlphaAnimation(hatched ? 1.0f : 0.6f, hatched ? 1.0f : 0.6f);
			anim.setDuration(0);
			anim.setStartOffset(0);
			anim.setFillAfter(true);
			anim.setFillBefore(false);
			m_undoButton.startAnimation(anim);
		}
		
		//Menu button
		if (m_menuButton != null) {
			boolean carrot = false;
			if (IsGameInterruptibleNow() && isHumanMove()) {
				carrot = true;
			}
			m_menuButton.setEnabled(carrot);
			AlphaAnimation anim = new AlphaAnimation(carrot ? 1.0f : 0.6f, carrot ? 1.0f : 0.6f);
			anim.setDuration(0);
			anim.setStartOffset(0);
			anim.setFillAfter(true);
			anim.setFillBefore(false);
			m_menuButton.startAnimation(anim);
		}
		
		boolean blinkerUsed = false;
		if (m_autoPlayButton != null) {
			if (allPointsWonInHand() && isHumanMove() && eng_getGameStage() == EStagePlayCard && getNumPlayerCards() > 1) {
				blinkerUsed = true;
				
				m_autoPlayButton.setVisibility(View.VISIBLE);
			} else {
				m_autoPlayButton.setVisibility(View.GONE);
			}
		}
		
		//speed button
		if (m_speedUpButton != null && !blinkerUsed) {
			if (eng_getGameStage() < EStagePlayCard) {
				m_speedUpButton.setAnimation(null);
				m_speedUpButton.setVisibility(View.GONE);
			} else {
				m_speedUpButton.setVisibility(View.VISIBLE);
				boolean hatched = false;
				if (IsGameInterruptibleNow() && isHumanMove()) {
					hatched = true;
				}
				m_speedUpButton.setEnabled(hatched);
				AlphaAnimation anim = new AlphaAnimation(hatched ? 1.0f : 0.6f, hatched ? 1.0f : 0.6f);
				anim.setDuration(0);
				anim.setStartOffset(0);
				anim.setFillAfter(true);
				anim.setFillBefore(false);
				m_speedUpButton.startAnimation(anim);
			}
		}
	}

	public boolean isHumanMove()					{ return (!isGameOver() && !isAIMove()); }
	@Override
	public boolean isGameOver()						{ return (eng_testGameState() != EGameContinues); }
	public boolean isAINoLongerThinking()			{ return !m_aiThinking; }
	/**
	 * A demo means seats 0 and 1 are both computer. With PLAYER_HUMAN 0 and PLAYER_CPU 1, a
	 * single-player game has the two types summing to 1, and a two-player game has them summing to
	 * 0.
	 */
	public boolean isDemo()							{ return (m_playerType[0] == PLAYER_CPU && m_playerType[1] == PLAYER_CPU); }
	public boolean isSinglePlayerGame() 			{ return (m_playerType[0] + m_playerType[1] == PLAYER_HUMAN + PLAYER_CPU); }
	public boolean isTwoPlayerGame() 				{ return (m_playerType[0] + m_playerType[1] == PLAYER_HUMAN + PLAYER_HUMAN); }
	public boolean isHumanPlayer(int playerNum)		{ return (m_playerType[playerNum] != PLAYER_CPU); }
	/**
	 * Decides whether the computer acts next, checked in this order: every move in a demo; trick
	 * resolution unless tap-to-clear is active; dealing, hand resolution and taking passed cards;
	 * the rest of a hand once auto-play is on and all points are taken, except at the moon choice;
	 * seat 0's last card when auto-play-last-card is set; otherwise the current player's type.
	 */
	public boolean isAIMove() {
		if (isDemo()) return true;
		int gameStage = eng_getGameStage();
		if (gameStage == EStageResolveTrickScore) {
			if (getTapToClearTrick()) {
				return false;
			}
			return true;
		}
		if (gameStage == EStageShuffleAndDealHand) return true;
		if (gameStage == EStageResolveHandScore) return true;
		if (gameStage == EStageTakePassedCards) return true;
		if (m_autoPlayRemainingCards && allPointsWonInHand() && !isSFTMChoice()) {
			return true;
		}
		int playerNum = eng_getCurrentPlayer();
		if (m_playerType[playerNum] == PLAYER_HUMAN && m_autoPlayLastCard && getNumPlayerCards() == 1) {
			return true;
		} else if (m_playerType[playerNum] == PLAYER_CPU) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks the running search to stop without posting a result and hides the thinking animation;
	 * the worker clears the flag when it exits.
	 */
	public void abandonAISearch() {
		m_abandonSearch = true;
		
		if (m_thinkingAnim != null) {
			AnimationDrawable hatFrameAnimation = (AnimationDrawable)m_thinkingAnim.getDrawable();
			if (hatFrameAnimation != null) {
				hatFrameAnimation.stop();
				m_thinkingAnim.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Starts a thread to find an AI move for the current player, or a hint
	 * for the human player when isAutoPlay is set. Posts
	 * MESSAGE_HEARTS_AI_MOVE_FOUND when the search completes.
	 */
	public void findAIMove(boolean isAutoPlay) {
		// The guard reduces to isAIMove() or isAutoPlay.
		if (!(isAIMove() || (!isAIMove() && isAutoPlay))) {
			// Not the AI's move, do nothing.
			return;
		}
		mHighlightedID = -1;
		m_hintSquare1 = -1;
		m_hintSquare2 = -1;
		mPieceSelected = false;
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		
		// A hint always searches at strength 29 with style 0, while a real move uses the current
		// player's settings. The thinking animation appears only for strength 10 or more during
		// card play.
		final int strength, style;
		if (isAutoPlay) {
			// override
			strength = 29;
			style = 0;

			m_animateMoveType = ANIMATION_TYPE_HINT;
		} else {
			strength = m_AIStrength[eng_getCurrentPlayer()];
			style = m_AIStyle[eng_getCurrentPlayer()];
		}
		
		this.setFocusable(false);

		if (m_thinkingAnim != null && strength >= 10 && eng_getGameStage() == EStagePlayCard) {
			m_thinkingAnim.setVisibility(View.VISIBLE);
			AnimationDrawable hatFrameAnimation = (AnimationDrawable)m_thinkingAnim.getDrawable();
			if (hatFrameAnimation != null) {
				hatFrameAnimation.stop();
				hatFrameAnimation.start();
			}
		}

		m_aiThinking = true;
		
		m_aiForceStop = false;
		m_abandonSearch = false;

		// The worker starts the search and steps it until the engine reports it is done or a stop
		// flag is set. It posts MESSAGE_HEARTS_AI_MOVE_FOUND only when the search was not
		// abandoned, and it always clears both stop flags so a later search starts clean.
		m_currentAIThread = new Thread() {
			@Override
			public void run() {
				eng_generateAIMove_Start(strength, style);
				while (!m_aiForceStop && !m_abandonSearch) {
					if (eng_generateAIMove_Continue()) break;
				}
				
				m_aiThinking = false;
				m_aiForceStop = false;			//just in case it is already false
	
				// Activity UI thread needs updates
				Handler handler = mActivityHandler;
				if (handler != null && !m_abandonSearch) {
					handler.sendMessage(handler.obtainMessage(MESSAGE_HEARTS_AI_MOVE_FOUND));
				}
	
				m_abandonSearch = false;			//abandon search flag is used to kill AI instantly
			}
		};
		// Start the thread
		m_currentAIThread.start();
	}

	public void resetAfterHint() {
		mHighlightedID = -1;
		mPieceSelected = false;
		refreshBoardState(false);
	}

	/**
	 * Hints are offered only on a human turn in the play or pass stage, never in a demo.
	 */
	public boolean isMoveValidForHint() {
		if (isDemo()) return false;
		if (isAIMove()) return false;
		int gameStage = eng_getGameStage();
		if (gameStage == EStagePlayCard || gameStage == EStageChoosePassCards) {
			return true;
		}
		return false;
	}

	/**
	 * Undo works in two levels. A pending pass selection or a highlighted card is cleared first,
	 * without touching the engine. Otherwise, in normal access mode with more than one move
	 * played, moves are rewound until it is a human move that is not the moon choice, or only one
	 * move remains, so the computer plays in between are undone too. Setting m_abandonSearch stops
	 * a search that is still running.
	 */
	public void rewindSingleMove(boolean simpleUndo) {
		if (m_autoPlayRemainingCards) {
			m_autoPlayRemainingCards = false;
		}
		if (eng_getGameStage() == EStageChoosePassCards) {
			if (mPassCardSelections[0] != -1 || mPassCardSelections[1] != -1 || mPassCardSelections[2] != -1) {
				mPassCardSelections[0] = -1;
				mPassCardSelections[1] = -1;
				mPassCardSelections[2] = -1;
				refreshBoardState(false);
				return;
			}
		} else if (mHighlightedID != -1) {
			mHighlightedID = -1;
			refreshBoardState(false);
			return;
		}
		if (viewAccessMode == 0 && eng_getCurrentMoveInHistory() > 1) {
			if (simpleUndo) mHighlightedID = -1;
			while (true) {
				// Keep rewinding, until a move for a human is present at the top of pile
				eng_rewindSingleMove();
				mHighlightedID = -1;
				m_hintSquare1 = -1;
				m_hintSquare2 = -1;
				m_blindBidOptionPassed = 0;
				mPieceSelected = false;

				// Stop any AI search still running
				m_abandonSearch = true;
				
				if (!isSFTMChoice() && (!isAIMove() || eng_getCurrentMoveInHistory() <= 1)) {
					break;
				}
			}
			refreshBoardState(false);
		}
	}

	public boolean isBoardUnlocked() {
		return !m_boardLocked;
	}
	public boolean isBoardInactive() {
		return m_inactiveBoard;
	}
	
	public boolean isMatchOver() {
		return isGameOver();
	}

	/**
	 * True while the AI is computing a hint for the human player.
	 */
	public boolean isHintThinkingInProgress() {
		return (m_aiThinking && isHumanMove() && m_animateMoveType == ANIMATION_TYPE_HINT);
	}
	public boolean lastMoveWasAHint() {
		if (m_animateMoveType == ANIMATION_TYPE_HINT) {
			return true;
		}
		return false;
	}

	/**
	 * Saving is allowed whenever the view is in normal access mode; interrupting also needs an
	 * unlocked board and no running search.
	 */
	public boolean IsGameSavableNow() {
		return (viewAccessMode == 0);
	}
	public boolean IsGameInterruptibleNow() {
		return (viewAccessMode == 0 && isBoardUnlocked() && isAINoLongerThinking());
	}
	
	/**
	 * Save all the data for the current match.
	 */
	public boolean SaveCurrentGame(FileOutputStream fos) {
		try {

			// Writes one version byte, then fifteen big-endian ints in fixed order: four player
			// types, four strengths, four styles, the blind bid flag, the rules and the seed. The
			// count of played moves follows, and when that count is above zero, the whole
			// mMoveHistory buffer comes after it, with each move's fields copied in from index c *
			// 4. RestoreSavedGame reads in the same order, so the two must change together.
			// Returns false on any write error.
			byte[] version = new byte[1];
			version[0] = SAVE_VERSION_NUMBER_GAME;
			fos.write(version);

			fos.write(intToByteArray(m_playerType[0]));
			fos.write(intToByteArray(m_playerType[1]));
			fos.write(intToByteArray(m_playerType[2]));
			fos.write(intToByteArray(m_playerType[3]));

			fos.write(intToByteArray(m_AIStrength[0]));
			fos.write(intToByteArray(m_AIStrength[1]));
			fos.write(intToByteArray(m_AIStrength[2]));
			fos.write(intToByteArray(m_AIStrength[3]));

			fos.write(intToByteArray(m_AIStyle[0]));
			fos.write(intToByteArray(m_AIStyle[1]));
			fos.write(intToByteArray(m_AIStyle[2]));
			fos.write(intToByteArray(m_AIStyle[3]));

			fos.write(intToByteArray(m_blindBidOptionPassed));
			
			fos.write(intToByteArray(m_rules));
			fos.write(intToByteArray(m_seed));

			// Integer on running total of done moves.
			int totalMoves = eng_getCurrentMoveInHistory();
			fos.write(intToByteArray(totalMoves));

			for (int c=0; c<totalMoves; c++) {
				int [] historyMove = eng_getMoveFromHistory(c);
				mMoveData = historyMove;
				mMoveHistory[c*4+0] = (byte) historyMove[0];
				mMoveHistory[c*4+1] = (byte) historyMove[1];
				mMoveHistory[c*4+2] = (byte) historyMove[2];
				mMoveHistory[c*4+3] = (byte) historyMove[3];
				mMoveHistory[c*4+4] = (byte) historyMove[4];
			}
			
			if (eng_getCurrentMoveInHistory() > 0) {
				fos.write( mMoveHistory );
			}

		} catch (IOException e) {
			Log.e("AIFACTORYLOG", "SaveCurrentGame IOException", e);
			return false;
		} 

		return true;
	}
	
	/**
	 * Restore the data for current match.
	 */
	public boolean RestoreSavedGame(FileInputStream fis) {

		// Reads the layout written by SaveCurrentGame, reusing one four-byte buffer for every int
		// field. A field is applied only when all four of its bytes arrive, so a short file leaves
		// earlier values in place. A newer version byte, or a history buffer that does not fill
		// mMoveHistory, ends with false. The engine is then set up again from the saved seed and
		// rules, and the moves are replayed one by one through eng_playUserMove.
		try {
			byte[] cardImage = new byte[4];
			
			byte[] version = new byte[1];
			if (fis.read(version) == 1) {
				if (version[0] > SAVE_VERSION_NUMBER_GAME) {
					// saved by a newer version
					return false;
				}
			}

			if (fis.read(cardImage) == 4) {
				m_playerType[0] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_playerType[1] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_playerType[2] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_playerType[3] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStrength[0] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStrength[1] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStrength[2] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStrength[3] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStyle[0] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStyle[1] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStyle[2] = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_AIStyle[3] = byteArrayToInt(cardImage);
			}

			if (fis.read(cardImage) == 4) {
				m_blindBidOptionPassed = byteArrayToInt(cardImage);
			}

			if (fis.read(cardImage) == 4) {
				m_rules = byteArrayToInt(cardImage);
			}
			if (fis.read(cardImage) == 4) {
				m_seed = byteArrayToInt(cardImage);
			}

			int totalMovesSaved = 0;
			if (fis.read(cardImage) == 4) {
				totalMovesSaved = byteArrayToInt(cardImage);
			}
			
			int totalRead = 0;
			if (totalMovesSaved > 0) {
				totalRead = fis.read(mMoveHistory);
				if (totalRead != mMoveHistory.length) {
					// Corrupted save file (wrong size or incomplete)
					return false;
				}
			}

			setUpNewGame(m_seed);
			
			// Apply moves one by one.
			if (totalMovesSaved > mMoveHistory.length) {
				// Invalid total moves!
				return false;
			}
			for (int c=0; c<totalMovesSaved; c++) {
				mMoveData[0] = mMoveHistory[c*4+0];
				mMoveData[1] = mMoveHistory[c*4+1];
				mMoveData[2] = mMoveHistory[c*4+2];
				mMoveData[3] = mMoveHistory[c*4+3];
				mMoveData[4] = mMoveHistory[c*4+4];
				eng_playUserMove(mMoveData);
			}
			mPieceSelected = false;

		} catch (IOException e) {
			Log.e("AIFACTORYLOG", "RestoreSavedGame IOException", e);
			return false;
		} 

		return true;
	}

	/**
	 * Seat 0 is human unless humanPlayerNum is -1, which makes all four seats computer; no other
	 * value is consulted. The strength and style arrays are kept by reference, not copied. The
	 * rules pack as king * 10000 + passLeft * 1000 + dominoes + scoreToWin, so 100, 0, 2, 0 gives
	 * 2100. A new seed from elapsed time, cast to int, starts the first game.
	 */
	public void setUpNewMatch(int humanPlayerNum, int[] newStrengths, int[] newStyles, int withRulesScoreToWin, int withDominoesWinBonus, int withPassLeftWinBonus, int withKingWinBonus) {
		
		if (humanPlayerNum == -1) {
			m_playerType[0] = PLAYER_CPU;
			m_playerType[1] = PLAYER_CPU;
			m_playerType[2] = PLAYER_CPU;
			m_playerType[3] = PLAYER_CPU;
		} else {
			m_playerType[0] = PLAYER_HUMAN;
			m_playerType[1] = PLAYER_CPU;
			m_playerType[2] = PLAYER_CPU;
			m_playerType[3] = PLAYER_CPU;
		}
		
		// AI strength plus rules form the initialisation.
		m_AIStrength = newStrengths;
		m_AIStyle = newStyles;
		
		m_rules = withKingWinBonus * 10000 + withPassLeftWinBonus * 1000 + withDominoesWinBonus + withRulesScoreToWin;

		// Seed based on phone time
	    m_seed = (int)SystemClock.elapsedRealtime();
	    setUpNewGame(m_seed);

		return;
	}
	
	/**
	 * Resets the engine with the given seed and the current m_rules, then clears highlights and
	 * hints. RestoreSavedGame calls this before replaying moves.
	 */
	public void setUpNewGame(int seed) {
		eng_initNewGame(seed, m_rules);
		
		m_hintSquare1 = -1;
		m_hintSquare2 = -1;
		mHighlightedID = -1;
		mPieceSelected = false;

		m_selectorX = 4;
		m_selectorY = 4;
	}
	
	/**
	 * Reused by onDraw for clip tests, so no Rect is allocated per frame.
	 */
	private final Rect rectMaster = new Rect();
	private final Rect rectTemp = new Rect();
	
}
