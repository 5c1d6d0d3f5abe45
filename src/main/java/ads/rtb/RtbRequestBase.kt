/*
 * Shared base for bid requests. buildRequest copies placement, pricing and user targeting from a
 * configuration into a BidRequest. sendRequest turns the params into a string map and issues an
 * RtbGetRequest. handleResponse routes the result to the optional listener.
 */
package ads.rtb

import ads.rtb.bid.AdFormat
import ads.rtb.bid.BidRequest
import com.melnoto.sdk.RTBAbstractRequestConfiguration
import errors.InvalidPositionException
import rtb2.ErrorResult
import rtb2.RtbCallback
import rtb2.RtbGetRequest
import rtb2.RtbResult
import rtb2.RtbSource
import rtb2.SuccessResult

abstract class RtbRequestBase {
    /**
     * Each request object owns its own RtbSource, which is handed to every callback it creates.
     */
    private val requestExecutor = RtbSource()
    var listener: AdRequestCallback? = null

    fun sendRequest(rtbRequest: RtbRequest) {
        // The endpoint comes from the rtb.url system property when that property is set, otherwise
        // from the built-in default. Every param value is converted with toString.
        RtbGetRequest(System.getProperty("rtb.url", "https://node1-rtb.gravite.net/"), HashMap(rtbRequest.params.mapValues { it.value.toString() }),
            RtbCallback(requestExecutor, { handleResponse(this, it) }, rtbRequest))
    }

    companion object {
        internal fun buildRequest(config: RTBAbstractRequestConfiguration, format: AdFormat): BidRequest =
            BidRequest(format, config.placementId, config.bundleId).apply {
                this.bidFloor =  config.bidFloor
                this.sellerId = config.sellerId
                // Keywords are joined with commas, so ["a","b"] becomes "a,b". With no
                // userTargeting, all the targeting fields stay null.
                this.keywords = config.userTargeting?.keywords?.joinToString(",")
                this.gender = config.userTargeting?.gender?.value
                this.yearOfBirth = config.userTargeting?.yearOfBirth
                this.userId = config.userTargeting?.userID
                this.utiqAdtechpass = config.userTargeting?.utiqAdtechpass
                this.gpid = config.gpid
            }

        /**
         * When listener is null the result is dropped silently. Any RtbResult that is neither
         * ErrorResult nor SuccessResult throws InvalidPositionException.
         */
        internal fun handleResponse(rtbRequestBase: RtbRequestBase, rtbResult: RtbResult) {
            when (rtbResult) {
                is ErrorResult -> rtbRequestBase.listener?.requestDidFail(rtbResult.responseError.errorDescription)
                is SuccessResult -> rtbRequestBase.listener?.requestDidSuccess(rtbResult.value)
                else -> throw InvalidPositionException()
            }
        }
    }
}
