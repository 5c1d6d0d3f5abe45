package uk.co.zalnovik.heartsfree.ads

import ads.request.AdRequestInfo
import ads.request.AdRequestManager
import android.preference.PreferenceManager
import android.webkit.WebView
import app.DeviceInfo2
import app.ad2.AdRequestSettings
import app.error.AdStorageException
import app.remoteconfig.RemoteConfigFetcher
import config.RemoteConfig
import kotlinx.coroutines.runBlocking
import log.node.MediationLogNode
import logging.AdFeedbackLogger
import lorvitor.OmSdkAdapter
import model.AdPlacement
import network.NetworkUtils
import org.robolectric.shadows.ShadowLog
import reporting.AdLoadReporter
import sdk.display.DisplaySdk
import uk.co.zalnovik.heartsfree.AdExample

/** The display SDK's examples (README, "Ad SDK examples"): the app's side of each job. */
object SasExamples {
    private fun start() {
        ShadowLog.stream = System.out
        System.setProperty("sas.omsdk.url", AdExample.server.url() + "/omsdk-v1.js")
        DisplaySdk.init(AdExample.activity)
    }

    /** sas-config: the remote configuration of site 1234, or the exception the fetch ends in. */
    @JvmStatic
    fun config() {
        start()
        System.setProperty("sas.config.url", AdExample.server.url() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
        try {
            val configuration = runBlocking { RemoteConfigFetcher(AdExample.activity).fetch(1234) }
            AdExample.say("configuration: ${configuration.json}")
        } catch (e: AdStorageException) {
            AdExample.say("no configuration: $e")
        }
    }

    /** sas-request: an ad call for a placement, with the user's consent refused under the GDPR. */
    @JvmStatic
    fun request() {
        start()
        System.setProperty("sas.url", AdExample.server.url())
        PreferenceManager.getDefaultSharedPreferences(AdExample.activity).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC-STRING-OF-THE-CONSENT-TOOL")
            .putString("IABTCF_PurposeConsents", "0").apply()
        val settings = AdRequestSettings(AdExample.activity, DeviceInfo2, NetworkUtils.currentConnectionType())
        val reporter = object : AdLoadReporter() {
            override fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) =
                AdExample.say("onAdRequest $url $parameters")
            override fun onAdResponse(response: String, isEmpty: Boolean) = AdExample.say("onAdResponse empty=$isEmpty")
            override fun onAdRequestTimeout(exception: Exception) = AdExample.say("onAdRequestTimeout $exception")
            override fun onAdRequestError(exception: Exception) = AdExample.say("onAdRequestError $exception")
        }
        try {
            val info = AdRequestInfo(AdPlacement(1234, 5678, 90, "sport=1"), null)
            val body = runBlocking { AdRequestManager(settings).requestAd(info, RemoteConfig(), reporter) }
            AdExample.say("ad: $body")
        } catch (e: Exception) {
            AdExample.say("no ad: $e")
        }
    }

    /** sas-log: an ad feedback entry with a mediation node, posted to the log intake. */
    @JvmStatic
    fun log() {
        start()
        System.setProperty("sas.log.url", AdExample.server.url() + "/v1/input")
        AdFeedbackLogger().logAdFeedback("The ad hides the game", listOf(MediationLogNode("Network", "2.1", "2.1.0", "NetworkAdapter")))
        AdExample.waitMs(1000)
    }

    /** sas-om: an OM measurement session for an HTML ad in a web view, with its loaded and impression events. */
    @JvmStatic
    fun om() {
        start()
        AdExample.waitMs(100)
        val webView = WebView(AdExample.activity)
        AdExample.content.addView(webView)
        webView.loadData("<html><body><h1>An HTML ad</h1></body></html>", "text/html", "UTF-8")
        val session = OmSdkAdapter.getInstance().startSession(webView, null, false, false, null)
        AdExample.say("session: $session")
        session?.onAdLoaded()
        session?.onImpression()
        AdExample.waitMs(100)
        AdExample.shot("om-session")
        session?.finishSession()
        AdExample.waitMs(100)
        AdExample.say("session after finish: ${OmSdkAdapter.getInstance().getSession(webView)}")
    }
}
