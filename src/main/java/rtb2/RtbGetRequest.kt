/*
 * Sends one HTTP GET for an RTB ad on its own thread and reports the outcome to the listener. The
 * thread starts as soon as the request is constructed. `run` builds the URL and reads a 200
 * response, then parses JSON into a `SuccessResult` or `ErrorResult`. `fail` is the shared error
 * exit: it reports an error only if nothing was cancelled, then clears the listener, stops the
 * timer, interrupts and disconnects. The success path and `fail` lock on the same object and both
 * check `cancelled`, so a completed read cannot report after a concurrent `fail` has finished.
 */
package rtb2

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Timer
import kotlin.math.max
import logging.Log2
import logging.LogTag
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import rtb.RTBResponse as RtbResponse

class RtbGetRequest(val url: String, val params: HashMap<String, String>?, var listener: RtbCallback?): Thread(), LogTag {
    private val connectTimeoutMs = 5000
    private val readTimeoutMs = 10000
    private var connection: HttpURLConnection? = null
    /**
     * This timer fires `TimeoutTask` once after max(5000, 10000) = 10000 ms and is cancelled when
     * the response has been handled.
     */
    private val timer = Timer()
    private var cancelled = false

    override fun getTag(): String {
        return "RTBGetRequest"
    }

    init {
        // The thread starts inside the constructor, so `run` may begin before the caller holds the
        // reference.
        start()
    }

    @Synchronized
    fun fail(error: String) {
        // The error is delivered only if the request is still live; later calls just repeat the
        // teardown with a null listener.
        if (!isInterrupted && !cancelled) {
            listener?.apply {
                onResult(ErrorResult(RtbResponseError(error)))
            }
        }
        listener = null
        cancelled = true
        timer.cancel()
        try {
            interrupt()
            connection?.disconnect()
        } catch (e: Exception) {
            if (Log2.isLoggable(6)) Log2.log(6, Log2.format(this, "Failed to cancel GetRequest, exception: ${e.message}"))
        }
    }

    override fun run() {
        try {
            sendRequest(params)
        } catch (e: Exception) {
            // Once `fail` has run, read errors caused by the disconnect are ignored.
            if (!cancelled) {
                if (Log2.isLoggable(6)) Log2.logThrowable(6, Log2.format(this, "Error sending GET request"), e)
                fail(e.message ?: "Unknown error sending GET request");
            }
        }
    }

    fun sendRequest(params: HashMap<String, String>?) {
        timer.schedule(TimeoutTask(this), max(connectTimeoutMs, readTimeoutMs).toLong())

        // create the URL
        val urlBuilder = Uri.parse(url).buildUpon()
        // With null params the base URL is used unchanged; each pair is URL-encoded as a query
        // parameter.
        if (params != null) {
            for (key in params.keys) {
                urlBuilder.appendQueryParameter(key, params[key])
            }
        }
        val url = URL(urlBuilder.build().toString())
        if (Log2.isLoggable(2)) Log2.log(2, Log2.format(this, "Request: $url"))

        // open http connection
        val con = url.openConnection() as HttpURLConnection
        con.setRequestProperty("User-Agent", System.getProperty("http.agent"))
        con.connectTimeout = connectTimeoutMs
        con.readTimeout = readTimeoutMs
        connection = con

        // read response (on failure "responseText" will be null)
        val responseText = if (!isInterrupted && !cancelled) {
            // Reading `responseCode` performs the connection; any code other than 200 counts as
            // failure.
            val responseCode = connection?.responseCode
            if (responseCode == 200) {
                val input = BufferedReader(InputStreamReader(connection!!.inputStream))
                val response = StringBuilder()
                val data = CharArray(256)
                var read: Int
                while (input.read(data, 0, data.size).also { read = it } != -1) {
                    response.append(data, 0, read)
                }
                input.close()
                response.toString().apply {
                    if (Log2.isLoggable(2)) Log2.log(2, Log2.format(this@RtbGetRequest, "Response: $this"))
                }
            } else {
                if (Log2.isLoggable(2)) Log2.log(2, Log2.format(this, "Get request failed, response code: $responseCode"))
                null
            }
        } else {
            null
        }

        // The timer and connection are closed on every outcome before the result is reported.
        timer.cancel()
        connection?.disconnect()

        when (responseText) {
            null -> fail("Get request failed")
            else -> synchronized(this) {
                if (!isInterrupted && !cancelled) {
                    listener?.apply {
                        // A valid JSON body with an "error" key yields an error result; a non-JSON
                        // body is caught here, then thrown again at 289 and reported through `run`
                        // and `fail`.
                        val errorText: String? = try {
                            JSONObject(responseText).getString("error")
                        } catch (e: JSONException) {
                            // no error
                            null
                        }
                        if (errorText != null) {
                            if (Log2.isLoggable(6)) Log2.log(6, Log2.format(this.owner, errorText))
                            onResult(ErrorResult(RtbResponseError(errorText)))
                        } else {
                            val json = JSONObject(JSONTokener(responseText))
                            // A missing "placementId", "adm" or "pricing-cpm" throws, which sends
                            // the exception message to the listener as an error; the other fields
                            // become null when absent, and "x-button-delay" defaults to 5.
                            val placementId = json.getInt("placementId")
                            val adm = json.getString("adm")
                            val width: Int? = if (json.has("width")) json.getInt("width") else null
                            val height: Int? = if (json.has("height")) json.getInt("height") else null
                            val deal: String? = if (json.has("deal")) json.getString("deal") else null
                            val pricingCpm = json.getDouble("pricing-cpm").toFloat()
                            val bidder: String? = if (json.has("bidder")) json.getString("bidder") else null
                            val closeButtonDelay = json.optInt("x-button-delay", 5)

                            val impressionUrl: String? = if (json.has("impUrl")) json.getString("impUrl") else null
                            val clickUrl: String? = if (json.has("clkUrl")) json.getString("clkUrl") else null
                            val creativeId: String? = if (json.has("creativeid")) json.getString("creativeid") else null
                            val campaignId: String? = if (json.has("campaignid")) json.getString("campaignid") else null

                            onResult(SuccessResult(RtbResponse(placementId, adm, width, height, deal, pricingCpm, bidder, closeButtonDelay, impressionUrl, clickUrl, creativeId, campaignId)))
                        }
                    }
                }
                // The listener is cleared after the result so nothing can be delivered later.
                listener = null
            }
        }
    }
}
