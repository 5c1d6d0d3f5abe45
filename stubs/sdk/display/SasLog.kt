// Stand-in for the display SDK's missing console logger: writes through android.util.Log.
package sdk.display

import android.util.Log

class SasLog private constructor(private val tag: String) {
    fun logError(source: String, message: String) {
        Log.e(tag, "$source: $message")
    }

    fun log(source: String, message: String) {
        Log.d(tag, "$source: $message")
    }

    fun warning(message: String) {
        Log.w(tag, message)
    }

    companion object {
        @JvmField val shared = SasLog("DisplaySDK")
        @JvmField val TEASER_LOG_INSTANCE = SasLog("Callara")

        // The facades' own lines
        fun info(message: String) {
            Log.i("DisplaySDK", message)
        }

        fun warning(message: String) {
            Log.w("DisplaySDK", message)
        }

        fun error(message: String) {
            Log.e("DisplaySDK", message)
        }
        fun logDebug(source: String, message: String) = shared.log(source, message)
    }
}
