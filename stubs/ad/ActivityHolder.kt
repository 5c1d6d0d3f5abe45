// Stand-in for the RTB SDK's VAST video player (ad.ActivityHolder, the player's controller, and its parts), which is
// not in this build. VastRewardedActivity attaches it to its video view and starts it: it plays the cached media file
// through the platform's MediaPlayer, fires the VAST trackers (impression, start, quartiles, complete, pause,
// resume) through TrackingFirer. The first commit's ad/ tasks drive it: VideoSurfaceListener hands the video view's
// surface to the controller's MediaPlayer, and CloseRevealTask counts down on the player the seconds until the ad may be
// closed (the skip time of the ad, else its whole length), then shows the activity's close button. The activity hears
// the player through its RewardedPlayerListener and RewardedViewListener.
package ad

import ad.delivery.CountdownTask
import ad.delivery.TrackingFirer
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import activitycallbacks.ActivityCallbacks
import ads.contentinfo.VastAdData
import app.mraid.CountDownStyle
import cache.CacheAdInfo
import com.melnoto.sdk.rewarded.RewardedActivityBase
import countdown.CountDownView
import countdown.CountDownViewFactory
import java.io.File
import java.util.LinkedList
import java.util.Timer
import listeners.RewardedPlayerListener
import listeners.RewardedViewListener
import logging.LogTag

enum class PlayerState { INITIAL, PLAY, PAUSE, COMPLETE }

class ActivityHolder(val activity: RewardedActivityBase, private val controller: VastAdData?, callbacks: ActivityCallbacks, context: Context) {
    var isRewarded = false
    var playerListener: RewardedPlayerListener? = null
    var viewListener: RewardedViewListener? = null
    var session: AdSession? = null
    var prepared = false
    var started = false
    var player: VastPlayer? = null
    var status = 0
    var expirationTimer: Timer? = null
    val logTag = LogTag { "VastViewController" }
    val adLogTag = LogTag { "VastAd" }
    val endCardLogTag = LogTag { "VastEndCard" }
    val omidSession = OmidSessionHolder()
    var fullscreenController: FullscreenController? = null
    private var view: RewardedVideoView? = null

    fun attach(view: RewardedVideoView?) {
        this.view = view
        fullscreenController = FullscreenController(this).also { view?.attach(it) }
        view?.setOnClickListener { viewListener?.onClick(this) }
    }

    fun start() {
        if (!prepared) play()
    }

    /** Plays the session's cached ad; an ad without a cached file is a player error. */
    fun play() {
        if (player != null) return
        val info = session?.adInfo
        if (info == null) {
            playerListener?.onError(0)
            return
        }
        player = VastPlayer(this, info).also { it.prepare() }
    }

    fun stop() {
        player?.stop()
    }

    fun clear() {
        view?.removeAllViews()
        view = null
    }

    /** The countdown is over: the activity's close button shows and closing is allowed. */
    fun revealClose() {
        if (activity.closeEnabled) return
        activity.closeEnabled = true
        activity.container?.setOnCloseListener(activity.bridge)
        activity.container?.setCloseVisible(true)
    }
}

class VastPlayer(val holder: ActivityHolder?, val adInfo: CacheAdInfo?) {
    var state = PlayerState.INITIAL
    val pendingStates = HashMap<PlayerState, LinkedList<PlayerState>>()
    val pendingEvents = LinkedList<String>()
    var mediaPlayer: MediaPlayer? = null
    val logTag = LogTag { "VastPlayer" }
    val trackingData = macros.RewardedAction({ mediaPlayer?.let { if (released) 0L else it.currentPosition.toLong() } ?: 0L }, adInfo?.mediaUrl)
    var released = false
    var progressTracker: Ticker? = null
    var visibilityTracker: Ticker? = null
    val cache = VideoCache()
    var adView: PlayerAdView? = holder?.let { PlayerAdView(it.activity) }
    private val firedQuartiles = HashSet<String>()

    fun prepare() {
        val player = holder!!.fullscreenController!!.mediaPlayer!!
        mediaPlayer = player
        player.setOnPreparedListener { onPrepared() }
        player.setOnCompletionListener { onCompleted() }
        player.setOnErrorListener { _, _, _ ->
            holder?.playerListener?.onError(player.currentPosition)
            true
        }
        player.setDataSource(adInfo!!.videoPath)
        player.prepareAsync()
    }

    private fun onPrepared() {
        val holder = holder ?: return
        holder.prepared = true
        holder.started = true
        holder.activity.progressBar?.visibility = View.INVISIBLE
        changeState(PlayerState.PLAY)
        val info = adInfo!!
        info.impressionUrls.forEach { TrackingFirer.fireUrl(holder.activity, it, trackingData, true) }
        fire("creativeView")
        fire("start")
        holder.playerListener?.onStart()
        val length = mediaPlayer!!.duration.toLong()
        val closeAfter = if (info.skipAdTime > 0) info.skipAdTime * 1000L else length
        val controller = holder.fullscreenController!!
        controller.adView = adView
        controller.defaultPosition = closeAfter.toInt()
        adView!!.closeButton!!.countdownTimer = CloseRevealTask(controller, 250).start(closeAfter)
        progressTracker = Ticker { quartiles(length) }.also { it.start() }
    }

    private fun quartiles(length: Long) {
        val at = mediaPlayer?.currentPosition ?: return
        if (length <= 0) return
        for ((event, part) in listOf("firstQuartile" to 1, "midpoint" to 2, "thirdQuartile" to 3)) {
            if (at * 4 >= length * part && firedQuartiles.add(event)) fire(event)
        }
    }

    private fun onCompleted() {
        progressTracker?.stop()
        state = PlayerState.COMPLETE
        fire("complete")
        holder?.revealClose()
        holder?.playerListener?.onFinish()
    }

    fun fire(event: String) {
        TrackingFirer.fireEvent(holder?.activity, adInfo?.trackingUrls, event, trackingData, true)
    }

    fun changeState(newState: PlayerState) {
        val player = mediaPlayer ?: return
        when (newState) {
            PlayerState.PLAY -> player.start()
            PlayerState.PAUSE -> if (player.isPlaying) player.pause()
            else -> {}
        }
        state = newState
        if (newState == PlayerState.PLAY) pendingStates.remove(PlayerState.PLAY)?.forEach { changeState(it) }
    }

    fun onPaused() {
        adView?.closeButton?.countdownTimer?.let { if (!it.paused) { it.remaining = it.deadline - SystemClock.elapsedRealtime(); it.paused = true } }
        fire("pause")
    }

    fun resume() {
        changeState(PlayerState.PLAY)
        adView?.closeButton?.countdownTimer?.let {
            if (it.paused) {
                it.deadline = SystemClock.elapsedRealtime() + it.remaining
                it.paused = false
                it.handler.sendMessage(it.handler.obtainMessage(1))
            }
        }
        fire("resume")
    }

    fun stop() {
        progressTracker?.stop()
        adView?.closeButton?.countdownTimer?.cancel()
        mediaPlayer?.let { if (!released && it.isPlaying) it.stop() }
    }
}

/** The player's overlay: the countdown to the close button, and the buttons the given activity tears down. */
class PlayerAdView(val rewardedActivity: RewardedActivityBase) {
    var closeButton: PlayerButton? = PlayerButton(rewardedActivity)
    var skipButton: PlayerButton? = null
    var skipView: View? = null
    var iconView: View? = null
    var endCard: View? = null
    val countDownView: CountDownView? = rewardedActivity.container?.let { CountDownViewFactory.create(rewardedActivity, CountDownStyle.CIRCLE, it) }

    init {
        countDownView?.let { rewardedActivity.container?.addView(it) }
    }
}

class PlayerButton(context: Context) : FrameLayout(context) {
    var countdownTimer: CountdownTask? = null
    var delayTimer: CountdownTask? = null
    var container: View? = null
    var iconView: ImageView? = null
}

/** Runs a step every 250 ms on the main looper until stopped. */
class Ticker(private val step: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val run = object : Runnable {
        override fun run() {
            step()
            handler.postDelayed(this, 250)
        }
    }

    fun start() = handler.post(run)

    fun stop() = handler.removeCallbacks(run)
}

/** The cached media file, deleted once the player is done with it. */
class VideoCache {
    fun release(player: VastPlayer, activity: Activity?) {
        player.adInfo?.videoPath?.let { File(it).delete() }
    }
}

/** The OM SDK session of the player, when one was started (the OM SDK is not in this build). */
class OmidSessionHolder {
    val logTag = LogTag { "GraviteViewabilityAdSession" }
    var adSession: OmAdSession? = null
}

fun interface OmAdSession {
    fun finish()
}

/** The player's media and full screen state: its MediaPlayer gets the video view's surface (VideoSurfaceListener) and
 * plays once prepared; its countdown to the close button is a CloseRevealTask on the overlay. */
class FullscreenController(private val holder: ActivityHolder) {
    var adView: PlayerAdView? = null
    var controlsHidden = false
    val mediaPlayer: MediaPlayer? = MediaPlayer()
    val prepared get() = holder.prepared
    var defaultPosition = 0
    var skippable: Boolean? = false

    fun startPlayback() = holder.play()

    fun dismissOverlay() {
        adView?.skipView?.visibility = View.GONE
        adView?.iconView?.visibility = View.GONE
    }

    fun setFullscreen(fullscreen: Boolean) {
        controlsHidden = fullscreen
    }
}

/** The video surface of the rewarded activity: a TextureView whose surface goes to the player's controller. */
class RewardedVideoView(activity: RewardedActivityBase) : FrameLayout(activity) {
    private val texture = TextureView(activity)

    init {
        addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun attach(controller: FullscreenController) {
        texture.surfaceTextureListener = VideoSurfaceListener(controller)
    }
}
