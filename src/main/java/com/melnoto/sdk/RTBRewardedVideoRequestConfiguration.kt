package com.melnoto.sdk

/**
 * RTBRewardedVideoRequestConfiguration extends and configures RTBAbstractRequestConfiguration so optional
 * ad request configuration can better be set up.
 */
class RTBRewardedVideoRequestConfiguration(
    placementID: Int,
    bundleId: String,
    val muteOnStart: Boolean = false,
) : RTBAbstractRequestConfiguration(placementID, bundleId)
