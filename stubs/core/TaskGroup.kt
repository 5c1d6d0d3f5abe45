// Stand-in for the RTB SDK's core helpers that are not in this build: a group of pending tasks with its timeout
// (RTBDSPSignalCollector), the group's outcome, the timeout task itself (named ConsentVersion by its caller), dp to
// pixel conversion, and the SDK's one-time start (SdkManager).
package core

import android.content.Context
import android.content.res.Resources
import android.location.LocationManager
import app.device.GeoHelper
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import rtb.consent.RtbConsentHelper

enum class ViewTracker { SUCCESS, FAILED }

/** Tasks still to answer, the timer that ends the wait, and what to do at the end. Callers lock it. */
class TaskGroup(val onComplete: (ViewTracker) -> Unit) {
    var pendingTasks: Int = 0
    var timer: Timer? = null
}

/** Fires when a group's time is up: the group completes as FAILED if tasks are still pending. */
class ConsentVersion(private val group: TaskGroup) : TimerTask() {
    override fun run() {
        synchronized(group) {
            group.timer?.cancel()
            group.timer = null
            if (group.pendingTasks > 0) {
                group.pendingTasks = 0
                group.onComplete(ViewTracker.FAILED)
            }
        }
    }
}

object ScreenUtils {
    fun toPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}

object SdkManager {
    private var initialized = false

    /** The first call starts the SDK: location access for the bid requests, then consent and the advertising id. */
    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        GeoHelper.applicationContext = WeakReference(context)
        GeoHelper.locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        RtbConsentHelper.initialize(context)
    }
}
