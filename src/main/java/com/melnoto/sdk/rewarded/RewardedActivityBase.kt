/*
 * Base activity for rewarded video ads. onCreate needs a broadcast id in the intent and a
 * controller in the static currentSession, and finishes at once if either is missing. Otherwise it
 * builds a black FullscreenCloseView that holds a hidden progress bar, the RewardedVideoView and a
 * content-info layout. showIcon turns a VAST Icon into ContextIconData, places that layout by the
 * icon's position and fires its view trackers. The back key closes the activity only once
 * closeEnabled is set, and onDestroy clears currentSession.
 */
package com.melnoto.sdk.rewarded

import ad.ActivityHolder
import ad.AdSession
import ad.RewardedVideoView
import ad.delivery.TrackingFirer
import ads.contentinfo.ContextIconData
import alignment.HorizontalAlignment
import ads.contentinfo.VastAdData
import alignment.VerticalAlignment
import app.media.bitmap.Constants
import app.rewarded.RewardedAction as CloseReason
import app.rewarded.RewardedEventSender
import bridge.ActivityBridge
import activitycallbacks.ActivityCallbacks
import activitytracker.ActivityTracker
import closebutton.ClosePosition
import closebutton.FullscreenCloseView
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Icon
import com.melnoto.sdk.internal.vast.rewarded.activity.VastRewardedActivity
import vastlogging.LogHolder
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The public flags are plain fields with no synchronization, read and written by subclasses and
 * collaborators.
 */
abstract class RewardedActivityBase : Activity(), ActivityCallbacks {

    init {
        ArrayList<Any>()
    }

    @JvmField val bridge = ActivityBridge(this)
    @JvmField var container: FullscreenCloseView? = null
    @JvmField var adLayout: FrameLayout? = null
    @JvmField var videoView: ActivityHolder? = null
    @JvmField var eventSender: RewardedEventSender? = null

    @JvmField var closeEnabled = false
    @JvmField var videoPlaying = false
    @JvmField var adLoaded = false
    @JvmField var muted = false
    @JvmField var resumed = false
    @JvmField var paused = false
    @JvmField var rewardGranted = false
    @JvmField var finished = false
    @JvmField var destroyed = false
    @JvmField var skipEnabled = false
    @JvmField var landscape = false
    @JvmField var impressionSent = false
    @JvmField var layoutAdded = false
    @JvmField var reloading = false
    @JvmField var progressBar: ProgressBar? = null

    fun showIcon(icon: Icon) {
        // Does nothing without a controller or container; container is only set in onCreate when a
        // controller existed.
        if (getController() != null && container != null) {
            /**
             * Show context text icon
             */
            val data = Constants.logTag
            // Text comes only from the first static resource, and it is empty when absent, which
            // later means no ContextIconData is built.
            val text = if (icon.staticResources != null && !icon.staticResources.isEmpty()) {
                val staticResource = icon.staticResources[0]
                if (!TextUtils.isEmpty(staticResource?.text)) {
                    staticResource.text
                } else ""
            } else ""

            var clickUrl = ""
            // The click URL stays empty unless a non-empty click-through text exists.
            if (icon.iconClicks != null && icon.iconClicks.iconClickThrough != null && !TextUtils.isEmpty(
                    icon.iconClicks.iconClickThrough.text
                )
            ) {
                clickUrl = icon.iconClicks.iconClickThrough.text
            }

            // Blank tracker entries are dropped from both click and view lists.
            val clickTrackers = ArrayList<String>()
            if (icon.iconClicks != null && icon.iconClicks.iconClickTrackingList != null && !icon.iconClicks.iconClickTrackingList.isEmpty()) {
                for (clickTracking in icon.iconClicks.iconClickTrackingList) {
                    if (!TextUtils.isEmpty(clickTracking.text)) {
                        clickTrackers.add(clickTracking.text)
                    }
                }
            }
            val viewTrackers = ArrayList<String>()
            if (icon.iconViewTrackingList != null && !icon.iconViewTrackingList.isEmpty()) {
                for (viewTracking in icon.iconViewTrackingList) {
                    if (!TextUtils.isEmpty(viewTracking.text)) {
                        viewTrackers.add(viewTracking.text)
                    }
                }
            }

            var x = HorizontalAlignment.LEFT
            var y = VerticalAlignment.TOP
            // Any xPosition other than exactly "right" maps to LEFT, and any yPosition other than
            // "bottom" maps to TOP.
            if (!TextUtils.isEmpty(icon.xPosition)) {
                x =
                    if (icon.xPosition == "right") HorizontalAlignment.RIGHT else HorizontalAlignment.LEFT
            }
            if (!TextUtils.isEmpty(icon.yPosition)) {
                y =
                    if (icon.yPosition == "bottom") VerticalAlignment.BOTTOM else VerticalAlignment.TOP
            }

            var width = -1
            var height = -1
            // Both sizes must parse, or both fall back to -1. For width "50" and height "abc",
            // width becomes 50, height stays -1, and both are reset to -1.
            if (!TextUtils.isEmpty(icon.width) && !TextUtils.isEmpty(icon.height)) {
                try {
                    width = icon.width.toInt()
                    height = icon.height.toInt()
                } catch (e: RuntimeException) {
                    val temp = LogHolder.logger
                }
                if (width == -1 || height == -1) {
                    height = -1
                    width = height
                }
            } else {
                height = -1
                width = height
            }

            // Icon data exists only when text is non-empty; otherwise the layout below is built
            // without icon data and is not added to the container.
            val contextIconData = if (!TextUtils.isEmpty(text)) {
                ContextIconData(text, clickUrl, width, height, x, y, viewTrackers, clickTrackers)
            } else null


            // adLayout is replaced on every call, whether or not icon data exists.
            adLayout = if (contextIconData == null)
                VastAdData.createContentInfoLayout(this, null, this)
            else
                VastAdData.createContentInfoLayout(this, contextIconData, this)
            if (contextIconData != null) {
                var gravityX = 0
                var gravityY = 0

                val horizontalAlignment =
                    if (contextIconData.positionX == HorizontalAlignment.RIGHT) HorizontalAlignment.RIGHT else null
                // RIGHT resolves to END and anything else to START; the nested branches reduce to
                // that.
                gravityX =
                    if (horizontalAlignment != null) {
                        Gravity.END
                    } else if (contextIconData.positionX != HorizontalAlignment.RIGHT) {
                        Gravity.START
                    } else Gravity.END

                val verticalGravity =
                    if (contextIconData.positionY == VerticalAlignment.BOTTOM) VerticalAlignment.BOTTOM else null
                gravityY =
                    if (verticalGravity != null) {
                        Gravity.BOTTOM
                    } else if (contextIconData.positionY != VerticalAlignment.BOTTOM) {
                        Gravity.TOP
                    } else Gravity.BOTTOM

                // With the icon at the top-right, the close control is moved to the top-left.
                if (gravityY == Gravity.TOP && gravityX == Gravity.END) {
                    container!!.setClosePosition(ClosePosition.TOP_LEFT)
                }

                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // For example, RIGHT and BOTTOM combine to END | BOTTOM.
                params.gravity = gravityX or gravityY
                container!!.addView(adLayout, params)
            }

            // View trackers fire as soon as the icon is placed, once per call; with no icon data
            // nothing fires.
            val trackers = contextIconData?.viewTrackers
            if (trackers != null && !trackers.isEmpty()) {
                for (tracker in trackers) {
                    TrackingFirer.fireUrlWithUserAgent(this, tracker, true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        ActivityTracker(this)
        // -1 marks a missing id; finished is set before finishing, so no UI or event sender is
        // created.
        val broadcastId = extras.getLongExtra("extra_pn_broadcast_id", -1L)
        if (broadcastId == -1L) {
            this.finished = true
            finish()
            return
        }

        eventSender = RewardedEventSender(this, broadcastId)
        // The concrete activity must be a VastRewardedActivity, because the video view is stored
        // as its contentView.
        val activityBase = this as VastRewardedActivity
        val rewardedVideoView = if (getController() != null) {
            val view = RewardedVideoView(activityBase)
            activityBase.contentView = view
            view
        } else {
            null
        }
        if (rewardedVideoView != null) {
            // The close control starts hidden and without a listener; other code must enable it
            // later.
            container = FullscreenCloseView(this, null, 0)
            container!!.setCloseVisible(false)
            container!!.setOnCloseListener(null)

            val videoParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            videoParams.gravity = Gravity.CENTER
            progressBar = ProgressBar(this)
            progressBar!!.visibility = View.INVISIBLE
            val progressBarParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            progressBarParams.gravity = Gravity.CENTER

            // Views drawn later are layered above in a FrameLayout, so the video covers the
            // progress bar.
            container!!.addView(progressBar, progressBarParams)
            container!!.addView(rewardedVideoView, videoParams)
            container!!.setBackgroundColor(Color.BLACK)

            // layoutAdded defaults to false, so a content-info layout without icon data is
            // normally added here.
            if (!layoutAdded && getController() != null) {
                val layout = VastAdData.createContentInfoLayout(this, null, this)
                container!!.addView(layout)
            }

            container?.fitsSystemWindows = true
            setContentView(container)
            return
        } else {
            this.finished = true
            finish()
            return
        }
    }

    override fun onDestroy() {
        container?.removeAllViews()
        // After this, getController returns null until a new session is assigned.
        currentSession = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }

        // Until closeEnabled is true, back presses are not passed to super and do nothing here.
        if (!closeEnabled) return false

        // CLOSE is sent only if the activity is not already finishing, so a repeated back press
        // during finish does not send it again.
        eventSender?.takeIf { !this.isFinishing }?.send(CloseReason.CLOSE)
        finished = true
        finish()
        return true
    }

    companion object {
        /**
         * Static and shared across instances; it must hold the session before the activity
         * launches, since onCreate and showIcon read it through getController.
         */
        @JvmField
        var currentSession: AdSession? = null

        @JvmStatic
        fun getController(): VastAdData? {
            val session = currentSession
            return session?.controller
        }
    }
}
