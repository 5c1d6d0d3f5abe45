/*
 * Builds a Runnable that reports an expired ad when run. If the tracker already knows the ad size,
 * it logs AdViewHasExpired to console and remote targets and fails the load with code 501;
 * otherwise it does nothing.
 */
package util

import ad.tracking.InternalActionTracker
import app.ad.manager.VisxAdController
import app.logging.LogConfig
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2

object ExpirationTimeout {

    /**
     * JvmField makes this a plain static field for Java callers, who can read or reassign its -1
     * directly.
     */
    @JvmField
    var unset = -1

    fun createRunnable(internalActionTracker: InternalActionTracker, manager: VisxAdController): Runnable{
        return Runnable {
            handleExpiration(internalActionTracker, manager)
        }
    }

    private fun handleExpiration(internalActionTracker: InternalActionTracker, manager: VisxAdController) {
        if(internalActionTracker.adSizeKnown){
            val settings = LogConfig.settings
            Logger2.logEntry(LogTarget.CONSOLE_REMOTE_LOGGING, "ExpirationTimeoutUtil", "AdViewHasExpired", LogLevel.NOTICE, "startExpirationTimeout", manager)
            manager.actionTracker.onAdLoadingFailed(manager, "VIS.X: Ad has been rendered but impression is already expired. Please make sure to display called ads within expiration timeout. Get in touch with Examplesoft additional support.", 501, true)
        }
    }
}
