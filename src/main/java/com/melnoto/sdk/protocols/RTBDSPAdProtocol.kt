package com.melnoto.sdk.protocols

import android.app.Activity

/**
 * Contract for displayable ad view in RTB.
 */
interface RTBDSPAdProtocol: RTBDSP {

    /**
     * Host activity. It may be null until resume(activity) supplies one.
     */
    var activity: Activity?

    /**
     * Tell ad to resume its operation.
     */
    fun resume(activity: Activity)

    /**
     * Tell ad to pause its operation.
     */
    fun pause()

    /**
     * Tell ad to remove itself from host screen
     */
    fun unload()
}
