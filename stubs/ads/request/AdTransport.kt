// Stand-ins for the display SDK's missing ad-call interfaces: the transport that sends a request, the builder of its
// URL and parameters, and the ad call itself (AdHttpExecutor, AdQueryBuilder and AdRequestManager implement them).
package ads.request

import config.RemoteConfig
import reporting.AdLoadReporter

interface AdTransport {
    suspend fun sendRequest(url: String, params: Map<String, Any?>): String
}

interface AdRequestParams2 {
    fun buildUrl(): String
    fun getParameters(): Map<String, Any?>
}

interface AdRequestApi {
    suspend fun requestAd(adRequestInfo: AdRequestInfo, staticConfig: RemoteConfig, reporter: AdLoadReporter): String
}
