/*
 * Immutable renderer settings where only mraidPlacementType is required and every other option has
 * a default. Callers therefore set only the values that differ.
 */
package app.video

import sdk.display.MraidEnvironment.PlacementType as MraidPlacementType

/**
 * The internal constructor means only code in this module can construct it directly.
 */
data class SASAdRendererConfiguration internal constructor(
        val mraidPlacementType: MraidPlacementType,
        val isCallToActionEnabled: Boolean = false,
        val closeButtonCountDownDuration: Int = 0,
        val durationBeforeAutoClose: Int = -1,
        val isProgressBarEnabled: Boolean = false,
        val isFullscreenButtonEnabled: Boolean = false,
        val isSoundIndicatorEnabled: Boolean = false,
        val isMuteButtonEnabled: Boolean = false,
        val autoCloseWhenVideoEnds: Boolean = false,
        val loopWhenVideoEnds: Boolean = false,
        val redirectOnFirstClick: Boolean = false,
        val isExpandTrackingEnabled: Boolean = false,
        val skippableMode: SkippableMode = SkippableMode.ALWAYS,
        val customerFeedbackButtonVisibility: CustomerFeedbackButtonVisibility = CustomerFeedbackButtonVisibility.ALWAYS
) {

    /**
     * Defaults to ALWAYS in the constructor.
     */
    enum class SkippableMode {
        NEVER,
        EXPANDED_ONLY,
        ALWAYS
    }

    /**
     * Defaults to ALWAYS in the constructor.
     */
    enum class CustomerFeedbackButtonVisibility {
        NEVER,
        COLLAPSED_ONLY,
        ALWAYS
    }

}
