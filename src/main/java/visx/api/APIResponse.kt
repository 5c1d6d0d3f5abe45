/*
 * Turns an ad server response string into typed fields: size, effect, price, currency, label
 * texts, markup and fallback. The constructor does all the parsing through APIResponseParser. A
 * response that is neither a JSON object nor a JSON array reports an invalid-JSON loading failure
 * to the controller's action tracker, logs the raw text, and leaves every field at its default.
 */
package visx.api

import android.util.Log
import android.util.Size
import ad.tracking.AdErrorCode
import app.ad.manager.VisxAdController
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import org.json.JSONException
import org.json.JSONObject

class APIResponse(manager: VisxAdController, val response: String) {
    var size: Size = Size(0, 0)
    var effect: String = ""

    var price: Double = 0.0
    var currency: String = ""

    var messageAbove: String = ""
    var messageBelow: String = ""

    /**
     * Null only when the response is not valid JSON. parseStringField returns an empty string for
     * an absent key, so callers have to check for emptiness as well as null.
     */
    var adMarkup: String? = null
    var fallback: String? = null

    init {
        if (APIResponseParser.isValidJson(response)) {
            this.adMarkup = APIResponseParser.parseStringField(response, "adm")
            parseExtras()
            APIResponseParser.parseShowAd(response)
            this.fallback = APIResponseParser.parseStringField(response, "fallback");
        } else {
            manager.actionTracker.onAdLoadingFailed(manager, AdErrorCode.INVALID_JSON.message, AdErrorCode.INVALID_JSON.code, false);
            Logger2.logEntry(LogTarget.CONSOLE_REMOTE_LOGGING, "APIResponse", "Response: "+response, LogLevel.NOTICE, "APIResponse Constructor", manager)
        }
    }

    /**
     * Only the two ext lookups here can throw, because the parser methods catch their own errors.
     * A failure stops the remaining steps: fields assigned before it keep their parsed values and
     * later ones keep their defaults. For example, when ext is a string rather than an object,
     * size and effect are read from that string, but price, currency and both messages stay at 0.0
     * and empty.
     */
    fun parseExtras() {
        try {
            val ext = JSONObject(this.response).getString("ext")

            size = APIResponseParser.parseSize(ext)
            effect = APIResponseParser.parseExtString(ext, "effect")

            val jsonExtObj = JSONObject(this.response).getJSONObject("ext")
            price = APIResponseParser.parsePrice(jsonExtObj)
            currency = APIResponseParser.parseExtString(ext, "currency")

            messageAbove = APIResponseParser.parseExtString(ext, "messageAbove")
            messageBelow = APIResponseParser.parseExtString(ext, "messageBelow")

        } catch (e: JSONException) {
            Log.i("VISX_SDK --->", "API Response setExtras(): No extend JSON object found")
        }
    }
}
