/*
 * Implements ResultCallback with empty handlers, so every error, success and finish notification
 * is dropped.
 */
package app.webjs

import net.ResultCallback

internal class NoOpLogger(tag: String) : ResultCallback {

    /**
     * Results are discarded.
     */
    override fun onError(t: Throwable?) {}

    override fun onSuccess(s: String?) {}

    override fun onFinished() {}
}
