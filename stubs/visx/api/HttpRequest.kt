// Stand-in for the web-ad SDK's asynchronous request (com.zendelia.visx): runs HttpClient on a worker thread.
// execute hands the answer to the handler (message 2 with the status code and content type, or 1 with the exception);
// sendRequest only sends, for log posts, and prints how it went.
package visx.api

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

class HttpRequest(private val handler: Handler) {
    enum class Method { GET, POST }

    var isRetry = false

    fun execute(method: Method, url: String, body: String?) {
        Thread {
            val message = try {
                val response = HttpClient().execute(method, url, body)
                Message.obtain(handler, 2, response.body).apply {
                    data = Bundle().apply {
                        putInt("statuscode_key", response.code ?: -1)
                        putString("contenttype_key", response.contentType)
                    }
                }
            } catch (e: Exception) {
                Message.obtain(handler, 1, e.toString())
            }
            handler.sendMessage(message)
        }.start()
    }

    fun sendRequest(method: Method, url: String, body: String?) {
        Thread {
            try {
                Log.i("HttpRequest", "$method $url: ${HttpClient().execute(method, url, body).code}")
            } catch (e: Exception) {
                Log.w("HttpRequest", "$method $url failed: $e")
            }
        }.start()
    }
}
