package ui.dialog

/**
 * An MRAID resize request: the new width and height, then the offset from the current position.
 */
class CustomCloseLayout(
	val width: Int,
	val height: Int,
	val offsetX: Int,
	val offsetY: Int
)
