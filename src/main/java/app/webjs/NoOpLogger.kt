package app.webjs

import net.ResultCallback

internal class NoOpLogger(tag: String) : ResultCallback {

    /**
     * Log calls are discarded; reset, unlike them, always throws.
     */
    override fun logError(t: Throwable) {}

    override fun log(s: String) {}

    override fun reset() {
        throw NullPointerException()
    }
}
