/*
 * Sends ad tracking URLs through HttpClient, optionally once per URL, after filling bracketed VAST
 * macros such as timestamp, cache buster, consent and regulations. fireEvent selects the tracking
 * entries for one event and passes each URL to fireUrl. fireUrlWithUserAgent sends a URL unchanged
 * with the device User-Agent. All three lock the same object monitor and share firedUrls, so a
 * call with once true skips a URL already recorded.
 */
package ad.delivery

import android.content.Context
import android.text.TextUtils
import com.melnoto.sdk.RTBSDKManager
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Tracking
import com.melnoto.sdk.rewarded.RewardedActivityBase
import macros.RewardedAction
import net.HttpClient
import rtb.consent.RtbConsentHelper
import encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Random

object TrackingFirer {
    /**
     * Holds the raw URLs, before macro substitution, that have been sent; this object only adds to
     * it.
     */
    @JvmField
    val firedUrls: HashSet<String?> = HashSet<String?>()

    @Synchronized
    fun fireUrl(
        context: Context?,
        u: String?,
        macroResolver: RewardedAction?,
        once: Boolean
    ) {
        var urlToFire = u
        // With once false the URL is sent even if recorded; with once true a recorded URL is
        // skipped.
        if (!once || !firedUrls.contains(urlToFire)) {
            // A null or empty URL is neither sent nor recorded.
            if (TextUtils.isEmpty(urlToFire)) return
            // Substitute the VAST macros in the tracking URL
            if (macroResolver != null && urlToFire != null && !TextUtils.isEmpty(urlToFire)) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
                // The time carries a numeric zone offset such as +0000 and goes through Encoder;
                // an empty result becomes -1.
                var timestamp = Encoder.encode(sdf.format(Date()))
                if (TextUtils.isEmpty(timestamp)) {
                    timestamp = "-1"
                }
                // nextInt(90000000) yields 0 to 89999999, so the cache buster always falls between
                // 10000000 and 99999999 and has eight digits.
                urlToFire = urlToFire.replace("[TIMESTAMP]", timestamp!!)
                    .replace(
                        "[CACHEBUSTING]",
                        (10000000 + Random().nextInt(90000000)).toString()
                    )
                // The resolver's own macros are filled after the timestamp and cache buster and
                // before the fixed values below.
                urlToFire = macroResolver.resolver.resolve(urlToFire)
                val vastVersions = "1,2,3,4,5,6,7,8,11,12,13,14"
                urlToFire = urlToFire.replace("[VASTVERSIONS]", vastVersions)
                val apiFramework = "3,5,6,7,"
                urlToFire = urlToFire.replace("[APIFRAMEWORKS]", apiFramework)
                val extensions = "AdVerifications"
                urlToFire = urlToFire.replace("[EXTENSIONS]", extensions)
                val verificationVendors: String = "iabtechlab.com-omid"
                urlToFire = urlToFire.replace("[VERIFICATIONVENDORS]", verificationVendors)
                val omidPartner = "-1"
                urlToFire = urlToFire.replace("[OMIDPARTNER]", omidPartner)
                val playerCapabilities = "skip,mute,autoplay,mautoplay"
                urlToFire = urlToFire.replace("[PLAYERCAPABILITIES]", playerCapabilities)
                urlToFire = urlToFire.replace("[CLICKTYPE]", "1")
                val errorCode = ""
                if (!TextUtils.isEmpty(errorCode)) {
                    urlToFire = urlToFire.replace("[ERRORCODE]", errorCode)
                }
                // Sends 1 when limit ad tracking is on, else 0.
                urlToFire =
                    urlToFire.replace(
                        "[LIMITADTRACKING]",
                        if (RtbConsentHelper.hasLimitAdTracking()) "1" else "0"
                    )
                // GDPR counts as applying when flagged or when a consent string exists. With both
                // GDPR and child-directed set this gives "gdpr,coppa", with only child-directed
                // "coppa", and with neither "-1".
                val regSb = StringBuilder()
                if (RTBSDKManager.isGDPRApplies ||
                    !TextUtils.isEmpty(RtbConsentHelper.consentReader.consentString)
                ) {
                    regSb.append("gdpr")
                }
                if (RTBSDKManager.isChildDirected == true) {
                    if (!regSb.isEmpty()) {
                        regSb.append(",")
                    }
                    regSb.append("coppa")
                }
                val regulations = regSb.toString()
                urlToFire = urlToFire.replace(
                    "[REGULATIONS]",
                    if (TextUtils.isEmpty(regulations)) "-1" else regulations
                )
                // A missing or empty consent string is sent as -1.
                val consentString = RtbConsentHelper.consentReader.consentString
                urlToFire =
                    urlToFire.replace("[GDPRCONSENT]", if (TextUtils.isEmpty(consentString)) "-1" else consentString!!)
            }
            val httpHeaders: MutableMap<String,String> = HashMap()
            // Sent with empty headers and no callback.
            HttpClient.requestIfOnline(context, urlToFire, httpHeaders, false, false, null)
            // Records the raw input u, not the substituted URL, so the once check matches even
            // though the timestamp and cache buster differ on every send.
            firedUrls.add(u)
        }
    }

    @Synchronized
    fun fireEvent(
        context: Context?,
        trackings: ArrayList<Tracking?>?,
        event: String?,
        macroResolver: RewardedAction?,
        once: Boolean
    ) {
        // A null list fires nothing.
        if (trackings == null) return
        for (t in trackings) {
            // Each entry whose event equals event, ignoring case, is fired in list order.
            if (t?.event.equals(event, ignoreCase = true)) {
                val u = t!!.text
                t.event
                fireUrl(context, u, macroResolver, once)
            }
        }
    }

    @Synchronized
    fun fireUrlWithUserAgent(
        context: RewardedActivityBase?,
        u: String?,
        once: Boolean
    ) {
        // Unlike fireUrl, the once check runs before the empty check, and no macros are filled.
        if (once && firedUrls.contains(u)) return
        if (TextUtils.isEmpty(u) || u == null) return
        val httpHeaders: MutableMap<String,String> = HashMap()
        // Reads the JVM's http.agent property; when it is empty, no User-Agent header is added.
        val ua: String? = System.getProperty("http.agent")
        if (!TextUtils.isEmpty(ua)) {
            httpHeaders["User-Agent"] = ua!!
        }
        // LogCallback receives this request's outcome.
        HttpClient.requestIfOnline(context, u, httpHeaders, false, false, LogCallback())
        firedUrls.add(u)
    }
}
