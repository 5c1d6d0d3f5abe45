/*
 * Listens for rewarded-ad broadcasts and turns them into state changes and callbacks for one ad.
 * onReceive accepts an intent only when its broadcastId extra equals this receiver's random id,
 * then maps the intent's action string to a RewardedAction. It then runs up to two dispatch
 * blocks: one for the presenter's first decorator and playback events, and one that also needs the
 * second decorator, for end-card events. Boolean flags on the decorators make most callbacks and
 * impressions happen at most once. The receiver shares a process-wide BroadcastBridge instance
 * with RewardedEventSender, and it does nothing until listener is set or once released is true.
 */
package app.rewarded

import rewarded.RewardedPresenter
import rewarded.RewardedPresenterDecorator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import java.util.HashMap
import java.util.Random
import logging.Log2
import org.json.JSONArray
import z6.BroadcastBridge
import util.ContentLoader
import z6.TrackType
import ads.contentinfo.ImpressionAsset
import app.webjs.JavascriptInjector
import app.webjs.NoOpLogger
import net.HttpClient
import ad.error.AdException
import ad.error.AdErrorType

internal class RewardedEventReceiver constructor(context: Context) : BroadcastReceiver() {

    /**
     * The filter names the same action strings that the when-mapping in onReceive handles. An
     * action added to one but not the other is either never delivered or delivered only to map to
     * NONE.
     */
    val intentFilter: IntentFilter = IntentFilter()
    /**
     * A sender has to stamp this value as the broadcastId extra, or onReceive drops the intent. A
     * random 64-bit value keeps receivers of different ads sharing one bridge apart.
     */
    val broadcastId: Long = Random().nextLong()

    /**
     * Once this is true, onReceive returns at once for every intent.
     */
    var released: Boolean = false
    /**
     * This is true only when the bridge exists and its receivers map has this receiver as a key. A
     * null bridge or a null map gives false.
     */
    val isRegistered: Boolean
        get() = broadcastManager?.receivers?.containsKey(this) == true
    var listener: RewardedPresenter? = null
    /**
     * The bridge is created lazily under BroadcastBridge.lock with the application context, so
     * concurrent first callers get one instance. RewardedEventSender runs the same block, so
     * sender and receiver reach the same bridge.
     */
    val broadcastManager: BroadcastBridge? = synchronized(BroadcastBridge.lock) {
        if (BroadcastBridge.instance == null) {
            BroadcastBridge.instance = BroadcastBridge(context.applicationContext)
        }
        BroadcastBridge.instance
    }

    init {
        intentFilter.addAction("com.melnoto.sdk.rewarded.open")
        intentFilter.addAction("com.melnoto.sdk.rewarded.click")
        intentFilter.addAction("com.melnoto.sdk.rewarded.close")
        intentFilter.addAction("com.melnoto.sdk.rewarded.video_start")
        intentFilter.addAction("com.melnoto.sdk.rewarded.video_skip")
        intentFilter.addAction("com.melnoto.sdk.rewarded.video_finish")
        intentFilter.addAction("com.melnoto.sdk.rewarded.video_dismiss")
        intentFilter.addAction("com.melnoto.sdk.rewarded.video_error")
        intentFilter.addAction("com.melnoto.sdk.rewarded.custom_end_card_show")
        intentFilter.addAction("com.melnoto.sdk.rewarded.custom_end_card_click")
        intentFilter.addAction("com.melnoto.sdk.rewarded.default_end_card_show")
        intentFilter.addAction("com.melnoto.sdk.rewarded.default_end_card_click")
        intentFilter.addAction("com.melnoto.sdk.interstitial.end_card_load_success")
        intentFilter.addAction("com.melnoto.sdk.interstitial.end_card_load_failure")
        intentFilter.addAction("com.melnoto.sdk.rewarded.error")
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (released || listener == null) {
            return
        }

        // Only broadcasts sent for this ad instance are handled
        val broadcastId = intent.getLongExtra("rtbsdk_rewarded_broadcastId", -1)
        // A missing extra reads as -1, so an untagged intent is rejected unless this receiver's
        // random id happens to be -1.
        if (this.broadcastId != broadcastId) {
            return
        }

        val listener = listener!!
        // Any unknown action maps to NONE, which reaches the empty else branch in both dispatch
        // blocks and so has no effect.
        val rewardedAction: RewardedAction = when (intent.action) {
            "com.melnoto.sdk.rewarded.open" -> RewardedAction.OPEN
            "com.melnoto.sdk.rewarded.click" -> RewardedAction.CLICK
            "com.melnoto.sdk.rewarded.close" -> RewardedAction.CLOSE
            "com.melnoto.sdk.rewarded.video_start" -> RewardedAction.VIDEO_START
            "com.melnoto.sdk.rewarded.video_skip" -> RewardedAction.VIDEO_SKIP
            "com.melnoto.sdk.rewarded.video_finish" -> RewardedAction.VIDEO_FINISH
            "com.melnoto.sdk.rewarded.video_dismiss" -> RewardedAction.VIDEO_DISMISS
            "com.melnoto.sdk.rewarded.video_error" -> RewardedAction.VIDEO_ERROR
            "com.melnoto.sdk.rewarded.error" -> RewardedAction.ERROR
            "com.melnoto.sdk.rewarded.custom_end_card_show" -> RewardedAction.CUSTOM_END_CARD_SHOW
            "com.melnoto.sdk.rewarded.custom_end_card_click" -> RewardedAction.CUSTOM_END_CARD_CLICK
            "com.melnoto.sdk.rewarded.default_end_card_show" -> RewardedAction.DEFAULT_END_CARD_SHOW
            "com.melnoto.sdk.rewarded.default_end_card_click" -> RewardedAction.DEFAULT_END_CARD_CLICK
            "com.melnoto.sdk.interstitial.end_card_load_success" -> RewardedAction.END_CARD_LOAD_SUCCESS
            "com.melnoto.sdk.interstitial.end_card_load_failure" -> RewardedAction.END_CARD_LOAD_FAILURE
            else -> RewardedAction.NONE
        }
        val extras = intent.extras
        // The presenter must still be bound to its receiver
        listener.broadcastRegistration!!
        val primaryDecorator: RewardedPresenterDecorator? = listener.firstDecorator
        val backDecorator: RewardedPresenterDecorator? = listener.secondDecorator

        // This block needs only the first decorator. If that decorator is null, no event here is
        // handled, not even the playback events.
        if (primaryDecorator != null) when (rewardedAction) {
            RewardedAction.OPEN -> {
                // isAttached acts as a done-once flag. A repeated OPEN fires no second impression
                // and no second onRewardedOpened, and any OPEN after destroy is ignored.
                if (!primaryDecorator.isDestroyed && !primaryDecorator.isAttached) {
                    trackImpression(primaryDecorator.primaryTrackingDelegate!!)
                    val callbacks = primaryDecorator.adListener
                    // isAttached is set even when ad is null. In that case onRewardedOpened is
                    // skipped for good.
                    if (callbacks.ad != null) {
                        callbacks.listener.onRewardedOpened()
                    }
                    primaryDecorator.isAttached = true
                }
            }
            RewardedAction.CLICK -> {
                // isPrepared is set after the first CLICK is handled, so later clicks do not
                // repeat onRewardedClick.
                if (!primaryDecorator.isDestroyed && !primaryDecorator.isPrepared) {
                    val tracker = primaryDecorator.primaryTrackingDelegate!!
                    if (!tracker.clickTracked) {
                        tracker.clickTracked = true
                    }
                    primaryDecorator.adListener.listener.onRewardedClick()
                    primaryDecorator.isPrepared = true
                }
            }
            RewardedAction.CLOSE -> {
                if (!primaryDecorator.isDestroyed) {
                    primaryDecorator.adListener.listener.onRewardedClosed()
                }
            }
            // Unlike OPEN and CLICK, ERROR and CLOSE have no once-only flag. They report to the
            // listener on every broadcast until the decorator is destroyed.
            RewardedAction.ERROR -> {
                if (!primaryDecorator.isDestroyed) {
                    if (Log2.isLoggable(3)) {
                        Log2.log(3, Log2.format(primaryDecorator.eventTracker, "Rewarded error"))
                    }
                    primaryDecorator.adListener.onError(AdException(AdErrorType.ERROR_RENDERING_REWARDED))
                }
            }
            // VIDEO_START and VIDEO_SKIP go to the presenter without checking whether the
            // decorator is destroyed.
            RewardedAction.VIDEO_START -> listener.onVideoStarted()
            RewardedAction.VIDEO_SKIP -> listener.onVideoSkipped()
            // onReward fires at most once, guarded by isRendered. onVideoFinished runs on every
            // VIDEO_FINISH, even after destroy.
            RewardedAction.VIDEO_FINISH -> {
                if (!primaryDecorator.isDestroyed && !primaryDecorator.isRendered) {
                    primaryDecorator.adListener.listener.onReward()
                    primaryDecorator.isRendered = true
                }
                listener.onVideoFinished()
            }
            RewardedAction.VIDEO_DISMISS -> {
                // A missing progress key and missing extras both give -1. For example, an intent
                // carrying a progress of 12 passes 12, and one with no extras passes -1.
                if (extras != null) {
                    listener.onVideoDismissed(extras.getInt("rtbsdk_video_progress", -1))
                } else {
                    listener.onVideoDismissed(-1)
                }
            }
            else -> {
            }
        }

        // End-card events are handled only when both decorators exist. With only one present,
        // these actions are ignored.
        if (primaryDecorator != null && backDecorator != null) when (rewardedAction) {
            RewardedAction.CUSTOM_END_CARD_SHOW -> {
                if (!backDecorator.isDestroyed && !backDecorator.isVisible) {
                    trackImpression(backDecorator.customEndCardTrackingDelegate)
                    backDecorator.isVisible = true
                }
            }
            RewardedAction.CUSTOM_END_CARD_CLICK -> {
                if (!backDecorator.isDestroyed && !backDecorator.isReady) {
                    val tracker = backDecorator.customEndCardTrackingDelegate
                    if (!tracker.clickTracked) {
                        tracker.clickTracked = true
                    }
                    backDecorator.isReady = true
                }
            }
            RewardedAction.END_CARD_LOAD_SUCCESS -> {
                // isPaused and isMuted just record, once each, that the end card loaded or failed
                // to load. No callback is fired for either.
                if (!backDecorator.isDestroyed && !backDecorator.isPaused) {
                    backDecorator.isPaused = true
                }
            }
            RewardedAction.END_CARD_LOAD_FAILURE -> {
                if (!backDecorator.isDestroyed && !backDecorator.isMuted) {
                    backDecorator.isMuted = true
                }
            }
            else -> {
            }
        }
    }

    // Fires the impression url and js trackers once per tracker
    private fun trackImpression(tracker: ContentLoader) {
        // impressionTracked is set even when assets is null. After the first call, every later
        // call for this tracker does nothing.
        if (!tracker.impressionTracked) {
            val assets = tracker.assets
            val trackType = TrackType.IMPRESSION
            if (assets != null) {
                val trackedEvents = JSONArray()
                // Each asset can carry a url, a js snippet, both or neither. For an asset with
                // both, the url is requested, the script is evaluated and both strings are added
                // to trackedEvents. Null entries and empty values are skipped by the isEmpty
                // checks.
                for (i in 0 until assets.size) {
                    val asset: ImpressionAsset? = assets[i]
                    if (!TextUtils.isEmpty(asset?.getValue("url"))) {
                        if (Log2.isLoggable(3)) {
                            Log2.log(3, Log2.format(tracker.logTag, "Tracking $trackType url: ${asset?.getValue("url")}"))
                        }
                        trackedEvents.put(asset?.getValue("url"))
                        // The !! throws when the tracker has no injector, which stops the loop
                        // partway through the assets.
                        val injector: JavascriptInjector = tracker.injector!!
                        val url = asset?.getValue("url")
                        val userAgent = System.getProperty("http.agent")
                        val headers = HashMap<String, String>()
                        // The User-Agent header is sent only when the system http.agent property
                        // is non-empty. Otherwise the headers map stays empty.
                        if (!TextUtils.isEmpty(userAgent)) {
                            headers["User-Agent"] = userAgent
                        }
                        HttpClient.requestIfOnline(injector.context, url, headers, false, true, NoOpLogger("IMPRESSION"))
                    }
                    if (!TextUtils.isEmpty(asset?.getValue("js"))) {
                        if (Log2.isLoggable(3)) {
                            Log2.log(3, Log2.format(tracker.logTag, "Tracking $trackType js: ${asset?.getValue("js")}"))
                        }
                        trackedEvents.put(asset?.getValue("js"))
                        val injector: JavascriptInjector = tracker.injector!!
                        injector.evaluateScript(asset?.getValue("js"))
                    }
                }
            }
            tracker.impressionTracked = true
        }
    }
}
