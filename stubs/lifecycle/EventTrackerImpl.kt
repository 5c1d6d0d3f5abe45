// Stand-in for the display SDK's missing lifecycle controller of a facade's ad (the tracker an ad loading manager is
// given): built with the app's context, the delay before an impression counts, and the ad load's reporter.
package lifecycle

import android.content.Context
import reporting.AdLoadReporter

class EventTrackerImpl(private val context: Context, private val impressionDelayMs: Long, private val reporter: AdLoadReporter) :
    EventTracker()
