// Stand-in for the display SDK's missing VAST error codes (the IAB VAST numbers), with a message and a severity.
package vast

enum class VastErrorCode(val code: Int, val message: String, val severity: Int) {
    VAST_LINEAR_ERROR_GENERAL(400, "General linear error", 3),
    VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT(402, "Timeout of media file URI", 3),
}
