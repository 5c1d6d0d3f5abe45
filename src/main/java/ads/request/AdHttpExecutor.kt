/*
 * Sends ad requests as HTTP POSTs: the whole parameter map is serialized into one JSON object and
 * carried as the single multipart form field "jsonMessage". The response body text is returned
 * through the suspending Call.await extension.
 */
package ads.request

import sdk.display.HttpClientFactory
import okhttp3.MultipartBody
import okhttp3.Request
import org.json.JSONObject

class AdHttpExecutor: AdTransport {

    private val client = HttpClientFactory.buildClient(true)

    override suspend fun sendRequest(url: String, params: Map<String, Any?>): String {

        val requestBodyBuilder = MultipartBody
            .Builder()
            .setType(MultipartBody.FORM)

        val jsonMessageStr = JSONObject(params)
            .toString()

        val multipartBody = requestBodyBuilder
            .addFormDataPart("jsonMessage", jsonMessageStr)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(multipartBody)
            .build()

        // await returns an empty string when the response has no body and rethrows any IOException
        // from the call, so the caller gets either text or an exception.
        return client.newCall(request).await()
    }

}
