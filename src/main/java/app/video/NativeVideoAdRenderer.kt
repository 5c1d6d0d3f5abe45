/*
 * Drives tracking for a natively rendered video ad. Suspend handlers read the player's position,
 * duration and volume and pass playback milestones to the event tracker, the close controller, the
 * progress bar and a session looked up from the video view. The progress handler checks the played
 * fraction against the remaining quartile entries and fires each entry once. The mute handler sets
 * the volume, then defers its tracking event through a run-once task on the action queue. Inner
 * classes route clicks, Back key releases and viewability changes into the renderer's own
 * handlers.
 */
package app.video

import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout
import androidx.media3.common.PlaybackException
import app.TrackingEvent
import kotlinx.coroutines.delay
import tracking.EventTracker
import util.task.RunOnceTask
import vast.VastErrorCode
import videoclose.VideoCloseController
import viewability.SCSViewabilityStatus

internal class NativeVideoAdRenderer{

    /**
     * Wraps the click handler in an object that other components can hold and call.
     */
    inner class VideoClickFunction {
        fun dispatchClick() {
            onVideoAdClicked()
        }
    }

    private inner class BackKeyLayout(context: Context) : RelativeLayout(context) {
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
            // Only the release of Back is intercepted, before the input method sees it. The result
            // of onBackPressed decides whether the event is consumed, and every other key falls
            // through to the default handling.
            if (event?.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed()
            }
            return super.onKeyPreIme(keyCode, event)
        }
    }

    inner class ViewabilityFunction {
        fun onStatusChanged(status: SCSViewabilityStatus) {
            onViewabilityStatusChanged(status)
        }
    }

    private suspend fun progressTrackerCoroutine() {
        // Fraction of playback done, computed as a Double. For example, 15000 ms of 60000 ms gives
        // 0.25.
        val positionFraction = (exoPlayer.currentPosition).toDouble() / exoPlayer.duration
        videoLayersController.updateProgress(progressIntervalMs)
        adLifecycleController2?.trackProgress(exoPlayer.currentPosition)
        progressBarController?.reportProgress(exoPlayer.currentPosition)
        videoCloseController.setPlayerState(VideoCloseController.PlayerState2.PLAYING, exoPlayer.currentPosition)

        // Every key at or below the fraction counts as crossed, so a jump past several quartiles
        // fires them all in one tick. With keys 0.25 and 0.5 still present, a fraction of 0.6
        // selects both.
        val crossedQuartiles = quartileEvents.filterKeys { it <= positionFraction }

        // filterKeys builds a separate map, so removing entries from quartileEvents here leaves
        // the iteration undisturbed. The removal keeps each quartile from being tracked twice.
        crossedQuartiles.forEach { (quartile, trackingEvent) ->
            adLifecycleController2?.trackEvent(trackingEvent, exoPlayer.currentPosition)
            quartileEvents.remove(quartile)

            // A session is notified only when one exists for the current view. Events that are not
            // quartiles are ignored here.
            lorviTorManager.getSession(videoLayersController.getVideoView())?.let { session ->
                when (trackingEvent) {
                    TrackingEvent.FIRST_QUARTILE -> session.onFirstQuartile()
                    TrackingEvent.MIDPOINT -> session.onMidpoint()
                    TrackingEvent.THIRD_QUARTILE -> session.onThirdQuartile()
                    else -> Unit
                }
            }
        }
    }


    private suspend fun pauseCoroutine() {
        videoCloseController.setPlayerState(VideoCloseController.PlayerState2.PAUSED, exoPlayer.currentPosition)
    }

    private suspend fun impressionCoroutine(lifecycleController: EventTracker) {
        lifecycleController.onImpression()
        lifecycleController.trackEvent(TrackingEvent.START, exoPlayer.currentPosition)

        lorviTorManager.getSession(videoLayersController.getVideoView())?.let { session ->
            session.onImpression()
            // Converts the duration from milliseconds to seconds, so 30000 becomes 30.0.
            session.startVideo(exoPlayer.duration / 1000f, exoPlayer.volume)
        }
    }

    private suspend fun completeCoroutine(lifecycleController: EventTracker) {
        lifecycleController.trackEvent(TrackingEvent.COMPLETE, exoPlayer.currentPosition)
    }

    private suspend fun videoEndedCoroutine() {
        videoCloseController.onVideoEnded()
    }

    private suspend fun closeDelayCoroutine() {
        // Waits half a second before reporting that playback started.
        delay(500L)
        onVideoPlaybackStarted()
    }

    private suspend fun errorCoroutine(error: PlaybackException) {
        // If the send throws, this falls back to a general linear VAST error report, sent only
        // when the ad has a VAST URL.
        try {
            eventChannel.send(error)
        } catch (e: Exception) {
            val vastUrl = nativeVideoAd.getVastUrl()
            if (vastUrl != null) {
                vastErrorHandler.report(VastErrorCode.VAST_LINEAR_ERROR_GENERAL, nativeVideoAd.getErrorInfo(), vastUrl)
            }
        }
    }

    private suspend fun loadedCoroutine(lifecycleController: EventTracker) {
        lifecycleController.trackEvent(TrackingEvent.LOADED, exoPlayer.currentPosition)
    }

    private suspend fun muteCoroutine(shouldMute: Boolean, notifySession: Boolean) {
        // Volume is only ever set to 0 or 1 here.
        val event = if (shouldMute) {
            exoPlayer.volume = 0f
            TrackingEvent.MUTE
        } else {
            exoPlayer.volume = 1f
            TrackingEvent.UNMUTE
        }

        muteController?.setMuted(shouldMute)


        // The position is captured now, so the queued task reports the moment of the change rather
        // than the moment it runs.
        val currentPosition = exoPlayer.currentPosition

        // When notifySession is false, only the player volume and the mute control change, with no
        // session callback or tracking.
        if (notifySession) {
            lorviTorManager.getSession(videoLayersController.getVideoView())?.onVolumeChanged(exoPlayer.volume)
            actionQueue.enqueue(RunOnceTask {
                // Tracks the event if the lifecycle controller exists, otherwise reports the task as not done
                adLifecycleController2?.trackEvent(event, currentPosition)
                    ?: return@RunOnceTask false

                // Returning true marks the task as done.
                true
            })
        }
    }

}
