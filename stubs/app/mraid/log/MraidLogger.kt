// Stand-in for the RTB SDK's MRAID logger (app.mraid.log.MraidLogger), which is not in this build: lines tagged
// "Gravite-MRAID" through android.util.Log, at the RTB SDK's log level (logging.Log2).
package app.mraid.log

import android.util.Log
import logging.Log2

enum class LogLevel(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

object MraidLogger {
    val logLevel: LogLevel get() = LogLevel.values().firstOrNull { it.priority >= Log2.logLevel } ?: LogLevel.ERROR

    fun d(tag: String, message: String) {
        if (logLevel.priority <= Log.DEBUG) Log.d("Gravite-MRAID", "[$tag] $message")
    }
}
