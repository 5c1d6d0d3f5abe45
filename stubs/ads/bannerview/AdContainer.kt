// Stand-in for the RTB SDK's ad container of its MRAID views (ads.bannerview.AdContainer) and its view tracker, which are
// not in this build: the ad's web view (also the view laid out for it) and its data, the tracker that the container's
// forwarders (ViewLifecycleForwarder, ViewEventForwarder) tell when the ad is shown, ready or hidden and what it opens,
// and the container's two countdowns of delayed actions (DelayedRunnableAction, DelayedRunnableAction2). The tracker
// logs; an ad that stays shown, and ready, for VIEWABLE_MS counts as in view, and as viewed.
package ads.bannerview

import ads.timer.CountdownTimer
import android.view.View
import logging.Log2
import logging.LogTag

class AdContainer(val adView: View?, val adData: String?) {
    val layoutView: View? get() = adView
    var viewTracker: AdViewTracker? = AdViewTracker(this)
    var countdownTimer: CountdownTimer? = null
    var countdownActive = false
    var timer: CountdownTimer? = null
    var timerActive = false
}

class AdViewTracker(private val container: AdContainer) {
    private val tag = LogTag { "AdViewTracker" }
    var inView = false
    var viewed = false

    fun onShown(adData: String?) {
        log("shown", adData)
        container.timer?.stop()
        container.timer = CountdownTimer(VIEWABLE_MS, 250, DelayedRunnableAction2({ inView = true; log("in view", adData) }, container)).start()
        container.timerActive = true
    }

    fun onReady(adData: String?) {
        log("ready", adData)
        container.countdownTimer?.stop()
        container.countdownTimer = CountdownTimer(VIEWABLE_MS, 250, DelayedRunnableAction({ viewed = true; log("viewed", adData) }, container)).start()
        container.countdownActive = true
    }

    /** Hidden before its time, the ad is not in view. */
    fun onHidden(adData: String?) {
        log("hidden", adData)
        container.timer?.stop()
        container.timer = null
        container.timerActive = false
        container.countdownTimer?.stop()
        container.countdownTimer = null
        container.countdownActive = false
    }

    fun onEvent(message: String?, adData: String?) = log("event $message", adData)

    private fun log(what: String, adData: String?) {
        if (Log2.isLoggable(3)) Log2.log(3, Log2.format(tag, "$adData ad $what"))
    }

    companion object {
        const val VIEWABLE_MS = 1000L
    }
}
