// Stand-in for the RTB SDK's logging facade (its Log2 / Logger and the LogTag that names a log line's source), which
// is not in this build; the SDK's files reach it under several names and are pointed here. Lines go to android.util.Log.
package logging

import android.util.Log

/** Names the source of a log line. */
fun interface LogTag {
    fun getTag(): String
}

object Log2 {
    /** Lines below this priority (android.util.Log's levels) are dropped; RTBSDKManager.logLevel sets it. */
    @JvmStatic
    var logLevel: Int = Log.INFO

    @JvmStatic
    fun isLoggable(level: Int): Boolean = level >= logLevel

    @JvmStatic
    fun log(level: Int, message: String) {
        Log.println(level, "RTBSDK", message)
    }

    @JvmStatic
    fun print(level: Int, message: String) = log(level, message)

    @JvmStatic
    fun logException(level: Int, message: String, error: Throwable) =
        log(level, message + "\n" + Log.getStackTraceString(error))

    @JvmStatic
    fun logThrowable(level: Int, message: String, error: Throwable) = logException(level, message, error)

    /** "[tag] message", the tag taken from a LogTag source, else from the source's class. */
    @JvmStatic
    fun format(source: Any?, message: String): String {
        val tag = if (source is LogTag) source.getTag() else source?.javaClass?.simpleName
        return "[$tag] $message"
    }

    @JvmStatic
    fun formatMessage(source: Any?, message: String): String = format(source, message)

    @JvmStatic
    fun buildMessage(source: Any?, message: String): String = format(source, message)
}
