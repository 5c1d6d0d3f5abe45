package uk.co.zalnovik.fireballUI;

/**
 * One cell of a GridBaseView3 grid: its place and size in pixels, the indices of its cached
 * bitmaps (-1 for none) and its animation state.
 */
public class GridSquareBase {

	public short id = -1;
	public short posX, posY;
	public short sizeX, sizeY;
	public short extraSizeX, extraSizeY, extraShiftX, extraShiftY;

	public int floaterImageID = -1;
	public int extraImageID = -1;
	public int highlightImageID = -1;
	public int baseImageID = -1;
	public int overlayImageID = -1;

	/**
	 * What the floater shows (for cards the card code), -1 when empty.
	 */
	public short floaterTypeID = -1;
	public short floaterShiftX, floaterShiftY;
	public float floaterRotation = 0.0f;
	public float floaterRotation_Fixed = 0.0f;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public int floaterAlpha = 255;
	public int extraAlpha = 255;
	public int baseAlpha = 255;
	public int overlayAlpha = 255;

	public boolean beingAnimated, forceRenderLast, needsRendering;

	// Floater shift at the start and at the end of the running animation.
	short animStartX, animStartY, animEndX, animEndY;
}
