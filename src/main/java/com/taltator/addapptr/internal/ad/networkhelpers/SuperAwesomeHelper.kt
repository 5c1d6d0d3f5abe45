/*
 * Initializes the AwesomeAds SDK and turns a string ad id into the integer placement id that
 * SuperAwesome needs, returning a parse failure as an error result instead of throwing.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import tv.superawesome.sdk.publisher.AwesomeAds

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
object SuperAwesomeHelper {

    /**
     * AwesomeAds.init runs before parsing, so the SDK is initialized even when the id is rejected;
     * "1234" yields Success(1234), while "12a" yields Error.
     */
    fun initAndExtractPlacementId(activity: Activity, adId: String): ActionResult<Int> {
        AwesomeAds.init(activity, debugEnabled)
        val result: Int
        try {
            result = adId.toInt()
        } catch (exception: NumberFormatException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(SuperAwesomeHelper::class.java, "cannot parse integers for SuperAwesome config"))
            }
            return ActionResult.Error("Cannot parse adId.")
        }
        return ActionResult.Success(result)
    }

    /**
     * Read on each init call, so set it before initAndExtractPlacementId for it to apply.
     */
    @Keep
    @Suppress("UNUSED")
    var debugEnabled = false

}
