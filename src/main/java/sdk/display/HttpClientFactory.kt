/*
 * Builds OkHttp clients that replace the User-Agent header on every request with
 * AppContextHolder's value. When persistent is true, the client also uses the shared persistent
 * cookie jar.
 */
package sdk.display

import app.AppContextHolder
import network.PersistentCookieJar
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal object HttpClientFactory {
    private fun addUserAgent(chain: Interceptor.Chain): Response {
        // Removing before adding leaves exactly one User-Agent header. addUnsafeNonAscii accepts
        // characters that a plain add would reject.
        val newHeaders = chain.request().headers.newBuilder()
            .removeAll("User-Agent")
            .addUnsafeNonAscii("User-Agent", AppContextHolder.getUserAgent())
            .build()

        return chain.proceed(
            chain
                .request()
                .newBuilder()
                .headers(newHeaders)
                .build()
        )
    }

    fun buildClient(persistent: Boolean = false): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .addNetworkInterceptor { addUserAgent(it) }

        if (persistent) builder.cookieJar(PersistentCookieJar.getSingleInstance())

        return builder.build()
    }
}
