// Stand-in for the RTB SDK's request holder and its result callback (ads.rtb), which are not in this build: the
// query parameters of one bid request, and where RtbRequestBase hands its answer.
package ads.rtb

import rtb.RTBResponse

class RtbRequest {
    /** Query parameters of the GET bid request; values are sent as their text. */
    var params: HashMap<String, Any> = HashMap()
}

interface AdRequestCallback {
    fun requestDidSuccess(response: RTBResponse)
    fun requestDidFail(errorMessage: String)
}
