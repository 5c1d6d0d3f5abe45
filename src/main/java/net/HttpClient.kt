/*
 * Runs HTTP requests on a 16-thread pool and stores the status, body or failure in an HttpResult
 * instead of throwing. requestIfOnline first checks for a connected Wi-Fi or mobile network. A
 * pool thread then runs requestAndNotify, which calls httpRequest and reports to the
 * ResultCallback, on the main thread when postToMain is set. Failed requests with retryOnNetError
 * go into deferred, which is drained only at the end of a later requestAndNotify call. A drained
 * retry is deferred again while its delay is positive; otherwise, if the device is online, it runs
 * through retryRequest, which may defer it again until isExhausted is true.
 */
package net

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayDeque
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object HttpClient
{
    // Up to 16 requests run at once; further submissions wait in the pool's queue.
    private val executor    : ExecutorService        = Executors.newFixedThreadPool(16)
    private val mainHandler                          = Handler(Looper.getMainLooper())
    // deferred is filled from worker threads and guarded by its own lock; retries is a staging
    // queue that is touched only while that lock is held.
    private val deferred    : Queue<RetryRequest>    = ArrayDeque()
    private val retries     : Queue<RetryRequest>    = ArrayDeque()

    @Throws(IOException::class)
    private fun readStream(ins: InputStream): String
    {
        // Reads 4096-byte chunks until read returns -1, then decodes all bytes at once as UTF-8,
        // so a multi-byte character split across chunks still decodes.
        val baos = ByteArrayOutputStream(4096)
        val buf  = ByteArray(4096)

        var read = 0
        while (read != -1)
        {
            read = ins.read(buf)
            if (read != -1)
            {
                baos.write(buf, 0, read)
            }
        }

        return baos.toString("UTF-8")
    }

    fun httpRequest(url: String?, body: String?, headers: Map<String, String>?): HttpResult
    {
        var conn        : HttpURLConnection? = null
        val httpResult  : HttpResult         = HttpResult()
        // Any exception from opening, writing or reading, including a timeout after 10 s on
        // connect or read, is stored in httpResult.exception rather than thrown.
        try
        {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.readTimeout           = 10000
            conn.connectTimeout        = 10000
            conn.instanceFollowRedirects = true
            conn.requestMethod         = "GET"

            headers?.forEach { (k, v) -> conn.addRequestProperty(k, v) }

            // The request defaults to GET; only a non-empty body switches it to POST and writes
            // the body.
            if (!TextUtils.isEmpty(body))
            {
                conn.doOutput      = true
                conn.requestMethod = "POST"

                val dos = DataOutputStream(conn.outputStream)
                dos.writeBytes(body)
                dos.flush()
                dos.close()
            }

            httpResult.statusCode = conn.responseCode
            Log.d("Response Code: ", httpResult.statusCode.toString() + " url: " + url)

            // Any 2xx counts as success: 204 / 100 == 2. A 404 gives 4 and takes the error branch,
            // which names the code and url. The body is read only on success.
            if (httpResult.statusCode / 100 == 2)
            {
                conn.inputStream.also { ins ->
                    httpResult.body = readStream(ins)
                    ins.close()
                }
                val headerFields = conn.headerFields
                if (headerFields != null && !headerFields.isEmpty())
                {
                    HashMap<String, List<String>>(headerFields)
                }
            }
            else
            {
                val exceptionMessage = String.format(Locale.ENGLISH,
                    "Network request failed with code: %1\$s, url: %2\$s",
                    httpResult.statusCode, url)
                httpResult.exception = Exception(exceptionMessage)
            }
        }
        catch (e: Exception)
        {
            httpResult.exception = e
        }
        finally
        {
            // This runs on success and failure alike, so the connection is always released.
            if (null != conn)
            {
                conn.disconnect()
            }
        }

        return httpResult
    }

    fun requestIfOnline(context         : Context?,
                        url             : String?,
                        headers         : Map<String, String>?,
                        postToMain      : Boolean,
                        retryOnNetError : Boolean,
                        callback        : ResultCallback?)
    {

        // A null context gives a null manager and info, so the request is treated as offline.
        val manager = if (null == context) null else context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info    = manager?.activeNetworkInfo
        if (null != info &&
            info.isConnected &&
            (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE))
        {
            executor.submit {
                // requestIfOnline never passes a body, so these requests always go out as GET.
                requestAndNotify(url, headers, null, retryOnNetError,
                    postToMain, callback, context)
            }
        }
        else
        {
            // The offline error is reported on the caller's thread even when postToMain is set,
            // and onFinished is not called.
            callback?.onError(Exception(
                "{\"status\": \"error\", \"error_message\": \"Unable to connect to URL. No network connection.\"}"))
        }
    }

    private fun enqueueRetry(context: Context?, retry: RetryRequest?)
    {
        if (null == retry)
        {
            return
        }
        // The delay is read under the retry's lock because retryRequest writes it from a pool
        // thread.
        var shouldPrepare = false
        synchronized(retry)
        {
            if (retry.delay > 0)
            {
                shouldPrepare = true
            }
        }

        // A retry with a positive delay is prepared and put back into deferred without running.
        // This add has no lock of its own and runs under the deferred lock held by
        // requestAndNotify.
        if (shouldPrepare)
        {
            retry.prepare()
            deferred.add(retry)
            return
        }

        val manager = if (null == context) null else context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info    = manager?.activeNetworkInfo
        // When offline, the retry is neither run nor put back, so it is dropped.
        if (null != info && info.isConnected &&
            (info.type == ConnectivityManager.TYPE_WIFI ||
                    info.type == ConnectivityManager.TYPE_MOBILE))
        {
            executor.submit {
                retryRequest(retry)
            }
        }
    }

    private fun requestAndNotify(
        url             : String?,
        headers         : Map<String, String>?,
        body            : String?,
        retryOnNetError : Boolean,
        postToMain      : Boolean,
        callback        : ResultCallback?,
        context         : Context?)
    {
        val httpResult = httpRequest(url, body, headers)
        // A non-null exception means the request failed
        if (null != httpResult.exception)
        {
            // A null or empty url is never queued for retry.
            if (retryOnNetError && !TextUtils.isEmpty(url))
            {
                synchronized(deferred) { deferred.add(RetryRequest(url, body, headers)) }
            }
            if (postToMain)
            {
                mainHandler.post{ notifyError(callback, httpResult) }
            }
            else
            {
                callback?.onError(httpResult.exception)
            }
        }
        else if (postToMain)
        {
            mainHandler.post { notifySuccess(callback, httpResult) }
        }
        else
        {
            callback?.onSuccess(httpResult.body)
        }
        // onFinished runs on this worker thread at once, so with postToMain it can run before the
        // posted onSuccess or onError.
        callback?.onFinished()

        // Retries are drained only here, after some new request finishes. deferred moves into
        // retries only when retries is empty. Each retry then goes to enqueueRetry, which may add
        // it straight back to deferred for a later pass.
        synchronized(deferred)
        {
            if (retries.isEmpty() && deferred.isNotEmpty())
            {
                retries.addAll(deferred)
                deferred.clear()
            }

            if (retries.isNotEmpty())
            {
                for (retry in retries)
                {
                    enqueueRetry(context, retry)
                }
                retries.clear()
            }
        }
    }

    private fun notifyError(callback: ResultCallback?, httpResult: HttpResult)
    {
        if (null == callback)
        {
            return
        }
        callback.onError(httpResult.exception)
    }

    private fun retryRequest(retry: RetryRequest)
    {
        synchronized(retry)
        {
            // With attempts at 0, delay stays 0. With attempts at 1, delay becomes 2 and attempts
            // 2, so on its next pass through enqueueRetry the retry is prepared and deferred
            // rather than run.
            retry.delay   = retry.attempts * 2 // back off grows with each attempt
            retry.attempts++
        }

        val httpResult  = httpRequest(retry.url, retry.body, retry.headers)
        // Check to see if this was a success or error
        if (null != httpResult.exception &&
            !retry.isExhausted &&
            !TextUtils.isEmpty(retry.url))
        {
            synchronized(deferred) { deferred.add(retry) }
        }
    }

    private fun notifySuccess(callback: ResultCallback?, httpResult: HttpResult)
    {
        if (null == callback)
        {
            return
        }
        callback.onSuccess(httpResult.body)
    }
}
