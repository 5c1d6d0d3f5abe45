// Stand-in for the RTB SDK's HTTP helper types (net) that are not in this build: the callback HttpClient reports to,
// the result of one request, and a failed request waiting to be retried.
package net

interface ResultCallback {
    fun onSuccess(body: String?)
    fun onError(error: Throwable?)
    fun onFinished()
}

class HttpResult {
    var statusCode: Int = 0
    var body: String? = null
    var exception: Exception? = null
}

class RetryRequest(val url: String?, val body: String?, val headers: Map<String, String>?) {
    /** Seconds to wait before the next try; prepare() counts it down. */
    var delay: Int = 0
    var attempts: Int = 0

    val isExhausted: Boolean
        get() = attempts >= MAX_ATTEMPTS

    /** One step of waiting: HttpClient calls it each time the retry is put back. */
    @Synchronized
    fun prepare() {
        if (delay > 0) delay--
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
