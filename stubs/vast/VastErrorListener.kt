// Stand-in for the display SDK's missing VAST error listener: reports a VAST error with its error pixels; a player
// error counts as a general linear error.
package vast

interface VastErrorListener {
    fun reportVastError(vastError: VastErrorCode, list: List<String>?, vastXml: String)

    fun onError(e: Exception) = reportVastError(VastErrorCode.VAST_LINEAR_ERROR_GENERAL, null, e.message ?: "")
}
