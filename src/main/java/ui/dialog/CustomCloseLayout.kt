package ui.dialog

/**
 * Plain rectangle holder: origin x and y, plus width and height.
 */
class CustomCloseLayout(
	val x: Int,
	val y: Int,
	val width: Int,
	val height: Int
)
