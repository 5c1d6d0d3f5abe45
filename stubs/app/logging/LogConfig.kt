// Stand-in for the web-ad SDK's log messages and settings (com.zendelia.visx).
package app.logging

enum class LogConfig(private val text: String) {
    WEB_VIEW_JS_BRIDGE_NOT_FOUND("WebViewJSBridgeNotFound : JavaScript bridge not set");

    fun message() = text

    companion object {
        /** The log targets in use. */
        val settings = LogTarget.values().toList()
    }
}
