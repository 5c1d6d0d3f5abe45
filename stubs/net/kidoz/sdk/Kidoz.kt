// Stand-ins for the KidoZ SDK (net.kidoz), which is not in this build: initialising keeps the app's ids and reports
// success; every banner, interstitial and rewarded request answers as KidoZ does when it has no ad for the app, with
// "No fill" through the load-failed callback, on the main thread.
package net.kidoz.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class KidozError(val code: Int, val message: String) {
    override fun toString() = "KidozError($code, $message)"

    companion object {
        internal val noFill get() = KidozError(3, "No fill")
    }
}

interface KidozInitializationListener {
    fun onInitSuccess()
    fun onInitError(error: KidozError)
}

object Kidoz {
    internal val handler = Handler(Looper.getMainLooper())
    var publisherId: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, publisherId: String, token: String, listener: KidozInitializationListener?) {
        this.publisherId = publisherId
        handler.post { listener?.onInitSuccess() }
    }

    /** Asks for an ad: none comes, so the SDK answers with no fill. */
    internal fun requestAd(onNoFill: (KidozError) -> Unit) {
        handler.post { onNoFill(KidozError.noFill) }
    }
}
