/*
 * Suspend function that reports the LOADED state with the renderer's ad data to the event tracker.
 */
package app.video

import app.AdState
import lifecycle.EventTracker

internal class NotifyAdLoadedSuspendLambda(private val eventTracker: EventTracker, private val renderer: VpaidAdRenderer) : suspend () -> Unit {
    override suspend fun invoke() {
        eventTracker.report(AdState.LOADED, renderer.adData())
    }

}
