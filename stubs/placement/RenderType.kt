// Stand-in for the web-ad SDK's render environment (com.zendelia.visx).
package placement

enum class RenderType { ANDROID_VIEW }
