// Stand-in for the RTB SDK's record of the rewarded activity on screen (activitytracker.ActivityTracker), which is not
// in this build.
package activitytracker

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityTracker(activity: Activity) {
    init {
        current = WeakReference(activity)
    }

    companion object {
        var current: WeakReference<Activity>? = null
    }
}
