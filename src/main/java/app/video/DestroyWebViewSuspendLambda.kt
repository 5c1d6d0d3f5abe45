/*
 * Suspends one second, logs, then destroys the given presenter.
 */
package app.video

import app.mraid2.AdPresenter
import sdk.display.SasLog

internal class DestroyWebViewSuspendLambda(private val presenter: AdPresenter) : suspend () -> Unit {
    override suspend fun invoke() {
        // The delay suspends the coroutine rather than blocking its thread.
        kotlinx.coroutines.delay(1000)
        SasLog.shared.log("SASVpaidAdRenderer", "open measurement destroying webview!")
        presenter.onDestroy()
    }

}
