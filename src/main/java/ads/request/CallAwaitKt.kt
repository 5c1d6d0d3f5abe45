package ads.request

import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Suspends until the enqueued call completes and returns the response body, or throws its IOException
suspend fun Call.await(): String {
    // Rendezvous channel: each send inside the callbacks blocks the OkHttp callback thread until
    // the receive below takes it.
    val channel = Channel<Unit>()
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
                        content = it.string()
                    }
                    channel.send(Unit)
                }
            }
        }
    })

    // The callback writes content or throwable before sending, so both are set once receive
    // returns. A response with no body yields "".
    channel.receive()
    throwable?.let { throw it }

    return content
}
