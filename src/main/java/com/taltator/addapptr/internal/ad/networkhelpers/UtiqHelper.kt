/*
 * Fetches the Utiq adtechpass asynchronously and reports it exactly once through a callback, as
 * Success with the atid or as Error with a reason. Each fetch creates its own timer and completion
 * flag, shared by reference between the success, failure and timeout handlers. The first handler
 * to finish sets the flag and invokes the callback; later ones only destroy the timer. Before Utiq
 * is called, reflection checks that the library is present.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Timer
import com.teavaro.core.error.BaseError
import com.utiq.utiqTech.data.models.IdConnectData
import com.utiq.utiqTech.main.Utiq
import kotlin.jvm.internal.Ref

/**
 * Helper that fetches the adtechpass from the Utiq SDK.
 */
object UtiqHelper {

    /**
     * Passed to Timer; if no response arrives before it fires, the fetch fails with "Timeout".
     */
    private const val TIMEOUT: Long = 1500

    /**
     * Null until the first check, after which the cached answer is reused.
     */
    private var _hasUtiqLibrary: Boolean? = null

    private val hasUtiqLibrary: Boolean
        get() {
            if (_hasUtiqLibrary == null) {
                _hasUtiqLibrary =
                    try {
                        // Passing false loads the class without running its static initializers.
                        Class.forName(
                            "com.utiq.utiqTech.main.Utiq", // Random Utiq class used to check if Utiq is present
                            false,
                            this::class.java.classLoader
                        )
                        true
                    } catch (e: ClassNotFoundException) {
                        false
                    }
            }
            return _hasUtiqLibrary == true
        }

    @Suppress("ConvertTryFinallyToUseCall")
    fun fetchAdtechpass(callback: (ActionResult<String>) -> Unit) {
        // Ref holders let the lambdas and helpers share and mutate the same timer and flag. On the
        // early-exit paths the timer stays null, so destroy in notifyFailure does nothing there.
        val timer = Ref.ObjectRef<Timer>()
        val completed = Ref.BooleanRef()

        if (!hasUtiqLibrary) {
            notifyFailure(timer, completed, callback, "Utiq library not available")
            return
        }

        try {
            if (!Utiq.isInitialized) {
                notifyFailure(timer, completed, callback, "Utiq not initialized")
                return
            }
            if (!Utiq.isConsentAccepted) {
                notifyFailure(timer, completed, callback, "Consent not accepted")
                return
            }
        } catch (e: Throwable) {
            notifyFailure(timer, completed, callback, "Error checking Utiq consent: ${e.message ?: "Unknown error"}")
            return
        }

        // The timer starts before the fetch, so the timeout covers the whole request.
        timer.element = Timer(TIMEOUT, { onConnectTimeout(timer, completed, callback) }, false, false)

        timer.element?.start()

        try {
            Utiq.fetchIdConnectData(
                onSuccess = {
                    onConnectData(timer, completed, callback, it)
                },
                onFailure = {
                    onConnectError(timer, completed, callback, it)
                }
            )
        } catch (e: Throwable) {
            // If the fetch call throws after the timer started, notifyFailure destroys it and
            // marks completion, so the timeout cannot produce a second callback.
            notifyFailure(timer, completed, callback, "Error fetching adtechpass: ${e.message ?: "Unknown error"}")
        }
    }

    private fun onConnectData(timer: Ref.ObjectRef<Timer>, completed: Ref.BooleanRef, callback: (ActionResult<String>) -> Unit, data: IdConnectData) {
        timer.element?.destroy()
        val adtechpass = data.atid
        // A null atid counts as a failure even though the SDK reported success.
        if (adtechpass != null) {
            notifySuccess(timer, completed, callback, adtechpass)
        } else {
            notifyFailure(timer, completed, callback, "Obtained response without adtechpass")
        }
    }

    private fun onConnectError(timer: Ref.ObjectRef<Timer>, completed: Ref.BooleanRef, callback: (ActionResult<String>) -> Unit, error: BaseError) {
        notifyFailure(timer, completed, callback, error.message)
    }

    private fun onConnectTimeout(timer: Ref.ObjectRef<Timer>, completed: Ref.BooleanRef, callback: (ActionResult<String>) -> Unit) {
        notifyFailure(timer, completed, callback, "Timeout")
    }

    private fun notifySuccess(timer: Ref.ObjectRef<Timer>, completed: Ref.BooleanRef, callback: (ActionResult<String>) -> Unit, result: String) {
        timer.element?.destroy()
        // This guard gives exactly one callback: if the timeout fires and data arrives afterwards,
        // the data is dropped.
        if (!completed.element) {
            completed.element = true
            callback(ActionResult.Success(result))
        }
    }

    /**
     * A null cause is reported as "Unknown error".
     */
    private fun notifyFailure(timer: Ref.ObjectRef<Timer>, completed: Ref.BooleanRef, callback: (ActionResult<String>) -> Unit, cause: String?) {
        timer.element?.destroy()
        if (!completed.element) {
            completed.element = true
            callback(ActionResult.Error(cause ?: "Unknown error"))
        }
    }
}
