package ad.delivery

import android.text.TextUtils
import net.HttpClient
import vast.VastError
import java.util.ArrayList
import logging.Log2
import logging.LogTag

object ErrorLogger {
    @JvmField
    val logTag: LogTag = LogTag { getTag() }
    @JvmField
    var errorUrls: ArrayList<String>? = null

    @JvmStatic
    fun getTag(): String {
        return "ErrorLog"
    }

    /**
     * Synchronized so a walk over errorUrls never interleaves with another call. A null or empty
     * list does nothing. Each URL is requested off the calling thread.
     */
    @Synchronized
    fun reportError(error: VastError) {
        if (errorUrls == null || errorUrls!!.isEmpty()) return
        for (url in errorUrls!!) {
            var currentUrl = url
            if (!TextUtils.isEmpty(currentUrl)) {
                if (currentUrl.contains("[ERRORCODE]")) {
                    // Empty entries are skipped. [ERRORCODE] becomes the numeric code of error.
                    currentUrl = currentUrl.replace("[ERRORCODE]", error.code.toString())
                }
                if (Log2.isLoggable(3)) {
                    Log2.log(3, Log2.buildMessage(logTag, currentUrl))
                }
                val errorUrl = currentUrl
                ThreadPools.executor.execute { HttpClient.httpRequest(errorUrl, null, null) }
            }
        }
    }
}
