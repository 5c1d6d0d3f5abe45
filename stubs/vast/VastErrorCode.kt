// Stand-in for the display SDK's missing VAST error codes (the IAB VAST numbers), with a message and a severity.
package vast

enum class VastErrorCode(val code: Int, val message: String, val severity: Int) {
    VAST_XML_PARSING_ERROR(100, "XML parsing error", 3),
    VAST_WRAPPER_ERROR_GENERAL(300, "General wrapper error", 3),
    VAST_WRAPPER_TIMEOUT(301, "Timeout of VAST URI provided in wrapper", 3),
    VAST_WRAPPER_LIMIT_REACHED(302, "Wrapper limit reached", 3),
    VAST_WRAPPER_NO_VAST_RESPONSE(303, "No VAST response after one or more wrappers", 3),
    VAST_LINEAR_ERROR_GENERAL(400, "General linear error", 3),
    VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT(402, "Timeout of media file URI", 3),
}
