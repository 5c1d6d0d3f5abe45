// Stand-in for the RTB SDK's VAST errors (vast.VastError; its timeout callback names it errors.ErrorType), which are not
// in this build: the IAB VAST error number that fills [ERRORCODE] in an ad's error URLs.
package vast

enum class VastError(val code: Int) {
    /** The video's media could not be made ready in time. */
    TIMEOUT(402),
    /** The companion (end card) could not be loaded. */
    COMPANION(603),
}
