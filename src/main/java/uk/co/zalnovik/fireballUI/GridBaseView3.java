package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Board view laid out as a grid of squares. It sizes the squares to the view, keeps a cache of
 * scaled bitmaps that squares refer to by index, turns touches into the game's hooks and moves
 * floaters in frame-stepped animations. The game subclass draws the board and supplies the
 * hooks.
 */
public abstract class GridBaseView3 extends View {

	public Handler mActivityHandler;
	public Paint mPaint;
	public Bitmap[] mBitmapArray;
	public Bitmap mBitmapBackground, mBitmapBackground2, mBitmapForeground;
	public boolean mRotate90Degrees = false;

	/**
	 * Every cell of the grid, rows by columns, including unused cells (id -1).
	 */
	public GridSquareBase[][] gridDefinition;
	/**
	 * The cells with an id, in row-major order, which is also the drawing order.
	 */
	public GridSquareBase[] importantSquares;

	public int mControlWidth, mControlHeight;
	public int mHighlightedID = -1;
	public boolean mPieceSelected, mViewInitialised, mHasFocus;
	/**
	 * Whether the selection stays after the pointer is lifted, and what onTouchEvent returns for
	 * a touch it ignores.
	 */
	public boolean mKeepSelectionAfterPointerPress, mTouchBooleanOnConsume;
	/**
	 * When set, an animation that ends posts message 0 to mActivityHandler, and the activity
	 * resets viewAccessMode and refreshes. Otherwise the view does both itself.
	 */
	public boolean mTopLevelDealsWithEndAnimation;
	/**
	 * 0 when idle; 1 while an animation runs, until the end of the move is dealt with.
	 */
	public int viewAccessMode = 0;
	public short m_selectionPctX, m_selectionPctY;

	private short[][] mEstateX, mEstateY;
	// Resource id, width and height of each cached bitmap, three ints per slot.
	private int[] mBitmapKeys;
	private int mBitmapCount = 0;

	private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());
	private boolean mAnimationRunning = false;
	private boolean mAnimationMulti;
	private GridSquareBase mAnimationSquare;
	private float mRotationStart, mRotationEnd;
	private int mAnimationFrame, mAnimationFrames, mFrameDelay;
	private boolean mDragging = false;

	public GridBaseView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridBaseView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void InitGridBaseView(Handler handler) {
		mActivityHandler = handler;
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBitmapArray = new Bitmap[getMaxBitmaps()];
		mBitmapKeys = new int[getMaxBitmaps() * 3];
		mBitmapCount = 0;
	}

	public int getMaxBitmaps() {
		return 100;
	}

	public void cleanUpGridBaseView() {
		clearAllDraggingAndAnimation();
		handlerCleanUp();
		clearAllBitmaps();
	}

	/**
	 * Builds the squares. ids gives each cell's id (-1 unused); estateX and estateY give the
	 * relative width and height of each cell, shared out over the view by refreshGridPositions.
	 */
	public void defineGrid(short[][] ids, short[][] estateX, short[][] estateY) {
		mEstateX = estateX;
		mEstateY = estateY;
		int important = 0;
		gridDefinition = new GridSquareBase[ids.length][];
		for (int r=0; r<ids.length; r++) {
			gridDefinition[r] = new GridSquareBase[ids[r].length];
			for (int c=0; c<ids[r].length; c++) {
				GridSquareBase square = new GridSquareBase();
				square.id = ids[r][c];
				gridDefinition[r][c] = square;
				if (square.id >= 0) important++;
			}
		}
		importantSquares = new GridSquareBase[important];
		important = 0;
		for (GridSquareBase[] row : gridDefinition) {
			for (GridSquareBase square : row) {
				if (square.id >= 0) importantSquares[important++] = square;
			}
		}
	}

	public GridSquareBase getSquare(int id) {
		if (importantSquares == null) return null;
		for (GridSquareBase square : importantSquares) {
			if (square.id == id) return square;
		}
		return null;
	}

	/**
	 * Shares out the width of each row and the height of each column in proportion to the
	 * estates, e.g. three cells of 72 in a 300 px row get x = 0, 100, 200 and width 100.
	 */
	public void refreshGridPositions(int boardWidthPixels, int boardHeightPixels) {
		if (gridDefinition == null) return;
		for (int r=0; r<gridDefinition.length; r++) {
			for (int c=0; c<gridDefinition[r].length; c++) {
				int before = 0, total = 0;
				for (int k=0; k<gridDefinition[r].length; k++) {
					if (k < c) before += mEstateX[r][k];
					total += mEstateX[r][k];
				}
				GridSquareBase square = gridDefinition[r][c];
				square.posX = (short)(boardWidthPixels * before / total);
				square.sizeX = (short)(boardWidthPixels * (before + mEstateX[r][c]) / total - square.posX);
				before = 0;
				total = 0;
				for (int k=0; k<gridDefinition.length; k++) {
					if (k < r) before += mEstateY[k][c];
					total += mEstateY[k][c];
				}
				square.posY = (short)(boardHeightPixels * before / total);
				square.sizeY = (short)(boardHeightPixels * (before + mEstateY[r][c]) / total - square.posY);
			}
		}
		postRefreshGridPositionsSpecific(boardWidthPixels, boardHeightPixels);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mControlWidth = w;
		mControlHeight = h;
		if (gridDefinition == null) return;
		// Cached bitmaps are scaled to the old square sizes.
		clearAllBitmaps();
		refreshGridPositions(w, h);
		onSizeChangedSpecific(w, h);
		if (mViewInitialised) refreshBoardState(false);
	}

	/**
	 * Empties every square's floater, extra and highlight. Positions and the bitmap cache stay.
	 */
	public void clearGridSquareTempData() {
		if (importantSquares == null) return;
		for (GridSquareBase square : importantSquares) {
			square.floaterImageID = -1;
			square.extraImageID = -1;
			square.highlightImageID = -1;
			square.floaterTypeID = -1;
		}
	}

	/**
	 * Returns the cache index of resource res drawn at w x h, drawing it on first use; -1 for
	 * res -1, an unsized square or a full cache. An index stays valid until clearAllBitmaps.
	 * Bitmaps are always ARGB_8888, whatever config the loaders are given.
	 */
	private int loadBitmap(int res, int w, int h) {
		if (res == -1 || w <= 0 || h <= 0 || mBitmapArray == null) return -1;
		for (int c=0; c<mBitmapCount; c++) {
			if (mBitmapKeys[c*3] == res && mBitmapKeys[c*3+1] == w && mBitmapKeys[c*3+2] == h) return c;
		}
		if (mBitmapCount == mBitmapArray.length) return -1;
		Drawable drawable = getContext().getDrawable(res);
		if (drawable == null) return -1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		mBitmapArray[mBitmapCount] = bitmap;
		mBitmapKeys[mBitmapCount*3] = res;
		mBitmapKeys[mBitmapCount*3+1] = w;
		mBitmapKeys[mBitmapCount*3+2] = h;
		return mBitmapCount++;
	}

	public void loadFloaterImage(int id, int drawableRes, short typeID, Bitmap.Config config) {
		GridSquareBase square = getSquare(id);
		if (square == null) return;
		square.floaterImageID = loadBitmap(drawableRes, square.sizeX, square.sizeY);
		square.floaterTypeID = typeID;
	}

	public void loadExtraImage(int id, int drawableRes, Bitmap.Config config) {
		GridSquareBase square = getSquare(id);
		if (square == null) return;
		square.extraImageID = loadBitmap(drawableRes, square.extraSizeX, square.extraSizeY);
	}

	public void loadHighlightImage(int id, int drawableRes) {
		GridSquareBase square = getSquare(id);
		if (square == null) return;
		square.highlightImageID = loadBitmap(drawableRes, square.sizeX, square.sizeY);
	}

	public void clearAllBitmaps() {
		if (mBitmapArray != null) {
			for (int c=0; c<mBitmapArray.length; c++) mBitmapArray[c] = null;
		}
		mBitmapCount = 0;
		if (importantSquares == null) return;
		for (GridSquareBase square : importantSquares) {
			square.floaterImageID = -1;
			square.extraImageID = -1;
			square.highlightImageID = -1;
			square.baseImageID = -1;
			square.overlayImageID = -1;
		}
	}

	public void setViewAccessMode(int mode) {
		viewAccessMode = mode;
	}

	public boolean getRenderHighlightsOnAnim() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mViewInitialised || viewAccessMode != 0 || mAnimationRunning) {
			mDragging = false;
			return mTouchBooleanOnConsume;
		}
		short x = (short)event.getX();
		short y = (short)event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = selectPieceFromPointer(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) gameSpecificDragFunction(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				gameSpecificFinishDrag(x, y);
				if (!mKeepSelectionAfterPointerPress) mPieceSelected = false;
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	// Marks a square to move its floater from shift (fromX, fromY) to (toX, toY).
	private void setBeingAnimated(GridSquareBase square, int fromX, int fromY, int toX, int toY) {
		if (square == null) return;
		square.beingAnimated = true;
		square.animStartX = (short)fromX;
		square.animStartY = (short)fromY;
		square.animEndX = (short)toX;
		square.animEndY = (short)toY;
		square.floaterShiftX = (short)fromX;
		square.floaterShiftY = (short)fromY;
	}

	/**
	 * The floater of square fromId travels to the position of square toId.
	 */
	public void setBeingAnimated_FromTo(int fromId, int toId) {
		GridSquareBase square = getSquare(fromId);
		GridSquareBase target = getSquare(toId);
		if (square == null || target == null) return;
		setBeingAnimated(square, 0, 0, target.posX - square.posX, target.posY - square.posY);
	}

	/**
	 * The floater of square id travels to the point (x, y).
	 */
	public void setBeingAnimated_FromToXY(int id, int x, int y) {
		GridSquareBase square = getSquare(id);
		if (square == null) return;
		setBeingAnimated(square, 0, 0, x - square.posX, y - square.posY);
	}

	/**
	 * The floater of square id starts at the point (x, y) and travels home.
	 */
	public void setBeingAnimated_FromToXY_Reverse(int id, int x, int y) {
		GridSquareBase square = getSquare(id);
		if (square == null) return;
		setBeingAnimated(square, x - square.posX, y - square.posY, 0, 0);
	}

	/**
	 * Moves every marked square together, in frames steps of frameDelay ms.
	 */
	public void setupAnimation_Multi(int frames, int frameDelay) {
		mAnimationMulti = true;
		startAnimation(frames, frameDelay);
	}

	/**
	 * Moves the floater of square fromId to square toId in frames steps of frameDelay ms,
	 * turning it from startRotation to endRotation degrees. With fromId == toId it is a pause.
	 */
	public void setupAnimation_Auto(int fromId, int toId, float startRotation, float endRotation, int frames, int frameDelay) {
		mAnimationSquare = getSquare(fromId);
		setBeingAnimated_FromTo(fromId, toId);
		if (mAnimationSquare != null) mAnimationSquare.floaterRotation = startRotation;
		mRotationStart = startRotation;
		mRotationEnd = endRotation;
		mAnimationMulti = false;
		startAnimation(frames, frameDelay);
	}

	private void startAnimation(int frames, int frameDelay) {
		mAnimationHandler.removeCallbacks(mAnimationTick);
		mAnimationFrame = 0;
		mAnimationFrames = Math.max(frames, 1);
		mFrameDelay = frameDelay;
		mAnimationRunning = true;
		viewAccessMode = 1;
		mAnimationHandler.postDelayed(mAnimationTick, mFrameDelay);
		invalidate();
	}

	private static int step(int from, int to, int frame, int frames) {
		return from + (to - from) * frame / frames;
	}

	private final Runnable mAnimationTick = new Runnable() {
		@Override
		public void run() {
			if (!mAnimationRunning || importantSquares == null) return;
			mAnimationFrame++;
			if (mAnimationMulti) {
				for (GridSquareBase square : importantSquares) {
					if (!square.beingAnimated) continue;
					setDragShift_Single(square,
						step(square.animStartX, square.animEndX, mAnimationFrame, mAnimationFrames),
						step(square.animStartY, square.animEndY, mAnimationFrame, mAnimationFrames), false);
				}
			} else if (mAnimationSquare != null) {
				GridSquareBase square = mAnimationSquare;
				float rotation = mRotationStart + (mRotationEnd - mRotationStart) * mAnimationFrame / mAnimationFrames;
				setDragShift(step(square.animStartX, square.animEndX, mAnimationFrame, mAnimationFrames),
					step(square.animStartY, square.animEndY, mAnimationFrame, mAnimationFrames),
					rotation, rotation != 0.0f);
			}
			if (mAnimationFrame < mAnimationFrames) {
				mAnimationHandler.postDelayed(this, mFrameDelay);
			} else {
				finishAnimation();
			}
		}
	};

	/**
	 * Puts the moved floaters back at their squares, then either runs the game's next animation
	 * or completes the move and reports it.
	 */
	private void finishAnimation() {
		mAnimationRunning = false;
		for (GridSquareBase square : importantSquares) {
			if (!square.beingAnimated) continue;
			square.beingAnimated = false;
			square.floaterShiftX = 0;
			square.floaterShiftY = 0;
			square.floaterRotation = 0.0f;
		}
		invalidate();
		if (gameSpecificGetNextAnimation()) return;
		gameSpecificMakeMove(false);
		if (!mTopLevelDealsWithEndAnimation) {
			viewAccessMode = 0;
			postAnimationRefreshBoardState(true);
		} else if (mActivityHandler != null) {
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0));
		}
	}

	public void handlerCleanUp() {
		mAnimationHandler.removeCallbacks(mAnimationTick);
	}

	public void clearAllDraggingAndAnimation() {
		handlerCleanUp();
		mAnimationRunning = false;
		mDragging = false;
		if (importantSquares == null) return;
		for (GridSquareBase square : importantSquares) {
			square.beingAnimated = false;
			square.floaterShiftX = 0;
			square.floaterShiftY = 0;
			square.floaterRotation = 0.0f;
			square.scaleX = 1.0f;
			square.scaleY = 1.0f;
		}
	}

	// Hooks of the game
	public abstract void postRefreshGridPositionsSpecific(int boardWidthPixels, int boardHeightPixels);
	public abstract void onSizeChangedSpecific(int w, int h);
	public abstract void setDragShift_Single(GridSquareBase square, int shiftX, int shiftY, boolean useLargeSpace);
	public abstract void setDragShift(int shiftX, int shiftY, float rotation, boolean useLargeSpace);
	public abstract boolean gameSpecificMakeMove(boolean cpuMove);
	public abstract boolean gameSpecificGetNextAnimation();
	public abstract void postAnimationRefreshBoardState(boolean threadNotWaiting);
	public abstract void refreshBoardState(boolean threadNotWaiting);
	public abstract boolean isGameOver();
	public abstract boolean selectPieceFromPointer(short xPosition, short yPosition);
	public abstract int gameSpecificDragFunction(short positionX, short positionY);
	public abstract int gameSpecificFinishDrag(short positionX, short positionY);
	public abstract boolean gameSpecificIsLegalDragTarget(int targetID);
	public abstract boolean getRenderHighlights();
	public abstract boolean getRenderHighlightsLast();
	public abstract boolean getRenderHighlightsAlways();
	public abstract boolean getIgnoreSelectedPieceForHighlights();
}
