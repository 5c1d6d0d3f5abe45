/*
 * Initializes the Display.io SDK once and hands each caller the placement id parsed from its
 * appId:placementId key. Calls that arrive while initialization runs are queued and answered from
 * onInit or onInitError, which the SDK calls on this object as its init listener. State changes
 * happen under the object's monitor. The first appId used locks out keys with a different appId
 * until an init failure clears it. setupTargeting copies available targeting data onto an ad
 * request builder.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.calsavex.ads.Controller
import com.calsavex.ads.exceptions.DIOError
import com.calsavex.ads.listeners.SdkInitListener
import com.calsavex.ads.request.AdRequestBuilder
import com.calsavex.ads.request.Gender
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object DisplayIoHelper : SdkInitListener {

    /**
     * Goes from NOT_INITIALIZED to INITIALIZING on the first request, then to INITIALIZED on
     * success or back to NOT_INITIALIZED on error.
     */
    private var state: STATE =
        STATE.NOT_INITIALIZED
    /**
     * Pairs each pending callback with the placement id it should receive once initialization
     * ends.
     */
    private val waitingCallbacks = mutableListOf<Pair<(ActionResult<String>) -> Unit, String>>()
    private var appIdUsed: String? = null

    @Synchronized
    fun initializeAndExtractPlacementId(
        context: Context,
        adId: String,
        result: (ActionResult<String>) -> Unit,
    ) {

        // For example appA:123 gives appId appA and placement 123; segments after the second are
        // ignored.
        val arguments = adId.split(":".toRegex()).toTypedArray()
        // A key without a colon fails at once and leaves the state untouched.
        if (arguments.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(DisplayIoHelper::class.java, "not enough arguments for Display.io config")
                )
            }
            result(ActionResult.Error("Not enough arguments in adId."))
            return
        }

        // we prevent initialization of the Display.io SDK with different appId than what
        // we started with
        appIdUsed?.let { usedAppId ->
            if (arguments[0] != usedAppId) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            DisplayIoHelper::class.java,
                            "Display.io already initialized with different appId. Check your network key configuration."
                        )
                    )
                }
                result(ActionResult.Error("Display.io already initialized with different appId."))
                return
            }
        }
        val placementId = arguments[1]
        // Only the caller that finds NOT_INITIALIZED starts init; callers in that state or in
        // INITIALIZING get their result later from onInit or onInitError.
        when (state) {
            STATE.INITIALIZING -> {
                // we are still initializing, queue the callback and return it after init
                waitingCallbacks.add(Pair(result, placementId))
            }
            STATE.INITIALIZED -> {
                // already initialized, return success immediately
                result(ActionResult.Success(placementId))
            }
            STATE.NOT_INITIALIZED -> {
                // not initialized, return the callback in onInit/onInitError
                // but trigger the initialization here
                waitingCallbacks.add(Pair(result, placementId))
                // The state is set before init is called, so a request that arrives meanwhile is
                // queued instead of starting a second init.
                state = STATE.INITIALIZING
                appIdUsed = arguments[0]
                val displayController = Controller.getInstance()
                displayController.setMultipleProcessApp(true)
                displayController.init(context, appIdUsed!!, this)
            }
        }
    }

    private fun mapGender(gender: AATKitGender): Gender {
        return when (gender) {
            AATKitGender.MALE -> Gender.M
            AATKitGender.FEMALE -> Gender.F
            AATKitGender.OTHER -> Gender.O
        }
    }

    override fun onInit() {
        synchronized(this) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK initialized"))
            }
            state = STATE.INITIALIZED
            // Each queued caller gets success with its own placement id, in arrival order, while
            // the monitor is still held; a snapshot copy is iterated.
            for ((k, v) in waitingCallbacks.toList()) {
                k(ActionResult.Success(v))
            }
            waitingCallbacks.clear()
        }
    }

    override fun onInitError(e: DIOError?) {
        synchronized(this) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK failed to initialize: $e")
                )
            }
            // Clearing the appId and the state lets the next request retry init, even with a
            // different appId.
            appIdUsed = null
            state = STATE.NOT_INITIALIZED
            for ((k, _) in waitingCallbacks.toList()) {
                k(ActionResult.Error("Display.io SDK failed to initialize: $e"))
            }
            waitingCallbacks.clear()
        }
    }

    /**
     * Each field is applied only when present, so a null targetingInformation leaves the builder
     * unchanged; keywords are joined with commas, e.g. sports and news become sports,news.
     */
    fun AdRequestBuilder.setupTargeting(targetingInformation: TargetingInformation?) {
        targetingInformation?.contentTargetingUrl?.let {
            setContentUrl(it)
        }
        targetingInformation?.userTargeting?.yearOfBirth?.let {
            setYob(it.toInt())
        }
        targetingInformation?.userTargeting?.userID?.let {
            setUserId(it)
        }
        targetingInformation?.userTargeting?.gender?.let {
            setGender(mapGender(it))
        }
        targetingInformation?.userTargeting?.keywords?.let { keywords ->
            setKeywords(keywords.joinToString(","))
        }
    }

    private enum class STATE {
        NOT_INITIALIZED, INITIALIZED, INITIALIZING
    }
}
