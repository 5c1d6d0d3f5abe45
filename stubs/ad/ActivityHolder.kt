// Stand-in for the RTB SDK's VAST video player (ad.ActivityHolder, the player's controller, its view controller that
// app/vast names AdView2, and their parts), which is not in this build. VastRewardedActivity attaches it to its video
// view and starts it: it plays the cached media file through the platform's MediaPlayer and fires the VAST trackers
// through TrackingFirer. The first commit's ad/ and app/vast parts drive it: VideoSurfaceListener and VastSurfaceListener
// take the video view's surface; a processing timer (TimeoutCallback) fails the ad when its media is not ready in time,
// reporting the VAST error through ErrorLogger; once it is ready ProcessorStepA lets the player go on; ProgressEventTask
// fires the timed trackers and the OM SDK events of ViewabilitySession; CloseRevealTask counts down the seconds until
// the ad may be closed (the skip time of the ad, else its whole length), then shows the activity's close button; at the
// end the end card listener (SkipEndCardListener when the ad has a companion, else EndCardListener) finishes the
// playback: the companion image loads (the end card loader with LoaderCallback), then ProcessorStepB shows it, or a
// reset timer (ResetCallback) gives up on it. The activity hears the player through its RewardedPlayerListener and
// RewardedViewListener; PlaybackStateHandler hears the video view's visibility.
package ad

import ad.delivery.ConsentVersion
import ad.delivery.CountdownTask
import ad.delivery.ErrorLogger
import ad.delivery.LoaderCallback
import ad.delivery.TrackingFirer
import ads.bannerview.VastEventListener
import ads.contentinfo.ContentType
import ads.contentinfo.TypedContent
import ads.timer.CountdownTimer
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import activitycallbacks.ActivityCallbacks
import ads.contentinfo.VastAdData
import app.mraid.CountDownStyle
import app.rewarded.RewardedAction
import app.vast.EndCardListener
import app.vast.PlaybackStateHandler
import app.vast.SkipEndCardListener
import app.vast.VastSurfaceListener
import app.viewability.ObstructionInfo
import app.viewability.ViewabilitySession
import com.iab.omid.library.addapptr.adsession.FriendlyObstructionPurpose
import cache.CacheAdInfo
import com.melnoto.sdk.rewarded.RewardedActivityBase
import countdown.CountDownView
import countdown.CountDownViewFactory
import java.io.File
import java.util.LinkedList
import java.util.Timer
import listeners.RewardedPlayerListener
import listeners.RewardedViewListener
import logging.Log2
import logging.LogTag
import tracking.TrackingEvent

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
    val omidSession = ViewabilitySession()
    val fullscreenController = FullscreenController(this)
    val binder = ActivityBinder(this)
    /** The processing timer: the media's time to get ready, then the end card's time to load. */
    @JvmField var timer: CountdownTimer? = null
    var surface: Surface? = null
    var eventListener: VastEventListener? = null
    val stateListener = PlaybackStateHandler(this)
    val statusRegistry: StatusRegistry? = StatusRegistry()
    var skipButton: View? = null
    var companionView: View? = null
    var endCardView: ImageView? = null
    val endCardLayout: View? get() = endCardView
    var endCardBitmap: Bitmap? = null
    var videoView: RewardedVideoView? = null
        private set

    fun attach(view: RewardedVideoView?) {
        videoView = view
        view?.attach(this)
        view?.setOnClickListener { viewListener?.onClick(this) }
    }

    fun start() {
        if (!prepared) play()
    }

    /** Plays the session's cached ad; an ad without a cached file is a player error. Its media has PROCESSING_TIMEOUT_MS
     * to get ready. */
    fun play() {
        if (player != null) return
        val info = session?.adInfo
        if (info == null) {
            playerListener?.onError(0)
            return
        }
        ErrorLogger.errorUrls = info.errorUrls
        eventListener = if (info.companionAd?.resourceUrl != null) SkipEndCardListener(this) else EndCardListener(this)
        timer = CountdownTimer(PROCESSING_TIMEOUT_MS, 1000, TimeoutCallback(this)).start()
        player = VastPlayer(this, info).also { it.prepare() }
    }

    /** A processing step is done: before playback the video starts, after it the end card shows if it has loaded. */
    fun proceed() {
        cleanup()
        val player = player ?: return
        if (player.state != PlayerState.COMPLETE) return player.begin()
        val bitmap = endCardBitmap ?: return
        if (endCardView != null) return
        endCardView = ImageView(activity).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(android.graphics.Color.BLACK)
        }
        activity.container?.addView(endCardView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        eventListener?.onEndCardVisibilityChanged(true)
        if (activity.closeEnabled) activity.container?.setCloseVisible(true)
    }

    /** Ends the processing: its timer stops and the progress bar goes; after playback the ad may be closed. */
    fun cleanup() {
        timer?.stop()
        timer = null
        activity.progressBar?.visibility = View.INVISIBLE
        if (player?.state == PlayerState.COMPLETE) revealClose()
    }

    /** The ad can't be played: a player error. */
    fun fail(error: VideoCloseController) {
        if (Log2.isLoggable(6)) Log2.log(6, Log2.format(logTag, "Ad failed: " + error.message))
        playerListener?.onError(player?.mediaPlayer?.let { if (prepared) it.currentPosition else 0 } ?: 0)
    }

    /** Loads the companion image of the end card; it shows once loaded, unless END_CARD_TIMEOUT_MS pass first. */
    fun loadEndCard(url: String) {
        activity.progressBar?.visibility = View.VISIBLE
        timer = CountdownTimer(END_CARD_TIMEOUT_MS, 1000, ResetCallback(this)).start()
        val loader = ConsentVersion(activity, url, 2, fullscreenController) { endCardBitmap = it }
        loader.listener = LoaderCallback(loader, TypedContent(ContentType.VAST, session?.vast.orEmpty()))
        loader.load()
    }

    fun stop() {
        timer?.stop()
        timer = null
        player?.stop()
    }

    fun clear() {
        videoView?.removeAllViews()
        videoView = null
    }

    /** The countdown is over: the activity's close button shows and closing is allowed. */
    fun revealClose() {
        if (activity.closeEnabled) return
        activity.closeEnabled = true
        activity.container?.setOnCloseListener(activity.bridge)
        activity.container?.setCloseVisible(true)
    }

    val sender get() = activity.eventSender

    companion object {
        const val PROCESSING_TIMEOUT_MS = 10_000L
        const val END_CARD_TIMEOUT_MS = 5_000L

        /** The end card's close: as the close button's. */
        fun close(holder: ActivityHolder) {
            holder.activity.eventSender?.send(RewardedAction.CLOSE)
            holder.activity.finished = true
            holder.activity.finish()
        }
    }
}

/** The players that want the video view's visibility besides the holder's own (none registers here). */
class StatusRegistry {
    val listeners = ArrayList<PlaybackStateListener?>()
}

/** Hears whether the video view is shown (0) or not. */
interface PlaybackStateListener {
    fun updatePlaybackStatus(i: Int)
}

/** One step of the player's processing. */
interface ProcessorStep {
    fun runStep()
}

/** Why the player could not go on. */
class VideoCloseController(message: String) : Exception(message)

class VastPlayer(val holder: ActivityHolder?, val adInfo: CacheAdInfo?) {
    var state = PlayerState.INITIAL
    val pendingStates = HashMap<PlayerState, LinkedList<PlayerState>>()
    val pendingEvents = LinkedList<String>()
    var mediaPlayer: MediaPlayer? = null
    val logTag = LogTag { "VastPlayer" }
    val trackingData = macros.RewardedAction({ mediaPlayer?.let { if (released) 0L else it.currentPosition.toLong() } ?: 0L }, adInfo?.mediaUrl)
    var released = false
    var progressTracker: CountdownTask? = null
    var visibilityTracker: CountdownTask? = null
    val cache = VideoCache()
    var adView: PlayerAdView? = holder?.let { PlayerAdView(it.activity) }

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
        ProcessorStepA(holder.fullscreenController).runStep()
    }

    /** The media is ready: playback, the impression, the OM SDK session, the timed trackers and the close countdown. */
    fun begin() {
        val holder = holder ?: return
        holder.started = true
        changeState(PlayerState.PLAY)
        val info = adInfo!!
        info.impressionUrls.forEach { TrackingFirer.fireUrl(holder.activity, it, trackingData, true) }
        fire("creativeView")
        holder.playerListener?.onStart()
        val length = mediaPlayer!!.duration
        val closeAfter = if (info.skipAdTime > 0) info.skipAdTime * 1000L else length.toLong()
        val controller = holder.fullscreenController
        controller.adView = adView
        controller.defaultPosition = closeAfter.toInt()
        controller.cacheAdInfo = info
        controller.videoStarted = true
        val session = holder.omidSession
        holder.videoView?.let { session.startSession(it, null) }
        adView!!.obstructions.forEach { session.adSession?.addFriendlyObstruction(it.view, it.friendlyObstructionPurpose, null) }
        session.sendLoaded()
        val parts = mapOf("start" to 0, "firstQuartile" to 1, "midpoint" to 2, "thirdQuartile" to 3)
        info.trackingUrls.forEach { t -> parts[t?.event]?.let { controller.trackingEvents.add(TrackingEvent(t!!.event, t.text, length * it / 4)) } }
        adView!!.closeButton!!.countdownTimer = CloseRevealTask(controller, 250).start(closeAfter)
        progressTracker = ProgressEventTask(controller, length, 250).start(length.toLong())
    }

    private fun onCompleted() {
        progressTracker?.stop()
        state = PlayerState.COMPLETE
        fire("complete")
        holder?.eventListener?.onPlaybackFinished(adInfo?.companionAd?.resourceUrl, false)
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

    /** The overlay's views that the OM SDK session is told not to count against the video's visibility. */
    val obstructions = listOfNotNull(countDownView?.let { ObstructionInfo(it, FriendlyObstructionPurpose.VIDEO_CONTROLS) })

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

/** The cached media file, deleted once the player is done with it. */
class VideoCache {
    fun release(player: VastPlayer, activity: Activity?) {
        player.adInfo?.videoPath?.let { File(it).delete() }
    }
}

/** The player's media and full screen state: its MediaPlayer gets the video view's surface (VideoSurfaceListener) and
 * plays once prepared; its countdown to the close button is a CloseRevealTask on the overlay, its timed trackers a
 * ProgressEventTask; the end card listener tells it how the playback ended and the end card loader that its end card
 * is loaded (or not). */
class FullscreenController(private val holder: ActivityHolder) {
    @JvmField val host = holder
    val activityHolder: ActivityHolder? get() = holder
    val rewardHolder get() = holder
    var adView: PlayerAdView? = null
    var controlsHidden = false
    val mediaPlayer: MediaPlayer? = MediaPlayer()
    val prepared get() = holder.prepared
    var defaultPosition = 0
    var savedPosition = 0
    var skippable: Boolean? = false
    var cacheAdInfo: CacheAdInfo? = null
    val viewability get() = holder.omidSession
    val adTarget get() = holder.player?.trackingData
    val trackingEvents = ArrayList<TrackingEvent>()
    var remaining = 0
    var openSent = false
    var videoStarted = false
    var startReached = false
    var firstQuartileReached = false
    var midpointReached = false
    var thirdQuartileReached = false
    var isVisible = false
    private var enabled: Boolean? = true

    fun startPlayback() = holder.play()

    fun dismissOverlay() {
        adView?.skipView?.visibility = View.GONE
        adView?.iconView?.visibility = View.GONE
    }

    fun setFullscreen(fullscreen: Boolean) {
        controlsHidden = fullscreen
    }

    /** The timed trackers are done. */
    fun finishProgress() {
        holder.player?.progressTracker = null
    }

    /** The playback is over: the end card loads when there is one, else the ad may be closed. */
    fun finishPlayback(endCard: String?, skipped: Boolean) {
        if (endCard != null) holder.loadEndCard(endCard) else holder.cleanup()
    }

    fun onCompleted() {
        holder.playerListener?.onFinish()
    }

    fun onSkipped() {
        holder.sender?.send(RewardedAction.VIDEO_SKIP)
    }

    fun onEndCardShown() {
        holder.sender?.send(RewardedAction.DEFAULT_END_CARD_SHOW)
    }

    fun onEndCardHidden() {
        holder.endCardView?.visibility = View.GONE
    }

    fun setSoundOn(soundOn: Boolean?) {
        val volume = if (soundOn == true) 1f else 0f
        mediaPlayer?.setVolume(volume, volume)
        holder.omidSession.onVolumeChanged(soundOn != true)
    }

    fun replay() {
        holder.player?.let { it.mediaPlayer?.seekTo(0); it.changeState(PlayerState.PLAY) }
    }

    fun setAdEnabled(enabled: Boolean?) {
        this.enabled = enabled
    }

    fun applyAdState() {
        holder.videoView?.isEnabled = enabled == true
    }

    /** The video view is shown again while it already was: a paused player goes on. */
    fun onVisibleAgain() {
        holder.player?.let { if (it.state == PlayerState.PAUSE) it.resume() }
    }

    /** The end card loader is done (its image is in endCardBitmap when it loaded): the end card step runs. */
    internal fun fire(context: Context?, content: TypedContent?, error: String?) {
        if (error != null && Log2.isLoggable(5)) Log2.log(5, Log2.format(holder.endCardLogTag, "End card: $error"))
        ProcessorStepB(this).runStep()
    }
}

/** The video surface of the rewarded activity: a TextureView whose surface goes to the player (VideoSurfaceListener to
 * its MediaPlayer, VastSurfaceListener to the view controller); its visibility goes to the PlaybackStateHandler. */
class RewardedVideoView(activity: RewardedActivityBase) : FrameLayout(activity) {
    private val texture = TextureView(activity)
    private var holder: ActivityHolder? = null

    init {
        addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun attach(holder: ActivityHolder) {
        this.holder = holder
        val video = VideoSurfaceListener(holder.fullscreenController)
        val vast = VastSurfaceListener(holder)
        texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener by video {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                vast.onSurfaceTextureAvailable(surface, width, height)
                video.onSurfaceTextureAvailable(surface, width, height)
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        holder?.stateListener?.updatePlaybackStatus(visibility)
    }
}
