// Stand-in for the display SDK's missing static configuration: where the ad call goes, with the remote configuration's
// extra query and body parameters, and the remote-log settings. The ad call's base URL is the system property
// `sas.url` when set.
package config

import app.logging2.LogEntry

class RemoteConfig(
    val adCall: AdCall = AdCall(),
    val logSettings: LogSettings? = null,
) {
    class AdCall(
        val baseUrl: String = System.getProperty("sas.url", "https://mobile.callara.example"),
        val customParameters: CustomParameters? = null,
    )

    class CustomParameters(
        val queryParameters: Map<String, Any?>? = null,
        val bodyParameters: Map<String, Any?>? = null,
    )

    class LogSettings(
        val url: String?,
        val minLevel: LogEntry.Level,
        val samplingRates: Map<LogEntry.Level, Int>,
    )
}
