/*
 * Logs a request's outcome at debug level: the URL on success, the throwable on failure.
 */
package ad.delivery

import android.util.Log
import net.ResultCallback

class LogCallback  : ResultCallback {
    override fun onSuccess(url: String?) {
        Log.d("onSuccess", url!!)
    }

    override fun onError(ioe: Throwable?) {
        Log.d("onFailure", ioe.toString())
    }

    override fun onFinished() {
    }
}
