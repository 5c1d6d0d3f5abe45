// Stand-in for the RTB SDK's request configurations (the missing base class and its banner, native and fullscreen
// forms): what an app sets for one ad request. The bid request (ads.rtb.bid.BidRequest) is built from them.
package com.melnoto.sdk

open class RTBAbstractRequestConfiguration(val placementId: Int, val bundleId: String) {
    /** The lowest CPM the app accepts; null leaves it to the server. */
    var bidFloor: Float? = null
    var sellerId: String? = null
    var userTargeting: RTBUserTargeting? = null
    var gpid: String? = null

    override fun toString(): String =
        "${javaClass.simpleName}(placementId=$placementId, bundleId=$bundleId, bidFloor=$bidFloor, sellerId=$sellerId, gpid=$gpid)"
}

class RTBBannerRequestConfiguration(placementId: Int, bundleId: String) :
    RTBAbstractRequestConfiguration(placementId, bundleId)

class RTBNativeAdRequestConfiguration(placementId: Int, bundleId: String) :
    RTBAbstractRequestConfiguration(placementId, bundleId)

class RTBFullscreenRequestConfiguration(
    placementId: Int,
    bundleId: String,
    /** Shows the SDK's own close button even when an MRAID creative draws its own. */
    val forceCloseButtonForMraid: Boolean = false,
) : RTBAbstractRequestConfiguration(placementId, bundleId)

/** Banner sizes in dp. */
enum class RTBBannerSize(val width: Int, val height: Int) {
    banner320x50(320, 50),
    banner300x250(300, 250),
    banner728x90(728, 90),
}

/** The user's gender as the bid request sends it. */
enum class RTBGender(val value: String) {
    MALE("M"),
    FEMALE("F"),
    OTHER("O"),
}
