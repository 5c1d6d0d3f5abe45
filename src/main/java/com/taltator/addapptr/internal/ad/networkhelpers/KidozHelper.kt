/*
 * Initializes the Kidoz SDK once per process from a colon-separated key and rejects later calls
 * that bring a different key. The key is first compared with the stored one, then split; its first
 * two parts become the app id and token passed to Kidoz.initialize. The result of SDK startup
 * arrives through the listener and is only logged. The method returns success as soon as the call
 * is made.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

import net.kidoz.sdk.Kidoz
import net.kidoz.sdk.KidozError
import net.kidoz.sdk.KidozInitializationListener

@RestrictTo
internal object KidozHelper {
    /**
     * Holds the full key of the first accepted call; null means no initialization has been started
     * yet.
     */
    private var adIdPartAreUsed: String? = null

    /**
     * Synchronized so the read and write of the stored key cannot interleave and start the SDK
     * twice.
     */
    @Synchronized
    fun initialize(context: Context, adId: String): ActionResult<*> {
        // A different key returns an error without touching the SDK; the same key falls through
        // and is still checked by the split below.
        adIdPartAreUsed?.let {
            if (adId != it) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                            Log.WARN,
                            Logger.formatMessage(
                                    KidozHelper::class.java,
                                    "Kidoz already initialized with different adId. Check your network key configuration."
                            )
                    )
                }
                return ActionResult.Error("Kidoz already initialized with different gameId.")
            }
        }

        adId.split(":").also {
            // For example "app:tok" gives two parts and passes, while "app" gives one part and
            // fails; any parts after the second are ignored.
            if (it.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                            Log.WARN,
                            Logger.formatMessage(
                                    KidozHelper::class.java,
                                    "not enough arguments for Kidoz config"
                            )
                    )
                }
                return ActionResult.Error("Not enough arguments in adId.")
            }
        }.also { parsed ->
            if (adIdPartAreUsed != null) return ActionResult.Success(null)

            // Stored before the SDK call, so the key stays recorded even if onInitError fires
            // later, and later calls with the same key still return success.
            adIdPartAreUsed = adId
            val appId = parsed[0]
            val token = parsed[1]

            Kidoz.initialize(
                    context,
                    appId,
                    token,
                    object : KidozInitializationListener {
                        override fun onInitError(error: KidozError) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.log(
                                        Log.ERROR,
                                        Logger.formatMessage(
                                                KidozHelper::class.java,
                                                "Kidoz SDK failed to initialize: $error"
                                        )
                                )
                            }
                        }

                        override fun onInitSuccess() {
                            if (Logger.isLoggable(Log.DEBUG)) {
                                Logger.log(
                                        Log.DEBUG,
                                        Logger.formatMessage(KidozHelper::class.java, "Kidoz SDK initialized")
                                )
                            }
                        }
                    }
            )
        }
        return ActionResult.Success(null)
    }
}
