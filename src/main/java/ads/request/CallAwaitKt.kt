package ads.request

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Suspends until the enqueued call completes and returns the response body, or throws its IOException
suspend fun Call.await(): String {
    // One-slot channel: a send inside the callbacks never blocks the OkHttp callback thread, even
    // when the awaiting coroutine was cancelled and nothing receives.
    val channel = Channel<Unit>(1)
    var content = ""
    var throwable: IOException? = null

    enqueue(object : Callback {

        override fun onFailure(call: Call, e: IOException) {
            runBlocking {
                throwable = e
                channel.send(Unit)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            runBlocking {
                response.use {
                    response.body?.let{
                        try {
                            content = it.string()
                        } catch (e: IOException) {
                            throwable = e
                        }
                    }
                    channel.send(Unit)
                }
            }
        }
    })

    // The callback writes content or throwable before sending, so both are set once receive
    // returns. A response with no body yields "". A cancelled wait cancels the call.
    try {
        channel.receive()
    } catch (e: CancellationException) {
        cancel()
        throw e
    }
    throwable?.let { throw it }

    return content
}
