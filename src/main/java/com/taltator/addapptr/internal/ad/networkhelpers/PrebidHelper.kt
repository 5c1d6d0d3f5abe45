/*
 * Configures the Prebid Mobile library from a pipe-separated extras string and returns the ad unit
 * id for the request. initAndExtractAdUnit guards against missing input and a missing library,
 * then hands parsing to parseExtraInfo. After that it sets up the host, the account, a value of
 * 3000 and the child-directed flag before returning the ad unit. Every failure path logs and
 * returns null rather than throwing. The library check is a reflection lookup whose answer is
 * cached, so it runs at most once.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger

import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams

object PrebidHelper {

    data class ParsedExtraInfo(
            val prebidHostUrl: String,
            val prebidAccount: String,
            val prebidAdUnit: String
    )

    /**
     * Looks the class up without initializing it and caches the answer in _hasPrebidLibrary, so
     * later reads skip reflection.
     */
    internal val hasPrebidLibrary: Boolean
        get() {
            if (_hasPrebidLibrary == null) {
                _hasPrebidLibrary = try {
                    Class.forName("org.prebid.mobile.PrebidMobile", false, this::class.java.classLoader)
                    true
                } catch (e: ClassNotFoundException) {
                    //Class not found
                    false
                }
            }
            return _hasPrebidLibrary == true
        }

    /**
     * Null means not yet checked; it holds true or false once hasPrebidLibrary has been read.
     */
    private var _hasPrebidLibrary: Boolean? = null

    /**
     * Returns null for a null or empty string, a missing library, a parse error or any exception
     * during setup; otherwise returns the prebidAdUnit value.
     */
    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {
        val extra = extraInfo ?: return null

        if (extra.isEmpty()) {
            return null
        }

        if (!hasPrebidLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PrebidHelper::class.java, "Prebid library not available"))
            }
            return null
        }
        // The returns inside let leave the whole method, so the try expression itself yields a
        // value only through the catch.
        return try {
            parseExtraInfo(extra).let { result ->
                when (result) {
                    is ActionResult.Error -> {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(Log.ERROR, Logger.formatMessage(
                                    PrebidHelper::class.java,
                                    "Failed to initialize Prebid library: ${result.message}")
                            )
                        }
                        return null
                    }
                    is ActionResult.Success -> {
                        val parsed = result.value
                        // Two short host names map to fixed endpoints; any other value is passed
                        // through as the host URL exactly as written.
                        when (parsed.prebidHostUrl) {
                            "appnexus" -> {
                                PrebidMobile.o(
                                        context,
                                        "https://ib.adnxs.com/openrtb2/prebid",
                                        null
                                )
                            }
                            "rubicon" -> {
                                PrebidMobile.o(
                                        context,
                                        "https://prebid-server.rubiconproject.com/openrtb2/auction",
                                        null
                                )
                            }
                            else -> {
                                PrebidMobile.o(
                                        context,
                                        parsed.prebidHostUrl,
                                        null
                                )
                            }
                        }
                        // Called only after the host setup above, with the parsed account, then
                        // 3000, then the child-directed flag.
                        PrebidMobile.u(parsed.prebidAccount)
                        PrebidMobile.v(3000)
                        TargetingParams.q(ChildNetworkStopList.isChildDirected)
                        return parsed.prebidAdUnit
                    }
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(PrebidHelper::class.java, "Failed to initialize Prebid library"), e)
            }
            null
        }
    }

    @VisibleForTesting
    fun parseExtraInfo(extraInfo: String): ActionResult<ParsedExtraInfo> {
        val extrasMap = try {
            // Each pair is split on every '=' and only the first two pieces are kept, so "k=a=b"
            // gives the value "a". A pair without '=' throws and becomes the error below.
            extraInfo.split("|")
                .associate { keyValuePair ->
                    keyValuePair
                        .split("=")
                        .let { keyAndValue -> keyAndValue[0] to keyAndValue[1] }
                }
        } catch (e: Exception) {
            return ActionResult.Error("Failed to parse extraInfo string as key-value pairs")
        }

        // Keys are checked in the order host, account, ad unit, and only the first missing one is
        // reported. An empty value such as "prebidHost=" passes as an empty string.
        val prebidHostURL = extrasMap["prebidHost"]
            ?: return ActionResult.Error("Value for prebidHost not found")

        val prebidAccount = extrasMap["prebidAccount"]
            ?: return ActionResult.Error("Value for prebidAccount not found")

        val prebidAdUnit = extrasMap["prebidAdUnit"]
            ?: return ActionResult.Error("Value for prebidAdUnit not found")

        return ActionResult.Success(
            ParsedExtraInfo(
                prebidAccount = prebidAccount,
                prebidAdUnit = prebidAdUnit,
                prebidHostUrl = prebidHostURL
            )
        )
    }

    internal enum class PrebidRequestStatus {
        IDLE,
        REQUESTED,
        RESPONDED,
        TIMEOUT
    }
}
