// Stand-in for the display SDK's missing ad-view description of its remote logs: the kind of view an ad shows in.
package reporting

class AdViewInfo {
    enum class AdViewType { NATIVE, WEBVIEW }
}
