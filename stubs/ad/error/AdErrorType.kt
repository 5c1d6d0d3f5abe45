// Stand-in for the RTB SDK's ad error kinds (ad.error.AdErrorType), which are not in this build.
package ad.error

enum class AdErrorType(val message: String) {
    EXPIRED_AD("The ad has expired"),
    ERROR_RENDERING_REWARDED("The rewarded ad could not be shown"),
}
