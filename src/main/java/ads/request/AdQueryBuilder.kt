/*
 * Turns an AdRequestInfo, the SDK's AdRequestSettings and the remote config into the two halves of
 * an ad call: URL query parameters and a map of body parameters. buildUrl joins the base URL,
 * "/ac?" and getCoreParams' entries sorted by key, while getParameters gathers app, SDK, device,
 * privacy and placement data for the JSON body. In both maps the remote-config custom parameters
 * are inserted first, so any fixed key set afterwards overwrites a remote value of the same name.
 * Consent decides whether user identifiers go into the body and adds a marker to the targeting
 * string.
 */
package ads.request

import config.RemoteConfig
import network.NetworkUtils
import app.util.filterStringMap
import app.ad2.AdRequestSettings
import org.json.JSONArray
import app.UrlUtils

class AdQueryBuilder constructor(
    private val adRequestInfo: AdRequestInfo,
    private val contextInfo: AdRequestSettings,
    private val remoteConfig: RemoteConfig

) : AdRequestParams2 {

    // Construct the ad call URL from the core params
    override fun buildUrl() : String {
        // All key's are treated as URL params in output URL
        val url = StringBuilder(remoteConfig.adCall.baseUrl)
        url.append("/ac?")

        val params = getCoreParams()

        // Sorting gives an order that does not depend on insertion, e.g. fmtid before pgid before
        // siteid. Values in a Map<String, String> are non-null, so the let always runs.
        params.keys.sorted().forEach { paramKey ->
            params[paramKey]?.let {
                url.append(paramKey)
                    .append("=")
                    .append(UrlUtils.urlEncode(it))
                    .append("&")
            }
        }

        // Drops the trailing "&". With an empty map it would cut the "?", but siteid, pgid, fmtid
        // and others are always set, so that case does not occur.
        return url.substring(0, url.length - 1)
    }

    // Core query parameters that are always present
    fun getCoreParams() : Map<String, String> {
        val coreParams = LinkedHashMap<String, String>()

        // Query parameters from the remote config
        remoteConfig
            .adCall
            .customParameters
            ?.queryParameters
            ?.let {
                val overrides = it.filterStringMap()
                coreParams.putAll(overrides)
            }

        coreParams["siteid"] = adRequestInfo.adPlacement.siteId.toString()
        coreParams["pgid"] = adRequestInfo.adPlacement.pageId.toString()
        coreParams["fmtid"] = adRequestInfo.adPlacement.formatId.toString()

        // Setup targeting
        var targeting = adRequestInfo.adPlacement
            .keywordTargeting ?: ""
        // The separator is only needed when targeting already exists: "sport=1" with rejected
        // consent becomes "sport=1;consent=rejected", while empty targeting becomes just
        // "consent=rejected".
        val targetingQuote = if (targeting.isNotEmpty()) {
            ";"
        } else {
            ""
        }

        val schain = adRequestInfo.adPlacement.supplyChain
        schain?.let {
            coreParams["schain"] = it
        }

        // Adjust targeting based on consent
        if (!contextInfo.privacyInfo.isConsentGiven) { // Consent is rejected
            targeting += "${targetingQuote}consent=rejected"
        }

        // tgt is always present, as an empty string when there is no keyword targeting and consent
        // is given.
        coreParams["tgt"] = targeting

        coreParams["visit"] = "M"

        val timeUnixMimeInMs = adRequestInfo.timestamp
        // The timestamp comes from AdRequestInfo, whose default is taken when that object is
        // built, not when the URL is built.
        coreParams["tmstp"] = timeUnixMimeInMs

        coreParams["vct"] = "4"
        coreParams["vrn"] = contextInfo.sdkInfo.version // Version

        // Consents
        val tcfData = contextInfo.privacyInfo.tcfString
        tcfData?.let {
            coreParams["gdpr_consent"] = it.consentString
        }

        val usPrivacy = contextInfo.privacyInfo.usPrivacy
        usPrivacy?.let {
            coreParams["us_privacy"] = it.consentString
        }

        // Only a request carrying a bid currency sets sib=1 and ccy, where ccy is the currency's
        // toString.
        adRequestInfo.bid?.let { bidCurrency ->
            coreParams["sib"] = "1"
            coreParams["ccy"] = bidCurrency.toString()
        }

        return coreParams.toMap()
    }

    // Convenience params for passing into ad call as JSON Parms in POST
    override fun getParameters(): Map<String, Any?> {
        val parameters = mutableMapOf<String, Any?>()

        remoteConfig.let {
            // Body parameters from the remote config
            it.adCall
                .customParameters
                ?.bodyParameters
                ?.let { additionalParams ->
                    parameters.putAll(additionalParams)
                }

        }

        parameters["appname"] = contextInfo.appInfo.appName
        parameters["bundleid"] = contextInfo.appInfo.bundleId
        parameters["sdkversionid"] = contextInfo.sdkInfo.sdkVersionId
        parameters["platform"] = contextInfo.sdkInfo.platform
        parameters["version"] = contextInfo.sdkInfo.version
        parameters["rev"] = contextInfo.sdkInfo.revision
        parameters["csdkrev"] = contextInfo.coreSdkInfo.revision
        // Every connection type other than wifi is reported as cell.
        parameters["connexion"] = if (contextInfo.connectionType == NetworkUtils.ConnectionType.NETWORK_CONNECTION_TYPE_WIFI) {
            "wifi"
        } else {
            "cell"
        }
        parameters["language"] = contextInfo.deviceInfo.language
        // Inverse of limit-ad-tracking: true means the user has not limited tracking.
        parameters["tracking"] = !contextInfo.privacyInfo.isLimitAdTrackingEnabled

        // GPP
        contextInfo
            .privacyInfo
            .gppConsent
            ?.let {
                parameters["gpp"] = it.gppString
                parameters["gpp_sid"] = it.gppSid
            }

        // User identifiers are only sent when consent is given
        if (contextInfo.privacyInfo.isConsentGiven) {
            // uid and ifa are added only when consent is given and the value is non-null;
            // otherwise the keys are absent, not null.
            val ppid = contextInfo
                .privacyInfo
                .userId
            ppid?.let { nonNullPpid ->
                parameters["uid"] = nonNullPpid
            }

            val advertisingId = contextInfo
                .privacyInfo
                .advertisingId
            advertisingId?.let { nonNullAdvertisingId ->
                parameters["ifa"] = nonNullAdvertisingId
            }
        }

        // Entries whose toJson is null are dropped, and an empty result leaves sda out instead of
        // sending an empty array.
        adRequestInfo
            .adPlacement
            .sellerDefinedAudiences
            ?.mapNotNull { it.toJson() }
            ?.takeIf { it.isNotEmpty() }
            ?.let { audiences ->
                parameters["sda"] = JSONArray(audiences)
            }

        // Same rule as sda: null entries dropped, no key when nothing remains.
        adRequestInfo
            .adPlacement
            .sellerDefinedContent
            ?.mapNotNull { it.toJson() }
            ?.takeIf { it.isNotEmpty() }
            ?.let { content ->
                parameters["sdc"] = JSONArray(content)
            }

        // Coordinates are sent only when a location was supplied.
        adRequestInfo.location?.let {
            parameters["longitude"] = it.longitude
            parameters["latitude"] = it.latitude
        }


        // Returns a read-only copy, so later changes to the builder map are not visible to
        // callers.
        return parameters.toMap()
    }
}
