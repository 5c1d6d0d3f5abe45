// Stand-in for the display SDK's missing control sizes: a video control's size in dp while the ad is collapsed or
// expanded.
package app

enum class SizeValue(val dp: Float) {
    SMALL(32f),
    REGULAR(44f)
}
