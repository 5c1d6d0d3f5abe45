// Stand-in for the display SDK's missing lifecycle controller of a facade's ad (the tracker an ad loading manager is
// given): built with the app's context, the delay after which a tracked view's impression counts, and the ad load's
// reporter; it logs the ad's events.
package lifecycle

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import reporting.AdLoadReporter

class EventTrackerImpl(context: Context, private val impressionDelayMs: Long, reporter: AdLoadReporter) :
    EventTracker(onAdEvent = { Log.d("AdLifecycle", it) }) {
    private val handler = Handler(Looper.getMainLooper())

    override fun trackView(view: View) {
        super.trackView(view)
        handler.postDelayed({ onImpression() }, impressionDelayMs)
    }

    override fun stopTracking(released: Boolean) {
        handler.removeCallbacksAndMessages(null)
        super.stopTracking(released)
    }
}
