package app.video

import android.content.Context
import android.graphics.Color
import app.mraid2.AdWebViewPresenter
import viewability.SCSViewabilityStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateViewSuspendLambda : suspend (Context, (SCSViewabilityStatus) -> Unit) -> AdWebViewPresenter {

    /**
     * Switches to the main dispatcher because the presenter holds a web view. Callers may suspend
     * from any thread.
     */
    override suspend fun invoke(context: Context, callback: (SCSViewabilityStatus) -> Unit) = withContext(Dispatchers.Main) {
        AdWebViewPresenter(context, callback).apply {
            webView.setBackgroundColor(Color.BLACK)
        }
    }
}
