package app

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.view.RoundedCorner
import android.view.Surface
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

@SuppressLint("WrongConstant", "InlinedApi")
internal object InsetsPadding {

    /**
     * Controls the positions where insets could be applied on a [View].
     */
    enum class InsetPosition {
        /** The insets which should be applied to the top edge. */
        TOP,
        /** The insets which should be applied to the top left corner. */
        TOP_LEFT,
        /** The insets which should be applied to the top right corner. */
        TOP_RIGHT,
        /** The insets which should be applied to the bottom edge. */
        BOTTOM,
        /** The insets which should be applied to the bottom right corner. */
        BOTTOM_RIGHT,
        /** The insets which should be applied to all sides. */
        FULLSCREEN
    }

    /**
     * Registers a listener that pads the [view] according to its [position] whenever window
     * insets are applied.
     *
     * @param view The view to which the insets should be applied.
     * @param position The position of the view.
     * @param shouldApplyInsets Whether the insets should be applied or not.
     */
    fun applyInsets(
        view: View,
        position: InsetPosition,
        shouldApplyInsets: () -> Boolean = ::alwaysApply
    ) {
        // Replaces any insets listener already set on the view; shouldApplyInsets is evaluated on
        // every dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyIfNeeded(shouldApplyInsets, position, v, insets)
        }
    }

    private fun alwaysApply(): Boolean = true

    /**
     * Applies the [position] padding to [v] if [shouldApplyInsets] returns true, else clears
     * its padding.
     */
    private fun applyIfNeeded(
        shouldApplyInsets: () -> Boolean,
        position: InsetPosition,
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // When not applied, all four paddings are reset to zero, including any set by layout.
        if (shouldApplyInsets())
            applyPadding(v, insets, position)
        else
            v.setPadding(0, 0, 0, 0)

        // Insets are returned unconsumed so child views still receive them.
        return insets
    }

    /**
     * Applies the [position] padding to the [view].
     *
     * @param view The view to which the insets should be applied.
     * @param insets The [WindowInsetsCompat] from which the padding should be determined.
     * @param position The [InsetPosition] describing the [view]'s position.
     */
    internal fun applyPadding(
        view: View,
        insets: WindowInsetsCompat,
        position: InsetPosition
    ) {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        val cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

        // From R the display rotation and natural orientation decide; a detached view has no
        // display and counts as portrait.
        val isLandscape = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val rotation = view.display?.rotation
            val mode = view.display?.mode
            val naturalLandscape = mode != null && mode.physicalWidth > mode.physicalHeight
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) != naturalLandscape
        } else {
            view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        // The rounded corner radius widens the side padding in landscape and the top and bottom padding otherwise.
        var horizontalCornerPadding = 0
        var verticalCornerPadding = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only the bottom right radius is read; without root insets it stays 0.
            val corner = view.rootWindowInsets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)
            if (isLandscape) {
                horizontalCornerPadding = corner?.radius ?: 0
            } else {
                verticalCornerPadding = corner?.radius ?: 0
            }
        }

        // Each side takes the larger of bar plus cutout and the corner radius, e.g. bar 48 and
        // radius 60 gives 60.
        val leftPaddingDiff = max(
            systemBarsInsets.left + if (isLandscape) cutoutInsets.left else 0,
            horizontalCornerPadding
        )
        val topPaddingDiff = max(
            systemBarsInsets.top + if (isLandscape) cutoutInsets.top else 0,
            verticalCornerPadding
        )
        val rightPaddingDiff = max(
            systemBarsInsets.right + if (isLandscape) cutoutInsets.right else 0,
            horizontalCornerPadding
        )
        // Bottom always includes the cutout; the other sides include it only in landscape.
        val bottomPaddingDiff = max(systemBarsInsets.bottom + cutoutInsets.bottom, verticalCornerPadding)

        when (position) {
            // Each position sets only its own edges and keeps the view's current padding
            // elsewhere.
            InsetPosition.TOP -> view.setPadding(
                view.paddingLeft,
                topPaddingDiff,
                view.paddingRight,
                view.paddingBottom
            )
            InsetPosition.TOP_LEFT -> view.setPadding(
                leftPaddingDiff,
                topPaddingDiff,
                view.paddingRight,
                view.paddingBottom
            )
            InsetPosition.TOP_RIGHT -> view.setPadding(
                view.paddingLeft,
                topPaddingDiff,
                rightPaddingDiff,
                view.paddingBottom
            )
            InsetPosition.BOTTOM -> view.setPadding(
                leftPaddingDiff,
                view.paddingTop,
                rightPaddingDiff,
                bottomPaddingDiff
            )
            InsetPosition.BOTTOM_RIGHT -> view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                rightPaddingDiff,
                bottomPaddingDiff
            )
            InsetPosition.FULLSCREEN -> view.setPadding(
                leftPaddingDiff,
                topPaddingDiff,
                rightPaddingDiff,
                bottomPaddingDiff
            )
        }
    }
}
