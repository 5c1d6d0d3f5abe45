/*
 * Builds an ad web-view presenter with a black web-view background from a supplied context.
 */
package app.video

import android.content.Context
import android.graphics.Color
import app.mraid2.AdWebViewPresenter
import viewability.ViewabilityStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateViewSuspendLambda : suspend (Context, (ViewabilityStatus) -> Unit) -> AdWebViewPresenter {

    /**
     * withContext(Dispatchers.Main) constructs the views on the main thread whatever dispatcher
     * the caller suspends on.
     */
    override suspend fun invoke(context: Context, callback: (ViewabilityStatus) -> Unit) = withContext(Dispatchers.Main) {
        AdWebViewPresenter(context).apply {
            webView.setBackgroundColor(Color.BLACK)
        }
    }
}
