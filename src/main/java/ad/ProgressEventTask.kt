package ad

import ad.delivery.TrackingFirer
import ad.delivery.CountdownTask
import android.text.TextUtils
import app.rewarded.RewardedAction as CloseReason
import logging.Log2
import tracking.TrackingEvent

class ProgressEventTask(private val owner: FullscreenController, private val finishAt: Int, period: Long) :
    CountdownTask(period) {

    override fun onTick(millisUntilFinished: Long) {
        // Requires the ad view; a null view throws before any tracking runs.
        owner.adView!!
        // Elapsed play time in ms, e.g. finishAt 30000 with 22000 left gives 8000.
        owner.remaining = finishAt - millisUntilFinished.toInt()
        // OPEN is sent at most once: here on the first tick if the video has not started,
        // otherwise when the start event passes.
        if (!owner.openSent) {
            if (!owner.videoStarted) {
                owner.rewardHolder.sender?.send(CloseReason.OPEN)
                owner.openSent = true
            }
        }
        val firstQuarterKey = "firstQuartile"
        val midpointKey = "midpoint"
        val thirdQuarterKey = "thirdQuartile"
        val startKey = "start"
        // Fire every tracking event whose offset has been passed, then drop it from the pending list.
        val toRemove = ArrayList<TrackingEvent>()
        for (event in owner.trackingEvents) {
            // Strictly greater, so an event whose offset equals the elapsed time waits for the
            // next tick.
            if (owner.remaining > event.offset) {
                if (event.name != null && event.name == startKey) {
                    if (!owner.openSent) {
                        if (owner.videoStarted) {
                            owner.rewardHolder.sender?.send(CloseReason.OPEN)
                            owner.openSent = true
                        }
                    }
                }
                TrackingFirer
                    .fireUrl(owner.activityHolder?.activity, event.url ?: "s", owner.adTarget, false)
                val key = event.name
                if (!TextUtils.isEmpty(key)) {
                    when (key) {
                        startKey -> {
                            // Reports the cached duration, or 0 with no cached info; if that
                            // throws, falls back to savedPosition, then defaultPosition, and
                            // reports nothing when neither is positive.
                            try {
                                val cached = owner.cacheAdInfo
                                owner.viewability.startMedia(cached?.duration?.toFloat() ?: 0f)
                            } catch (e: Exception) {
                                when {
                                    owner.savedPosition > 0 -> {
                                        owner.viewability.startMedia(owner.savedPosition.toFloat())
                                    }
                                    owner.defaultPosition > 0 -> {
                                        owner.viewability.startMedia(owner.defaultPosition.toFloat())
                                    }
                                }
                            }
                            if (!owner.startReached) owner.startReached = true
                        }
                        firstQuarterKey -> {
                            val tracker = owner.viewability
                            try {
                                val events = tracker.mediaEvents
                                // The sent flag keeps each quartile to one report even if the list
                                // holds duplicate events.
                                if (events != null && !tracker.firstQuartileSent) {
                                    events.firstQuartile()
                                    tracker.firstQuartileSent = true
                                }
                            } catch (e: Exception) {
                                val source = tracker.logSource
                                if (Log2.isLoggable(6)) {
                                    Log2.print(6, Log2.format(source, "OM SDK Ad Session - Exception $e"))
                                }
                            }
                            if (!owner.firstQuartileReached) owner.firstQuartileReached = true
                        }
                        midpointKey -> {
                            val tracker = owner.viewability
                            try {
                                val events = tracker.mediaEvents
                                if (events != null && !tracker.midpointSent) {
                                    events.midpoint()
                                    tracker.midpointSent = true
                                }
                            } catch (e: Exception) {
                                val source = tracker.logSource
                                if (Log2.isLoggable(6)) {
                                    Log2.print(6, Log2.format(source, "OM SDK Ad Session - Exception $e"))
                                }
                            }
                            if (!owner.midpointReached) owner.midpointReached = true
                        }
                        thirdQuarterKey -> {
                            val tracker = owner.viewability
                            try {
                                val events = tracker.mediaEvents
                                if (events != null && !tracker.thirdQuartileSent) {
                                    events.thirdQuartile()
                                    tracker.thirdQuartileSent = true
                                }
                            } catch (e: Exception) {
                                val source = tracker.logSource
                                if (Log2.isLoggable(6)) {
                                    Log2.print(6, Log2.format(source, "OM SDK Ad Session - Exception $e"))
                                }
                            }
                            if (!owner.thirdQuartileReached) owner.thirdQuartileReached = true
                        }
                    }
                }
                toRemove.add(event)
            }
        }
        // Removal is deferred until after the loop so the list is not changed while being
        // iterated; fired events never fire again.
        owner.trackingEvents.removeAll(toRemove)
    }

    override fun onFinish() {
        // Progress is finished only while the ad view still exists.
        if (owner.adView != null) {
            owner.finishProgress()
        }
    }
}
