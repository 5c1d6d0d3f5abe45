/*
 * Performs a blocking HTTPS request and reads the whole response body as text. Headers added with
 * addHeader stay on the instance and are sent with every later execute call. For POST, the body is
 * written as UTF-8 before the status is read. Responses other than 200 and 201 are read from the
 * error stream when one exists, and the connection is disconnected whether reading returns or
 * throws.
 */
package visx.api

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection

class HttpClient {

    /**
     * Declared inner, so every instance holds a reference to the HttpClient that created it.
     */
    inner class HttpResponse  constructor(val code: Int?, val body: String?, val contentType: String?,
                                          val method: String?)

    var headers: HashMap<String, String>? = null
    /**
     * Read timeout in milliseconds; the connect timeout is fixed at 10000 in execute.
     */
    var timeoutMillis = 15000

    fun addHeader(key: String, value: String) {
        if (headers == null) headers = HashMap()
        headers?.put(key, value)
    }

    @Throws(IOException::class)
    fun execute(method: HttpRequest.Method, url: String?, body: String?): HttpClient.HttpResponse {

        // A null or malformed url throws MalformedURLException here. A plain http URL makes the
        // cast below throw ClassCastException.
        val connection = URL(url).openConnection()

        val urlConnection = connection as HttpsURLConnection

        // Add Headers
        if (headers != null && headers!!.keys != null) {
            for (key in headers!!.keys) {
                val value = headers!![key]
                urlConnection.addRequestProperty(key, value)
            }
        }

        // Config
        urlConnection.requestMethod = method.name
        urlConnection.readTimeout = timeoutMillis
        urlConnection.connectTimeout = 10000

        // Only POST writes a body; the body argument is ignored for every other method.
        if (method == HttpRequest.Method.POST) {
            urlConnection.doOutput = true
            urlConnection.outputStream.use { os ->
                val input = body?.toByteArray(Charset.forName("utf-8"))
                os.write(input, 0, input?.size ?: 0)
            }
        }

        try {
            // Reading the status waits for the server's reply. An IOException here propagates to
            // the caller after the finally block disconnects.
            val responseCode = urlConnection.responseCode
            val contentType = urlConnection.contentType

            val inputStream: BufferedInputStream
            // 201 counts as success along with 200, so its body is read from the normal input
            // stream.
            if (urlConnection.responseCode != HttpURLConnection.HTTP_OK &&
                    urlConnection.responseCode != HttpURLConnection.HTTP_CREATED) {
                // A 204 or another answer without a body has no error stream: its body is empty.
                inputStream = BufferedInputStream(urlConnection.errorStream ?: urlConnection.inputStream)

                Log.i("HttpClient", "HttpClient ResponseCode NON-20X: " + urlConnection.responseCode)
            } else {
                inputStream = BufferedInputStream(urlConnection.inputStream)

                Log.i("HttpClient", "HttpClient " + "ResponseCode " + "20X OK")
            }

            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()

            var line: String? = ""
            // readLine strips line endings and one \n is appended per line, so CRLF becomes LF and
            // a non-empty body always ends with a newline. For example, "a\r\nb" becomes "a\nb\n",
            // and an empty body gives "".
            while (bufferedReader.readLine().let { line = it; line != null }) {
                stringBuilder.append(line).append("\n")
            }
            val result = stringBuilder.toString()

            // Returns the status from the first read together with the content type and the method
            // name.
            return HttpResponse(responseCode, result, contentType, method.name)

        } finally {
            urlConnection.disconnect()
        }
    }

}
