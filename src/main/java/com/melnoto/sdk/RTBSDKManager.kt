package com.melnoto.sdk

import logging.Log2 as Logger

object RTBSDKManager {

    var isGDPRApplies: Boolean = true

    var testModeEnabled: Boolean? = false

    /** Context Settings for: COPPA, usePaidAsset */
    var isChildDirected: Boolean? = null
    var isPaid: Boolean? = null

    /** Allow the SDK to fetch Geolocation if the App has access to it */
    var useGeoLocation: Boolean = false

    val sdkVersion: String = "1.8.3"

    /**
     * The initial 4 is not forwarded to Logger. Only later assignments call this setter.
     */
    var logLevel: Int = 4
        set(value) {
            field = value
            Logger.logLevel = value
        }
}
