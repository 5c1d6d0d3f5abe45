/*
 * Plays a rewarded video ad full screen and ties its playback to the activity lifecycle. onCreate
 * locks the screen to its current orientation, builds an ActivityHolder from the controller, wires
 * the player and view listeners, attaches the session and its icon, then starts playback one
 * second later through startDelayed. If there is no controller or setup throws, it sends ERROR and
 * VIDEO_ERROR with progress 0 and finishes. onPause and onResume flip the shared Flags.ENABLED
 * switch, pause or resume the player, and freeze or restart the close and skip button timers by
 * saving their remaining time against elapsedRealtime. onDestroy tears down the holder, player,
 * trackers, timers, button views and measurement session; the back key closes the ad only when
 * closeEnabled is set.
 */
package com.melnoto.sdk.internal.vast.rewarded.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import ad.ActivityHolder
import ad.Flags
import ad.PlayerState
import ad.RewardedVideoView
import com.melnoto.sdk.rewarded.RewardedActivityBase
import ad.delivery.TrackingFirer
import app.rewarded.RewardedAction as RewardedEvent
import java.util.LinkedList
import listeners.RewardedPlayerListener
import listeners.RewardedViewListener
import logging.Log2
import logging.LogTag

/**
 * Fullscreen activity that plays a rewarded VAST video ad.
 */
class VastRewardedActivity : RewardedActivityBase() {

    companion object {
        /**
         * Read lazily by the logTag lambda, so every log line from this activity carries this tag.
         */
        private const val TAG = "VastRewardedActivity"

        /**
         * Sent as the rtbsdk_video_progress extra with VIDEO_ERROR on both failure paths in
         * onCreate.
         */
        @JvmField
        val ZERO = 0

        /**
         * Starts the video; posted from onCreate with a one second delay.
         */
        @JvmStatic
        fun startDelayed(videoActivity : VastRewardedActivity?) {
            // Runs from the contentView message queue; both non-null assertions rely on onCreate
            // having assigned videoView before posting this call.
            videoActivity!!.videoView!!.start()
        }
    }

    @JvmField
    val logTag = LogTag { TAG }

    /**
     * Gates the playback work in onPause and onResume: when false, only the end card timers and
     * Flags are touched; onDestroy clears it as its last step.
     */
    @JvmField
    var adActive = false

    /**
     * Copied from the controller's skipEnabled only when the session carries a companion ad with a
     * non-empty resourceUrl; otherwise it stays false, and a null controller also yields false.
     */
    @JvmField
    var skipEnabled2 = false

    @JvmField
    var contentView: RewardedVideoView? = null

    /**
     * Holds the Flags singleton; onPause, onResume and onDestroy assert it is non-null, so they
     * depend on onCreate having reached the point where it is assigned.
     */
    @JvmField
    var flags: Flags? = null

    /**
     * Both listeners are built around this activity and handed to videoView in onCreate.
     */
    @JvmField
    val playerListener = RewardedPlayerListener(this)

    @JvmField
    val viewListener = RewardedViewListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        // Pins the requested orientation to the one the activity opened in, so the ad cannot
        // rotate away mid-play; any other orientation value leaves the request unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        // Set before super.onCreate so the flag is already true while the base class runs its own
        // creation.
        layoutAdded = true

        super.onCreate(savedInstanceState)

        flags = Flags.INSTANCE
        val activeFlags = flags!!
        // ENABLED is static and shared, while active lives on the singleton; onPause clears only
        // ENABLED, onDestroy clears both.
        Flags.ENABLED = true
        activeFlags.active = true
        try {
            // Without a controller nothing can be played, so the else branch reports the error and
            // closes instead.
            if (getController() != null) {
                videoView = ActivityHolder(this, getController(), this, this)
                videoView!!.isRewarded = true
                videoView!!.attach(contentView)
                videoView!!.playerListener = playerListener
                videoView!!.viewListener = viewListener
                // The progress bar stays visible until onResume finds the video not yet prepared
                // and calls play.
                progressBar!!.visibility = View.VISIBLE
                val session = currentSession
                if (session != null) {
                    videoView!!.session = session
                    // The icon is shown only when the session, its adInfo and the icon are all
                    // non-null; a missing session skips the session and icon setup without
                    // failing.
                    val cacheInfo = session.adInfo
                    val icon = cacheInfo?.icon
                    if (icon != null) {
                        showIcon(icon)
                    }
                }
                val companionAd = session?.companionAd
                if (companionAd != null && !TextUtils.isEmpty(companionAd.resourceUrl)) {
                    skipEnabled2 = getController()?.skipEnabled ?: false
                }

                // Playback starts 1000 ms after creation rather than immediately.
                contentView!!.postDelayed({ startDelayed(this) }, 1000L)
            } else {
                // ERROR is sent before VIDEO_ERROR; finished is set before finish() so onPause
                // skips all playback and timer work on the way out.
                if (eventSender != null) {
                    val bundle = Bundle()
                    eventSender!!.send(RewardedEvent.ERROR)
                    bundle.putInt("rtbsdk_video_progress", ZERO)
                    eventSender!!.sendWithExtras(RewardedEvent.VIDEO_ERROR, bundle)
                }
                finished = true
                finish()
            }
        } catch (e: Exception) {
            // Any exception from the setup above lands here and takes the same error-and-finish
            // path as a missing controller.
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(logTag, "Error in onCreate(): " + e.message))
            }
            if (eventSender != null) {
                val bundle = Bundle()
                eventSender!!.send(RewardedEvent.ERROR)
                bundle.putInt("rtbsdk_video_progress", ZERO)
                eventSender!!.sendWithExtras(RewardedEvent.VIDEO_ERROR, bundle)
            }
            finished = true
            finish()
        }
    }

    override fun onPause() {
        // A finished ad skips all pause handling; only super.onPause runs.
        if (!finished) {
            flags!!
            Flags.ENABLED = false
            if (videoView != null) {
                if (adActive) {
                    if (videoView!!.prepared) {
                        val player = videoView!!.player
                        if (player != null) {
                            if (player.state == PlayerState.INITIAL) {
                                // Playback has not begun yet: queue the pause to follow PLAY
                                synchronized(player) {
                                    // pendingStates maps a trigger state to the states applied
                                    // after it; appending keeps any states already queued behind
                                    // PLAY in order, and locking on the player keeps the check and
                                    // insert together.
                                    if (player.pendingStates.containsKey(PlayerState.PLAY) && player.pendingStates[PlayerState.PLAY] != null) {
                                        player.pendingStates[PlayerState.PLAY]!!.add(PlayerState.PAUSE)
                                    } else {
                                        val list = LinkedList<PlayerState>()
                                        list.add(PlayerState.PAUSE)
                                        player.pendingStates[PlayerState.PLAY] = list
                                    }
                                }
                            } else {
                                // A player already past INITIAL pauses directly instead of
                                // queuing.
                                player.changeState(PlayerState.PAUSE)
                            }
                            val adViewLocal = player.adView!!
                            if (adViewLocal.endCard != null) {
                            }
                            player.onPaused()
                        }
                    }
                }
                // When destroyed is set, the close and skip button timers are frozen so the
                // countdown does not run while the activity is hidden.
                if (destroyed) {
                    if (Log2.isLoggable(3)) {
                        Log2.log(3, Log2.format(videoView!!.endCardLogTag, "pause End Card Timer"))
                    }
                    val player = videoView!!.player
                    if (player != null) {
                        val adViewLocal = player.adView!!
                        if (adViewLocal.closeButton != null) {
                            val countdownTimer = adViewLocal.closeButton!!.countdownTimer
                            if (countdownTimer != null && !countdownTimer.paused) {
                                // Stores time left, e.g. deadline 10,000 and now 7,500 gives
                                // remaining 2,500; the paused check stops a second pause from
                                // overwriting remaining with a smaller value.
                                countdownTimer.remaining = countdownTimer.deadline - SystemClock.elapsedRealtime()
                                countdownTimer.paused = true
                            }
                            val delayTimer = adViewLocal.closeButton!!.delayTimer
                            if (delayTimer != null && !delayTimer.paused) {
                                delayTimer.remaining = delayTimer.deadline - SystemClock.elapsedRealtime()
                                delayTimer.paused = true
                            }
                        }
                        if (adViewLocal.skipButton != null) {
                            val countdownTimer = adViewLocal.skipButton!!.countdownTimer
                            if (countdownTimer != null && !countdownTimer.paused) {
                                countdownTimer.remaining = countdownTimer.deadline - SystemClock.elapsedRealtime()
                                countdownTimer.paused = true
                            }
                            val delayTimer = adViewLocal.skipButton!!.delayTimer
                            if (delayTimer != null && !delayTimer.paused) {
                                delayTimer.remaining = delayTimer.deadline - SystemClock.elapsedRealtime()
                                delayTimer.paused = true
                            }
                        }
                    }
                }
            }
        }
        super.onPause()
    }

    override fun onResume() {
        // Throws if onCreate never assigned flags.
        flags!!
        Flags.ENABLED = true
        super.onResume()
        // Playback is resumed only after super.onResume has returned.
        if (videoView != null) {
            if (adActive) {
                if (videoView!!.prepared) {
                    val player = videoView!!.player
                    // A prepared player resumes only if the holder has started; an unprepared one
                    // hides the progress bar and begins playing instead.
                    if (player != null && videoView!!.started) {
                        player.resume()
                    }
                } else {
                    progressBar!!.visibility = View.INVISIBLE
                    videoView!!.play()
                }
            }
            if (destroyed) {
                if (Log2.isLoggable(3)) {
                    Log2.log(3, Log2.format(videoView!!.endCardLogTag, "resume End Card Timer"))
                }
                val player = videoView!!.player
                if (player != null) {
                    val adViewLocal = player.adView!!
                    if (adViewLocal.closeButton != null) {
                        val countdownTimer = adViewLocal.closeButton!!.countdownTimer
                        if (countdownTimer != null && countdownTimer.paused) {
                            // Rebuilds the deadline from saved time, e.g. remaining 2,500 at now
                            // 20,000 gives 22,500; message 1 on the timer's handler restarts its
                            // ticking.
                            countdownTimer.deadline = SystemClock.elapsedRealtime() + countdownTimer.remaining
                            countdownTimer.paused = false
                            countdownTimer.handler.sendMessage(countdownTimer.handler.obtainMessage(1))
                        }
                        val delayTimer = adViewLocal.closeButton!!.delayTimer
                        if (delayTimer != null && delayTimer.paused) {
                            delayTimer.deadline = SystemClock.elapsedRealtime() + delayTimer.remaining
                            delayTimer.paused = false
                            delayTimer.handler.sendMessage(delayTimer.handler.obtainMessage(1))
                        }
                    }
                    if (adViewLocal.skipButton != null) {
                        val countdownTimer = adViewLocal.skipButton!!.countdownTimer
                        if (countdownTimer != null && countdownTimer.paused) {
                            countdownTimer.deadline = SystemClock.elapsedRealtime() + countdownTimer.remaining
                            countdownTimer.paused = false
                            countdownTimer.handler.sendMessage(countdownTimer.handler.obtainMessage(1))
                        }
                        val delayTimer = adViewLocal.skipButton!!.delayTimer
                        if (delayTimer != null && delayTimer.paused) {
                            delayTimer.deadline = SystemClock.elapsedRealtime() + delayTimer.remaining
                            delayTimer.paused = false
                            delayTimer.handler.sendMessage(delayTimer.handler.obtainMessage(1))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Flags are cleared before any teardown so the shared switch is off even if a later step
        // throws.
        val activeFlags = flags!!
        Flags.ENABLED = false
        activeFlags.active = false
        super.onDestroy()
        if (videoView != null) {
            if (Log2.isLoggable(3)) {
                Log2.log(3, Log2.format(videoView!!.adLogTag, "Ad will be destroyed"))
            }
            videoView!!.started = false
            // The expiration timer is cancelled and dropped so it cannot fire after the activity
            // is gone.
            if (videoView!!.expirationTimer != null) {
                if (Log2.isLoggable(3)) {
                    Log2.log(3, Log2.format(videoView!!.logTag, "Stop schedule expiration"))
                }
                videoView!!.expirationTimer!!.cancel()
                videoView!!.expirationTimer = null
            }
            videoView!!.stop()
            videoView!!.status = 200
            videoView!!.clear()
            if (Log2.isLoggable(3)) {
                Log2.log(3, Log2.format(videoView!!.logTag, "Release ViewControllerVast"))
            }
            if (videoView!!.player != null) {
                val player = videoView!!.player
                if (player!!.mediaPlayer != null) {
                    // A RuntimeException from release is only logged, so the rest of the teardown
                    // still runs.
                    try {
                        player.mediaPlayer!!.release()
                    } catch (e: RuntimeException) {
                        if (Log2.isLoggable(6)) {
                            Log2.log(6, Log2.format(player.logTag, "Error releasing Example video player"))
                        }
                    }
                }
                // A player still in INITIAL never played, so the notUsed tracking event is fired;
                // adInfo is asserted non-null here.
                if (player.state == PlayerState.INITIAL) {
                    TrackingFirer.fireEvent(player.holder?.activity, player.adInfo!!.trackingUrls, "notUsed", player.trackingData, true)
                }
                // Marked released before trackers and timers are stopped.
                player.released = true
                if (player.progressTracker != null) {
                    player.progressTracker!!.stop()
                    player.progressTracker = null
                }
                if (player.visibilityTracker != null) {
                    player.visibilityTracker!!.stop()
                    player.visibilityTracker = null
                }
                val adViewLocal = player.adView!!
                // Each button has its timers cancelled and its container and icon detached; the
                // icon's drawable is cleared before the reference is dropped.
                if (adViewLocal.closeButton != null) {
                    if (adViewLocal.closeButton!!.countdownTimer != null) {
                        adViewLocal.closeButton!!.countdownTimer!!.cancel()
                    }
                    if (adViewLocal.closeButton!!.delayTimer != null) {
                        adViewLocal.closeButton!!.delayTimer!!.cancel()
                    }
                    if (adViewLocal.closeButton!!.container != null) {
                        adViewLocal.closeButton!!.removeView(adViewLocal.closeButton!!.container)
                        adViewLocal.closeButton!!.container = null
                    }
                    if (adViewLocal.closeButton!!.iconView != null) {
                        adViewLocal.closeButton!!.removeView(adViewLocal.closeButton!!.iconView)
                        adViewLocal.closeButton!!.iconView!!.setImageDrawable(null)
                        adViewLocal.closeButton!!.iconView = null
                    }
                }

                if (adViewLocal.endCard != null) {
                }

                if (adViewLocal.skipButton != null) {
                    if (adViewLocal.skipButton!!.countdownTimer != null) {
                        adViewLocal.skipButton!!.countdownTimer!!.cancel()
                    }
                    if (adViewLocal.skipButton!!.delayTimer != null) {
                        adViewLocal.skipButton!!.delayTimer!!.cancel()
                    }
                    if (adViewLocal.skipButton!!.container != null) {
                        adViewLocal.skipButton!!.removeView(adViewLocal.skipButton!!.container)
                        adViewLocal.skipButton!!.container = null
                    }
                    if (adViewLocal.skipButton!!.iconView != null) {
                        adViewLocal.skipButton!!.removeView(adViewLocal.skipButton!!.iconView)
                        adViewLocal.skipButton!!.iconView!!.setImageDrawable(null)
                        adViewLocal.skipButton!!.iconView = null
                    }
                }

                // Queued events and states are cleared so nothing queued, such as the PAUSE added
                // in onPause, is replayed on a released player.
                player.pendingEvents.clear()
                player.pendingStates.clear()

                // The cache releases this player against the holder's activity, which may be null.
                player.cache!!.release(player, player.holder?.activity)

                // Dropping the player means a later check of videoView.player sees null.
                videoView!!.player = null
            }
            val sessionHolder = videoView!!.omidSession
            // The measurement session is finished at most once and then cleared; a
            // RuntimeException while finishing is logged and the reference is still nulled.
            if (sessionHolder.adSession != null) {
                try {
                    sessionHolder.adSession!!.finish()
                } catch (e: RuntimeException) {
                    if (Log2.isLoggable(6)) {
                        Log2.log(
                            6,
                            Log2.format(sessionHolder.sessionTag, "Error stopping ad session: " + e.message)
                        )
                    }
                }
                sessionHolder.adSession = null
            }
            adActive = false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the ad only when closeEnabled is set: CLOSE is sent unless the activity is
        // already finishing, then the ad is marked finished and the key consumed; otherwise false
        // is returned without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeEnabled) {
                if (eventSender != null && !isFinishing) {
                    eventSender!!.send(RewardedEvent.CLOSE)
                }
                finished = true
                finish()
                return true
            }
            return false
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

}
