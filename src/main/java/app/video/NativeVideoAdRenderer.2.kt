/*
 * Renders a native video ad as a RelativeLayout that holds the video layers, the post-video
 * layout, an optional sound indicator, a mute button and a progress bar, plus a top-right row with
 * the feedback button and the close control. render() builds the player and the views on the main
 * thread, then suspends on eventChannel until the ExoPlayer listener reports either readiness
 * (null) or a failure (an exception), and only then finishes the layout and starts the measurement
 * session. Events that need the EventTracker are queued in actionQueue as RunOnceTask items until
 * onAdLifecycleConfigured supplies the controller and runs them. Viewability changes drive play
 * and pause, and viewState together with playbackState decides which controls updateControls
 * shows. A Timer-driven ProgressTask feeds the current position to the progress bar, the close
 * control and quartile tracking.
 */
package app.video

import android.content.Context
import android.graphics.Rect
import android.media.AudioManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import postvideo.PostVideoLayout
import postvideo.PostVideoLayoutController
import viewability.ViewabilityStatus
import b1.DefaultProgressReporter
import b1.ProgressReporter
import c1.DefaultSoundIndicatorIcon
import c1.SoundIndicatorIcon
import app.InsetsPadding
import app.SizeValue
import app.VideoEvent
import nativevideo.DefaultVideoLayersController
import nativevideo.VideoLayersController
import util.task.RunOnceTask
import util.task.TaskQueue
import vast.VastErrorListener
import vast.VastErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.EventTracker
import app.ad2.AudioMode
import app.ad2.NativeVideoAd
import app.video.SASAdRendererConfiguration.CustomerFeedbackButtonVisibility
import app.video.SASAdRendererConfiguration.SkippableMode
import reporting.AdLoadReporter
import feedback.AdEventTracker
import log.node.MediaLogNode
import lorvitor.OmSdkAdapter
import w0.DefaultVideoCloseController
import w0.VideoCloseController
import app.ui.mute.MutableVideoPlayer
import app.ui.mute.MuteView
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * [AdRenderer] rendering a native video ad.
 *
 * Playback events are passed up to the [EventTracker] it is configured with.
 */
class NativeVideoAdRenderer(
    private val nativeVideoAd: NativeVideoAd,
    private val remoteLoggerManager: AdLoadReporter,
    private val lorviTorManager: OmSdkAdapter,
    private val adEventTracker: AdEventTracker?,
    private val configuration: SASAdRendererConfiguration,
    private val vastErrorHandler: VastErrorListener = VastErrorReporter(remoteLoggerManager),
    private val exoPlayerFactory: (Context) -> ExoPlayer = { context ->
        ExoPlayer.Builder(context).build()
    },
    private val videoLayersControllerFactory: (Context, ExoPlayer, NativeVideoAd) -> VideoLayersController = { context, exoPlayer, nativeVideo ->
        DefaultVideoLayersController(context, exoPlayer, nativeVideo)
    },
    private val videoCloseControllerFactory: (Context, Long, Long, Boolean) -> VideoCloseController = { context, contentDuration, skipDelay, closeAfterCompletion ->
        DefaultVideoCloseController(context, contentDuration, skipDelay, closeAfterCompletion)
    },
    private val postVideoLayoutControllerFactory: (Context, Boolean) -> PostVideoLayoutController = { context, showCallToAction ->
        PostVideoLayout(context, showCallToAction)
    },
    private val soundIndicatorIconFactory: (Context) -> SoundIndicatorIcon = { context ->
        DefaultSoundIndicatorIcon(context)
    },
    private val muteControllerFactory: (Context) -> MutableVideoPlayer = { context ->
        MuteView(context)
    },
    private val progressBarControllerFactory: (Context) -> ProgressReporter = { context ->
        DefaultProgressReporter(context)
    },
    private val progressIntervalMs: Long = 250L,
    private val audioManagerRingerModeHandler: (Context?) -> Int? = { context ->
        (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.ringerMode
    }
) : AdRenderer, EventTracker.Listener, VideoCloseController.Listener,
    PostVideoLayoutController.PostVideoListener, AdEventTracker.Listener {

    // Maps fractions of the duration to the event sent when playback crosses them. ProgressTask
    // computes each threshold as duration times fraction, so a 20000 ms video gives thresholds of
    // 5000, 10000 and 15000 ms.
    private val quartileEvents = mapOf(
        0.25 to VideoEvent.FIRST_QUARTILE,
        0.5 to VideoEvent.MIDPOINT,
        0.75 to VideoEvent.THIRD_QUARTILE
    )

    // Set in render() and read by the ringer-mode lookup in onAdExpanded; it stays null before
    // render().
    private var context: Context? = null
    // These lateinit fields are assigned inside render(), so any access before render() reaches
    // the assignment throws UninitializedPropertyAccessException.
    private lateinit var rootLayout: ViewGroup
    private lateinit var buttonsLayout: LinearLayout
    // Unlike the other lateinit views, this one is created only after eventChannel has delivered
    // the ready signal.
    private lateinit var videoCloseController: VideoCloseController
    private lateinit var postVideoLayoutController: PostVideoLayoutController
    // The sound indicator and the mute controller are created only when the configuration enables
    // them. Every use goes through a safe call, so a disabled control is simply skipped.
    private var soundIndicatorIcon: SoundIndicatorIcon? = null
    private var muteController: MutableVideoPlayer? = null
    private lateinit var exoPlayer: ExoPlayer
    // Becomes true once onTracksChanged finds a format whose sample MIME type contains the audio
    // base type, and nothing resets it. While it is false, updateAudibleState does nothing.
    private var audioTrackAvailable: Boolean = false
    // The last audibility reported to the controller. Comparing against it means onSoundStarted
    // and onDismissed fire only on a change, and onDestroy reads it to send a final onDismissed.
    private var isAudible: Boolean = false
    private lateinit var videoLayersController: VideoLayersController
    // Null until onAdLifecycleConfigured runs. Direct safe calls made before then are dropped,
    // while work wrapped in actionQueue tasks can still run later.
    private var adLifecycleController: EventTracker? = null
    private var progressBarController: ProgressReporter? = null
    // Lets render() reject a second call.
    private var renderStarted: Boolean = false

    // Holds RunOnceTask items that return true only when they could reach the lifecycle
    // controller. onAdLifecycleConfigured calls runAll once the controller is set.
    private val actionQueue = TaskQueue()
    // The Timer runs ProgressTask on its own thread, and each tick posts its work to the main
    // dispatcher. onDestroy cancels the timer.
    private val progressTimer = Timer("SASNativeVideoAdRenderer progress monitoring timer")
    // The currently scheduled task, or null. It is changed only inside the synchronized
    // updateProgressTimer.
    private var progressTask: ProgressTask? = null
    // A rendezvous channel: render() receives exactly one value, null for ready or an exception
    // for failure, and then closes the channel. Any sends after that throw
    // ClosedSendChannelException.
    private val eventChannel = Channel<Exception?>()

    /**
     * Defines the current state of the ad view. It decides which behavior
     * the renderer has when the user clicks on the ad.
     */
    private enum class ViewState { COLLAPSED, EXPANDED, TRANSITIONING }

    // Starts COLLAPSED and changes through updateLayoutState, which reapplies the control
    // visibility.
    private var viewState : ViewState = ViewState.COLLAPSED

    /**
     * Defines the current state of video playback. This is used to decide
     * between playing, pausing and replaying the video according to the
     * state of playback
     */
    private enum class PlaybackState { NOT_STARTED, PLAYING, PAUSED, COMPLETED }

    /**
     * Told by the lifecycle controller each time the ad view's viewability changes.
     */
    interface ViewabilityFunction {
        /**
         * Receives each new viewability status; the renderer's implementation forwards it to
         * onViewabilityChanged.
         */
        fun onStatusChanged(status: ViewabilityStatus)
    }

    // Changed only through setPlaybackState, so that control visibility and the lifecycle
    // callbacks stay in step with it.
    private var playbackState = PlaybackState.NOT_STARTED
    // Limits the impression and START to the first time isPlaying becomes true; later resumes do
    // not send them again.
    private var hasStartedPlaying = false
    // Makes the body of updateMonitoring run only once, even though both STATE_READY and
    // onTimelineChanged can call it.
    private var monitoringStarted = false
    // Set on the first STATE_ENDED, so COMPLETE and showing the close control happen once even
    // when the video loops. onDestroy reads it to decide whether to report SKIP.
    private var playbackCompleted = false

    // The last status received from the tracker. It is replayed when the feedback dialog opens or
    // closes, so that play or pause is decided again.
    private var lastViewabilityStatus: ViewabilityStatus? = null
    // While this is true, onViewabilityChanged treats the ad as invisible, which pauses it.
    private var customerFeedbackShowing = false

    override val isVideo: Boolean = true

    // Registered in render() before prepare(), so readiness and errors during preparation reach
    // eventChannel.
    private val playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The parameter shadows the class field, so inside this method playbackState is
                // the player's Int state, not the renderer's enum.
                when (playbackState) {
                    Player.STATE_READY -> {
                        // A ready player with a known duration goes to updateMonitoring, which
                        // sends null to unblock render(). An unset duration sends an exception
                        // instead, which render() rethrows.
                        if (exoPlayer.duration != C.TIME_UNSET) {
                            updateMonitoring()
                        } else {
                            CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    eventChannel.send(Exception("Video duration is unknown"))
                                } catch (e: ClosedSendChannelException) {
                                    // render() has already finished.
                                }
                            }
                        }
                    }
                    Player.STATE_ENDED -> {
                        // Moving to COMPLETED refreshes the controls and calls close(false) on the
                        // controller through setPlaybackState.
                        setPlaybackState(PlaybackState.COMPLETED)

                        // COMPLETE, the measurement completion and showing the close control
                        // happen only on the first end. A looping video reaches STATE_ENDED again
                        // without repeating them.
                        if (!playbackCompleted) {
                            playbackCompleted = true
                            // Queued so that COMPLETE is still sent when the lifecycle controller
                            // is attached later.
                            actionQueue.enqueue(RunOnceTask {
                                adLifecycleController?.let { controller ->
                                    CoroutineScope(Dispatchers.Main).launch {
                                        controller.onEvent(VideoEvent.COMPLETE, exoPlayer.currentPosition)
                                    }
                                    true
                                } ?: false
                            })
                            lorviTorManager.getSession(videoLayersController.videoContainer)?.onVideoComplete()
                            CoroutineScope(Dispatchers.Main).launch {
                                videoCloseController.show()
                            }
                        }

                        // When looping, replay() seeks to 0 and sets PLAYING; in that mode it
                        // skips both the expansion and the REWIND event.
                        if (configuration.loopWhenVideoEnds) {
                            replay()
                        }
                    }
                }
            }

            // The error is reported to vastErrorHandler on the Default dispatcher and then offered
            // to eventChannel, so render() throws it if it is still waiting. Once render() has
            // finished, only the report remains.
            override fun onPlayerError(error: PlaybackException) {
                CoroutineScope(Dispatchers.Default).launch {
                    vastErrorHandler.onError(error)
                    try {
                        eventChannel.send(error)
                    } catch (e: ClosedSendChannelException) {
                        // render() has already finished; the error was reported above.
                    }
                }
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
                // Only the first window is inspected. A duration that becomes known while the
                // player is already READY also starts monitoring from here, and monitoringStarted
                // keeps that to a single run.
                if (!timeline.isEmpty) {
                    val currentWindow = Timeline.Window()
                    timeline.getWindow(0, currentWindow)

                    if (currentWindow.durationMs != C.TIME_UNSET &&
                        exoPlayer.playbackState == Player.STATE_READY
                    ) {
                        updateMonitoring()
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // When playback stops, the final position is pushed to the progress bar and the
                // close button, since ticks may stop before reaching it.
                updateProgressTimer(isPlaying)
                if (!isPlaying) {
                    CoroutineScope(Dispatchers.Main).launch {
                        progressBarController?.setProgress(exoPlayer.currentPosition)
                        videoCloseController.onProgress(exoPlayer.currentPosition)
                    }
                }

                // The impression and START are sent once, on the first time playback actually runs.
                if (isPlaying && !hasStartedPlaying) {
                    hasStartedPlaying = true
                    // Queued until a controller exists. Because both calls share one main-thread
                    // coroutine, the impression always comes before START.
                    actionQueue.enqueue(RunOnceTask {
                        adLifecycleController?.let { controller ->
                            CoroutineScope(Dispatchers.Main).launch {
                                controller.onImpression()
                                controller.onEvent(VideoEvent.START, exoPlayer.currentPosition)
                            }
                            true
                        } ?: false
                    })
                }

                // Audibility depends on isPlaying, so it is re-evaluated on every change.
                updateAudibleState()
            }

            override fun onTracksChanged(tracks: Tracks) {
                super.onTracksChanged(tracks)
                // Scans the track formats of every group. Once an audio track is found, the outer
                // check and the inner break skip the rest, and a video-only stream leaves the flag
                // false, so no sound callbacks are sent.
                for (group in tracks.groups) {
                    if (!audioTrackAvailable) {
                        for (trackIndex in 0 until group.length) {
                            val format = group.getTrackFormat(trackIndex)
                            if (format.sampleMimeType != null &&
                                format.sampleMimeType!!.contains(MimeTypes.BASE_TYPE_AUDIO)
                            ) {
                                audioTrackAvailable = true
                                break
                            }
                        }
                    }
                }
            }
        }

    // The player is built with its listener attached, given the media item, muted and prepared,
    // and then the base views are added. The call then suspends on eventChannel. After a null
    // value it adds the buttons row and a close controller sized from contentDuration, applies
    // updateControls and opens the measurement session before returning rootLayout.
    override suspend fun render(context: Context): View {
        // A second call throws before any state is touched.
        if (renderStarted) {
            throw Exception("SASNativeVideoAdRenderer is not designed to support more than one rendering")
        }
        renderStarted = true
        this.context = context

        return withContext(Dispatchers.Main) {
            exoPlayer = exoPlayerFactory(context)
            exoPlayer.addListener(playerListener)
            videoLayersController = videoLayersControllerFactory(context, exoPlayer, nativeVideoAd)
            exoPlayer.setMediaItem(MediaItem.fromUri(nativeVideoAd.videoUrl))
            // The player starts silent; updateMonitoring later calls setMuted(true, false) so the
            // mute button matches without sending an event.
            exoPlayer.volume = 0f
            remoteLoggerManager.onVideoLoadStarted()
            exoPlayer.prepare()

            // This anonymous RelativeLayout intercepts BACK on key-up and lets onBackPressed
            // decide whether the event is consumed; otherwise normal dispatch continues. The
            // focusable flags let it receive key events.
            rootLayout = object : RelativeLayout(context) {
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                        if (onBackPressed()) {
                            return true
                        }
                    }
                    return super.dispatchKeyEvent(event)
                }
            }
            rootLayout.isFocusable = true
            rootLayout.isFocusableInTouchMode = true
            // The background layer fills the root, and the video container spans the full width,
            // centred vertically. Views added later stack above these in the order they are added.
            rootLayout.addView(
                videoLayersController.backgroundLayer,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            )
            rootLayout.addView(
                videoLayersController.videoContainer,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                }
            )
            // Touches on the root that move at most 40 raw pixels on each axis count as a click
            // and go to onAdClicked.
            rootLayout.setOnTouchListener(ClickDetector(40f) { onAdClicked() })

            // The buttons row is created now but added to the root only after the player is ready.
            buttonsLayout = LinearLayout(context)

            // The post-video layout receives the call-to-action flag. The renderer listens for its
            // CALL_TO_ACTION and REPLAY actions.
            postVideoLayoutController = postVideoLayoutControllerFactory(context, configuration.isCallToActionEnabled)
            postVideoLayoutController.postVideoLayoutControllerListener = this@NativeVideoAdRenderer
            rootLayout.addView(postVideoLayoutController.postVideoLayout)

            // The indicator is created hidden; updateControls decides when to show it.
            if (configuration.isSoundIndicatorEnabled) {
                val icon = soundIndicatorIconFactory(context)
                soundIndicatorIcon = icon
                icon.hide()
                rootLayout.addView(icon.view)
            }

            if (configuration.isMuteButtonEnabled) {
                val mute = muteControllerFactory(context)
                muteController = mute
                // Taps on the mute button call setMuted with trackEvent true, so MUTE and UNMUTE
                // are reported.
                mute.muteControllerListener = { muted -> setMuted(muted, true) }
                rootLayout.addView(mute.view)
                InsetsPadding.applyInsets(mute.view, InsetsPadding.InsetPosition.BOTTOM_RIGHT)
            }

            if (configuration.isProgressBarEnabled) {
                val progressBar = progressBarControllerFactory(context)
                progressBarController = progressBar
                rootLayout.addView(progressBar.view)
                InsetsPadding.applyInsets(progressBar.view, InsetsPadding.InsetPosition.BOTTOM)
            }

            // Wait until the player is ready or has failed
            eventChannel.receive()?.let { throw it }
            // Closing after the first value makes any later send from playerListener throw
            // ClosedSendChannelException, which those senders catch.
            eventChannel.close()

            val buttonsLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Pins the buttons row to the top right. Its insets are governed by a lambda that is
            // true only while viewState is EXPANDED.
            buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            rootLayout.addView(buttonsLayout, buttonsLayoutParams)
            InsetsPadding.applyInsets(buttonsLayout, InsetsPadding.InsetPosition.TOP_RIGHT, shouldApplyInsets = {
                viewState == ViewState.EXPANDED
            })

            // Registers the renderer as the feedback tracker's listener for dialog show and
            // dismiss.
            adEventTracker?.setListener(this@NativeVideoAdRenderer)

            // The skip delay is closeButtonCountDownDuration in ms unless the skippable mode is
            // NEVER, in which case it is -100L. For example, 5000 with ALWAYS gives 5000L.
            // contentDuration is read here, after the player is ready.
            videoCloseController = videoCloseControllerFactory(
                context,
                exoPlayer.contentDuration,
                if (configuration.skippableMode != SkippableMode.NEVER) configuration.closeButtonCountDownDuration.toLong() else -100L,
                configuration.autoCloseWhenVideoEnds
            )
            videoCloseController.setListener(this@NativeVideoAdRenderer)

            // The feedback button is added first, so the close control sits to its right in the
            // horizontal row.
            adEventTracker?.let { buttonsLayout.addView(it.view) }
            buttonsLayout.addView(videoCloseController.view)

            // Applies the initial control visibility for COLLAPSED and NOT_STARTED, now that
            // videoCloseController exists.
            updateControls()

            // Opens a measurement session on the video container with the ad's verifications. If a
            // session is returned, the close control is registered as CLOSE_AD, the indicator,
            // mute and progress views as VIDEO_CONTROLS, and the feedback view as OTHER.
            // onVideoLoaded receives the countdown in seconds, so 5000 becomes 5.0.
            lorviTorManager.startSession(
                videoLayersController.videoContainer,
                nativeVideoAd.adVerifications,
                true,
                false,
                remoteLoggerManager
            )?.let { session ->
                session.addFriendlyObstruction(videoCloseController.view, OmSdkAdapter.OmSession.ObstructionReason.CLOSE_AD)
                soundIndicatorIcon?.let {
                    session.addFriendlyObstruction(it.view, OmSdkAdapter.OmSession.ObstructionReason.VIDEO_CONTROLS)
                }
                muteController?.let {
                    session.addFriendlyObstruction(it.view, OmSdkAdapter.OmSession.ObstructionReason.VIDEO_CONTROLS)
                }
                progressBarController?.let {
                    session.addFriendlyObstruction(it.view, OmSdkAdapter.OmSession.ObstructionReason.VIDEO_CONTROLS)
                }
                adEventTracker?.let {
                    session.addFriendlyObstruction(it.view, OmSdkAdapter.OmSession.ObstructionReason.OTHER)
                }
                session.onVideoLoaded(configuration.closeButtonCountDownDuration / 1000f, true)
            }

            // Gives the progress bar the full duration, which its later setProgress positions are
            // measured against.
            progressBarController?.setDuration(exoPlayer.duration)

            rootLayout.setBackgroundColor(nativeVideoAd.backgroundColor)
            rootLayout
        }
    }

    // Synchronized so that the check and set of monitoringStarted happen as one step. The single
    // run logs the media info, using VAST as the container type when the markup is non-blank,
    // mutes without tracking, releases render(), and queues CREATIVE_VIEW.
    private fun updateMonitoring() {
        synchronized(this) {
            if (!monitoringStarted) {
                monitoringStarted = true

                CoroutineScope(Dispatchers.Main).launch {
                    remoteLoggerManager.logMediaInfo(
                        MediaLogNode.MediaType2.NATIVE,
                        if (!nativeVideoAd.vastMarkup.isNullOrBlank()) MediaLogNode.ContainerType.VAST else MediaLogNode.ContainerType.NONE,
                        nativeVideoAd.videoUrl,
                        -1L,
                        -1L,
                        -1L,
                        exoPlayer.duration
                    )
                }
                setMuted(true, false)
                CoroutineScope(Dispatchers.Default).launch {
                    // With a rendezvous channel this send suspends on the Default dispatcher until
                    // render() receives the value.
                    eventChannel.send(null)
                }
                actionQueue.enqueue(RunOnceTask {
                    adLifecycleController?.let { controller ->
                        CoroutineScope(Dispatchers.Main).launch {
                            controller.onEvent(VideoEvent.CREATIVE_VIEW, exoPlayer.currentPosition)
                        }
                        true
                    } ?: false
                })
            }
        }
    }

    // Setting the current state again does nothing. PLAYING calls onPlaybackStarted, while PAUSED
    // and COMPLETED call close(false); NOT_STARTED only refreshes the controls.
    private fun setPlaybackState(playbackState: PlaybackState){
        if (this.playbackState !== playbackState){
            this.playbackState = playbackState
            updateControls()

            when (playbackState) {
                PlaybackState.PLAYING -> adLifecycleController?.onPlaybackStarted()
                PlaybackState.PAUSED, PlaybackState.COMPLETED -> adLifecycleController?.close(false)
                else -> Unit
            }
        }
    }

    // When not looping and not expanded, the ad is expanded first. Playback then seeks to 0,
    // REWIND is sent only when not looping, and the state becomes PLAYING.
    private fun replay(){
        if (viewState !== ViewState.EXPANDED && !configuration.loopWhenVideoEnds) {
            expandAd()
        }

        exoPlayer.seekTo(0)

        if (!configuration.loopWhenVideoEnds) {
            adLifecycleController?.onEvent(VideoEvent.REWIND, exoPlayer.currentPosition)
        }
        setPlaybackState(PlaybackState.PLAYING)
    }

    // Does nothing without a controller. Otherwise the view goes to TRANSITIONING, which hides all
    // controls until onAdExpanded or onExpandFailed changes the state.
    private fun expandAd(){
        adLifecycleController?.let {
            updateLayoutState(ViewState.TRANSITIONING)
            it.expandAdView(true)
        }
    }

    // Only an actual change refreshes the controls.
    private fun updateLayoutState(newViewState: ViewState) {
        if (this.viewState != newViewState) {
            this.viewState = newViewState
            updateControls()
        }
    }

    // Control visibility and size are applied first, per viewState. The post-video layout and the
    // indicator animation are then set per playbackState.
    private fun updateControls() {
        when (viewState) {
            ViewState.COLLAPSED -> {
                videoCloseController.setVideoCloseControllerSize(SizeValue.SMALL)
                // When collapsed, the small close control is shown only in ALWAYS mode, and the
                // feedback button is shown unless its visibility is NEVER.
                when (configuration.skippableMode) {
                    SkippableMode.ALWAYS -> videoCloseController.show()
                    else -> videoCloseController.hide()
                }
                when (configuration.customerFeedbackButtonVisibility) {
                    CustomerFeedbackButtonVisibility.NEVER -> adEventTracker?.hide()
                    else -> adEventTracker?.show()
                }
                adEventTracker?.setButtonSize(SizeValue.SMALL)
                progressBarController?.hideProgressBar()
                muteController?.setMuteButtonSize(SizeValue.SMALL)

                // After completion the collapsed view hides both audio controls. Otherwise it
                // shows the mute button, or the sound indicator when there is no mute button.
                if (playbackState == PlaybackState.COMPLETED) {
                    muteController?.hide()
                    soundIndicatorIcon?.hide()
                } else {
                    // The sound indicator only shows when there is no mute button
                    val mute = muteController
                    if (mute != null) {
                        mute.show()
                    } else {
                        soundIndicatorIcon?.show()
                    }
                }
            }
            ViewState.EXPANDED -> {
                videoCloseController.setVideoCloseControllerSize(SizeValue.REGULAR)
                videoCloseController.show()
                soundIndicatorIcon?.hide()
                // When expanded, the feedback button is shown only for ALWAYS, the reverse of the
                // collapsed default.
                when (configuration.customerFeedbackButtonVisibility) {
                    CustomerFeedbackButtonVisibility.ALWAYS -> adEventTracker?.show()
                    else -> adEventTracker?.hide()
                }
                adEventTracker?.setButtonSize(SizeValue.REGULAR)
                muteController?.setMuteButtonSize(SizeValue.REGULAR)

                // Once the video has completed, the progress bar and the mute button are hidden
                // even when expanded.
                if (playbackState == PlaybackState.COMPLETED) {
                    progressBarController?.hideProgressBar()
                    muteController?.hide()
                } else {
                    muteController?.show()
                    progressBarController?.showProgressBar()
                }
            }
            // During a transition every control is hidden.
            ViewState.TRANSITIONING -> {
                videoCloseController.hide()
                progressBarController?.hideProgressBar()
                soundIndicatorIcon?.hide()
                muteController?.hide()
                adEventTracker?.hide()
            }
        }

        when (playbackState) {
            PlaybackState.PLAYING -> {
                soundIndicatorIcon?.startAnimation()
                postVideoLayoutController.hideLayout()
            }
            PlaybackState.PAUSED -> {
                soundIndicatorIcon?.stopAnimation()
                postVideoLayoutController.hideLayout()
            }
            PlaybackState.COMPLETED -> {
                soundIndicatorIcon?.stopAnimation()
                // The post-video layout appears on completion only when neither auto-close nor
                // looping is configured. With both false, showLayout runs; with either true, the
                // layout stays hidden.
                if (!configuration.autoCloseWhenVideoEnds && !configuration.loopWhenVideoEnds) {
                    postVideoLayoutController.showLayout()
                } else {
                    postVideoLayoutController.hideLayout()
                }
            }
            PlaybackState.NOT_STARTED -> postVideoLayoutController.hideLayout()
        }
    }

    /**
     * Handles the device back button, returns true when the event is consumed.
     */
    private fun onBackPressed(): Boolean {
        // When expanded, BACK is always consumed, but it closes the ad only if the close control
        // is shown; otherwise it is swallowed. When collapsed it returns false, so default
        // dispatch continues.
        if (viewState === ViewState.EXPANDED) {
            if (videoCloseController.isShown) {
                onCloseRequested()
            }
            return true
        }
        return false
    }

    /**
     * Takes the appropriate action for a click on the ad in the current state.
     */
    fun onAdClicked() {
        // A collapsed ad either redirects directly, when redirectOnFirstClick is set, or expands.
        // An expanded ad redirects, and clicks during a transition are ignored.
        when (viewState) {
            ViewState.COLLAPSED -> {
                if (configuration.redirectOnFirstClick) {
                    triggerCallToAction()
                } else {
                    expandAd()
                }
            }
            ViewState.EXPANDED -> triggerCallToAction()
            else -> Unit
        }
    }

    fun onViewabilityChanged(viewabilityStatus: ViewabilityStatus) {
        lastViewabilityStatus = viewabilityStatus

        // If customer feedback is shown, the video is not considered visible
        val status = if (!customerFeedbackShowing) {
            viewabilityStatus
        } else {
            // An invisible status with 0 percent is substituted, which forces a pause.
            ViewabilityStatus(false, 0.0, Rect(0, 0, 0, 0))
        }

        // When expanded, the root regains focus so BACK keeps reaching its dispatchKeyEvent.
        CoroutineScope(Dispatchers.Main).launch {
            if (viewState == ViewState.EXPANDED) {
                rootLayout.requestFocus()
            }
        }

        // Playing needs a visible status of at least 0.5: a status of 0.5 plays, while 0.49
        // pauses.
        if (status.isVisible && status.percentage >= 0.5) {
            playAd()
        } else {
            pauseAd()
        }

        updateAudibleState()
    }

    // Acts only while the player is actually playing. The state becomes PAUSED before pause(), so
    // the controls update, and then PAUSE is sent and the measurement session is told.
    fun pauseAd() {
        CoroutineScope(Dispatchers.Main).launch {
            if (exoPlayer.isPlaying) {
                setPlaybackState(PlaybackState.PAUSED)
                exoPlayer.pause()
                adLifecycleController?.onEvent(VideoEvent.PAUSE, exoPlayer.currentPosition)
                lorviTorManager.getSession(videoLayersController.videoContainer)?.onVideoPaused()
            }
        }
    }

    // Nothing happens while the video is playing or once it has COMPLETED, so visibility never
    // restarts a finished video. Only a resume from PAUSED reports RESUME; the first start gets
    // its impression from onIsPlayingChanged.
    fun playAd() {
        CoroutineScope(Dispatchers.Main).launch {
            if (!exoPlayer.isPlaying && !(playbackState === PlaybackState.COMPLETED)) {
                if (playbackState === PlaybackState.PAUSED) {
                    adLifecycleController?.onEvent(VideoEvent.RESUME, exoPlayer.currentPosition)
                    lorviTorManager.getSession(videoLayersController.videoContainer)?.onVideoResumed()
                }

                setPlaybackState(PlaybackState.PLAYING)
                exoPlayer.play()
            }
        }
    }

    // Does nothing without a controller. CLICK, TIME_TO_CLICK and the measurement click are
    // reported only when performClick returns true.
    private fun triggerCallToAction() {
        CoroutineScope(Dispatchers.Main).launch {
            val controller = adLifecycleController ?: return@launch

            if (controller.performClick()) {
                controller.onEvent(VideoEvent.CLICK, exoPlayer.currentPosition)
                controller.onEvent(VideoEvent.TIME_TO_CLICK, exoPlayer.currentPosition)
                lorviTorManager.getSession(videoLayersController.videoContainer)?.onAdClicked()
            }
        }
    }

    /**
     * Notifies the lifecycle controller when the ad starts or stops being audible.
     */
    private fun updateAudibleState() {
        // The ad counts as audible when the volume is above 0 and the player is playing, checked
        // on the main thread. For example, unmuted but paused counts as not audible, so
        // onDismissed fires once.
        if (audioTrackAvailable) {
            val controller = adLifecycleController
            if (controller != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    val audible = exoPlayer.volume > 0f && exoPlayer.isPlaying
                    if (audible && !isAudible) {
                        isAudible = true
                        controller.onSoundStarted()
                    } else if (!audible && isAudible) {
                        isAudible = false
                        controller.onDismissed()
                    }
                }
            }
        }
    }

    // Synchronized on the renderer. An existing task is cancelled and cleared when playback stops
    // and left running while it continues. With no task, a new one is scheduled with no delay and
    // a period of progressIntervalMs.
    @Synchronized
    fun updateProgressTimer(isPlaying: Boolean) {
        if (progressTask != null) {
            if (!isPlaying) {
                progressTask!!.cancel()
                progressTask = null
            }
        } else {
            progressTask = ProgressTask().also {
                progressTimer.schedule(it, 0, progressIntervalMs)
            }
        }
    }

    // Maps the post-video buttons to the call-to-action and to replay.
    override fun onPostVideoAction(type: PostVideoLayoutController.PostVideoListener.Action) {
        when (type) {
            PostVideoLayoutController.PostVideoListener.Action.CALL_TO_ACTION -> triggerCallToAction()
            PostVideoLayoutController.PostVideoListener.Action.REPLAY -> replay()
        }
    }

    // Sets EXPANDED and re-dispatches the current window insets, so the buttons row, whose lambda
    // is now true, receives its padding. With the mute button disabled the ad always unmutes. In
    // AUTO mode it stays muted when the ringer mode is unknown, silent or vibrate, and unmutes in
    // normal mode. MUTE and UNMUTE are tracked only when expand tracking is enabled.
    override fun onAdExpanded() {
        updateLayoutState(ViewState.EXPANDED)
        rootLayout.rootWindowInsets?.let { rootLayout.dispatchApplyWindowInsets(it) }

        CoroutineScope(Dispatchers.Main).launch {
            var isMuted = false
            if (configuration.isMuteButtonEnabled) {
                isMuted = when (nativeVideoAd.audioMode) {
                    AudioMode.MUTED -> true
                    AudioMode.ON -> false
                    AudioMode.AUTO -> {
                        val ringerMode = audioManagerRingerModeHandler(context)
                        ringerMode == null ||
                            ringerMode == AudioManager.RINGER_MODE_SILENT ||
                            ringerMode == AudioManager.RINGER_MODE_VIBRATE
                    }
                }
            }

            setMuted(isMuted, configuration.isExpandTrackingEnabled)

            if (configuration.isExpandTrackingEnabled) {
                val currentPosition = exoPlayer.currentPosition
                adLifecycleController?.onEvent(VideoEvent.PLAYER_EXPAND, currentPosition)
                adLifecycleController?.onEvent(VideoEvent.FULLSCREEN, currentPosition)
                lorviTorManager.getSession(videoLayersController.videoContainer)?.onFullscreenChanged(true)
            }
        }
    }

    override fun onAdCollapsed() {
        // Clears the padding that the insets added while expanded, then returns to COLLAPSED and
        // always mutes.
        buttonsLayout.setPadding(0, 0, 0, 0)
        updateLayoutState(ViewState.COLLAPSED)

        CoroutineScope(Dispatchers.Main).launch {
            setMuted(true, configuration.isExpandTrackingEnabled)

            if (configuration.isExpandTrackingEnabled) {
                val currentPosition = exoPlayer.currentPosition
                adLifecycleController?.onEvent(VideoEvent.PLAYER_COLLAPSE, currentPosition)
                adLifecycleController?.onEvent(VideoEvent.EXIT_FULLSCREEN, currentPosition)
                lorviTorManager.getSession(videoLayersController.videoContainer)?.onFullscreenChanged(false)
            }
        }
    }

    // Volume is set to either 0 or 1. updateAudibleState is called after the volume change has
    // been queued on the main thread.
    override fun setMuted(isMuted: Boolean, trackEvent: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            exoPlayer.volume = if (isMuted) 0f else 1f
            muteController?.setMuted(isMuted)
            if (trackEvent) {
                adLifecycleController?.onEvent(
                    if (isMuted) VideoEvent.MUTE else VideoEvent.UNMUTE,
                    exoPlayer.currentPosition
                )
            }
        }
        updateAudibleState()
    }

    // Returns to COLLAPSED, which restores the controls hidden during TRANSITIONING.
    override fun onExpandFailed(e: Exception) {
        updateLayoutState(ViewState.COLLAPSED)
    }

    /**
     * Stops the player.
     */
    override fun onDestroy() {
        // Releases the player and cancels the timer, so no further ticks run, then calls
        // close(true). If playback started but never completed, SKIP is queued and the measurement
        // skip is sent; for example, destroying the ad while PAUSED midway reports SKIP. The
        // session is then finished, and onDismissed is sent if the ad was audible.
        CoroutineScope(Dispatchers.Main).launch {
            exoPlayer.stop()
            exoPlayer.release()
            progressTimer.cancel()
            adLifecycleController?.close(true)

            if (!playbackCompleted && playbackState != PlaybackState.NOT_STARTED) {
                actionQueue.enqueue(RunOnceTask {
                    adLifecycleController?.let { controller ->
                        controller.onEvent(VideoEvent.SKIP, exoPlayer.currentPosition)
                        true
                    } ?: false
                })
                lorviTorManager.getSession(videoLayersController.videoContainer)?.onVideoSkipped()
            }
            lorviTorManager.getSession(videoLayersController.videoContainer)?.finishSession()
            if (isAudible) {
                adLifecycleController?.onDismissed()
            }
        }
    }

    // Stores the controller and registers a viewability listener that forwards to
    // onViewabilityChanged, along with the renderer as a close listener. runAll then sends the
    // events queued before configuration, such as CREATIVE_VIEW, the impression with START, and
    // COMPLETE.
    override fun onAdLifecycleConfigured(adLifecycleController: EventTracker) {
        this.adLifecycleController = adLifecycleController

        adLifecycleController.listeners.add(object : ViewabilityFunction {
            override fun onStatusChanged(status: ViewabilityStatus) = onViewabilityChanged(status)
        })
        adLifecycleController.closeListeners.add(this)

        // Run the pending actions
        actionQueue.runAll()
    }

    // Requires a controller. From the expanded view, TRANSITIONING hides the controls before
    // closeAdView(true) is called.
    override fun onCloseRequested() {
        adLifecycleController?.let {
            if (viewState === ViewState.EXPANDED) {
                updateLayoutState(ViewState.TRANSITIONING)
            }

            it.closeAdView(true)
        }
    }

    // Replays the stored status; while the dialog is showing, the ad is forced invisible and
    // pauses.
    override fun onCustomerFeedbackDialogShow() {
        customerFeedbackShowing = true
        lastViewabilityStatus?.let { onViewabilityChanged(it) }
    }

    override fun onCustomerFeedbackDialogDismissed(unloaded: Boolean) {
        customerFeedbackShowing = false
        lastViewabilityStatus?.let { onViewabilityChanged(it) }

        // When the dialog ends with an unload, unloadAd receives the feedback tracker's
        // unloadReason.
        if (unloaded) {
            adLifecycleController?.unloadAd(adEventTracker?.unloadReason)
        }
    }

    /**
     * Detects a click as a touch that is released close to where it started.
     */
    private class ClickDetector(
        private val clickThreshold: Float,
        private val onClickDetectedLambda: () -> Unit
    ) : View.OnTouchListener {
        /**
         * Starting at negative infinity means an UP without a preceding DOWN gives an infinite
         * delta and no click.
         */
        private var downX = Float.NEGATIVE_INFINITY
        private var downY = Float.NEGATIVE_INFINITY

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }
            // Returning true for DOWN keeps the later UP coming to this listener; any other action
            // returns false.
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    true
                }
                MotionEvent.ACTION_UP -> {
                    val deltaX = abs(event.rawX - downX)
                    val deltaY = abs(event.rawY - downY)
                    // For example, a DOWN at (100, 100) and an UP at (130, 95) give deltas of 30
                    // and 5, both within 40, so a click fires. An UP at (150, 100) gives 50 and no
                    // click fires.
                    if (deltaX <= clickThreshold && deltaY <= clickThreshold) {
                        onClickDetectedLambda()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Task that checks and dispatches playback progress.
     */
    private inner class ProgressTask : TimerTask() {
        /**
         * Runs on the timer thread, but reads the player and updates the views inside a
         * main-thread coroutine.
         */
        override fun run() {
            CoroutineScope(Dispatchers.Main).launch {
                val position = exoPlayer.currentPosition
                val duration = exoPlayer.duration
                progressBarController?.setProgress(position)
                videoCloseController.onProgress(position)

                // A quartile is reached when it falls within the last monitoring interval
                for ((fraction, event) in quartileEvents) {
                    // With a 20000 ms duration and a 250 ms interval, the midpoint threshold is
                    // 10000. A tick at 10100 passes, since 10100 is at least 10000 and 9850 is
                    // below it, so MIDPOINT is sent. The next tick at 10350 gives 10100, which is
                    // not below 10000, so MIDPOINT is not sent again.
                    val threshold = (duration * fraction).toLong()
                    if (position >= threshold && position - progressIntervalMs < threshold) {
                        adLifecycleController?.onEvent(event, position)
                    }
                }
            }
        }
    }
}
