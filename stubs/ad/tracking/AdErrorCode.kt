// Stand-in for the web-ad SDK's error codes (com.zendelia.visx).
package ad.tracking

enum class AdErrorCode(val code: Int, val message: String) {
    INVALID_JSON(201, "VIS.X: Ad response is not valid JSON.")
}
