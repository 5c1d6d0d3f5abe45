/*
 * Sets up the Mintegral SDK from a colon-separated key and returns the placement and unit ids an
 * ad needs. It also reads an app-open flag from a pipe-separated extras string. Initialization
 * splits the key and builds the SDK configuration map from the app id and app key. It then applies
 * CCPA and TCF 2 consent, calls init, and finally sets the COPPA status from the child-directed
 * flag.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import com.mbridge.msdk.out.MBridgeSDKFactory

@RestrictTo
internal object MintegralHelper {

    data class MintegralValues(
            val placementId: String,
            val unitId: String
    )

    /**
     * Synchronized, so concurrent calls configure and initialize the shared SDK instance one at a
     * time.
     */
    @Synchronized
    fun initAndExtractMintegralValues(application: Application, adId: String): ActionResult<MintegralValues> {

        val split = adId.split(":")

        if (split.size < 4) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PubNativeHelper::class.java, "Not enough arguments for Mintegral config! Check your network key configuration."))
            }
            return ActionResult.Error("AdId does not have two required parts")
        }

        var appKey: String
        var appId: String
        var placementId: String
        var unitId: String

        /**
         * Exactly four parts are read as app id, app key, placement and unit. With five or more
         * parts the first is skipped and parts one to four are used, so "x:id:key:pl:un" gives app
         * id "id" and unit "un".
         */
        if (split.size == 4) {
            appId = split[0]
            appKey = split[1]
            placementId = split[2]
            unitId = split[3]
        } else {
            appId = split[1]
            appKey = split[2]
            placementId = split[3]
            unitId = split[4]
        }

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)

        /**
         * Do-not-track is the inverse of CCPA consent and is left unset when that consent is
         * unknown.
         */
        ConsentHelper.hasCCPAConsent?.let {
            sdk.setDoNotTrackStatus(application, !it)
        }
        /**
         * Consent status is 1 only when the TCF 2 reader grants consent for the vendor number
         * given here, and 0 otherwise.
         */
        with(TCF2ConsentReader(application).consentForVendor(867)) {
            sdk.setConsentStatus(application, if (this) 1 else 0)
        }
        sdk.init(map, application)
        sdk.setCoppaStatus(application, ChildNetworkStopList.isChildDirected)

        return ActionResult.Success(MintegralValues(placementId, unitId))

    }

    /**
     * For example "a=b|isAppOpen=1" gives true, while "isAppOpen=true", a missing key or a null
     * string gives false.
     */
    fun isAppOpen(extraInfo: String?): Boolean {
        if (extraInfo == null) {
            return false
        }

        // A pair without '=' throws on index 1, which the catch turns into false; with duplicate
        // keys the last pair wins.
        try {
            val extrasMap =
                    extraInfo.split("|")
                            .associate { keyValuePair ->
                                keyValuePair
                                        .split("=")
                                        .let { keyAndValue -> keyAndValue[0] to keyAndValue[1] }
                            }
            val appOpenValue = extrasMap["isAppOpen"] ?: return false

            val isAppOpen: Boolean = appOpenValue == "1"
            return isAppOpen
        } catch (e: Exception) {
            // Exception will be thrown if extraInfo is in wrong format
            return false
        }
    }
}
