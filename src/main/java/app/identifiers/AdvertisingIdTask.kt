/*
 * Reads the device's advertising ID on a background thread and records on the shared controller
 * whether ad tracking is limited, also storing that flag as "isLMT" under the user category of the
 * controller's data store. startAdvertisingIdTask creates a one-thread executor and runs
 * fetchAdvertisingId on it. That method does the blocking lookup, then posts initAdView to the
 * main thread and shuts the executor down. Each failure is caught and logged as a warning, so the
 * ad view starts whether or not an ID was obtained.
 */
package app.identifiers

import android.os.Handler
import android.os.Looper
import app.ad.manager.VisxAdController
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import util.EnvironmentInfo

object AdvertisingIdTask {
    fun startAdvertisingIdTask(controller: VisxAdController) {
        // A fresh executor is made on each call, and fetchAdvertisingId shuts it down after its
        // single task, so it is never reused.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            fetchAdvertisingId(1111, controller, executor)
        }
    }

    private fun logWarning(controller: VisxAdController, message: String) {
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING,
            "AdvertisingIDTask",
            message,
            LogLevel.WARNING,
            "initGoogleAdProvider()",
            controller
        )
    }

    private fun fetchAdvertisingId(
        provider: Int,
        controller: VisxAdController,
        executor: ExecutorService
    ) {
        // Only the provider value 1111 leads to a lookup. Any other value only logs a warning, yet
        // the ad view is still started below.
        if (provider != 1111) {
            // No Advertiser Provider exists corresponding to this provider int.
            Logger2.logEntry(
                LogTarget.CONSOLE_REMOTE_LOGGING,
                "AdvertisingIDTask",
                "No Advertisement Provider found",
                LogLevel.WARNING,
                "getAdvertisementProvider()",
                controller
            )
        }
        else {
            try {
                // This is a blocking call to Google Play services, which is why it runs on the
                // executor thread rather than the main thread.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(controller.context)
                if (adInfo.isLimitAdTrackingEnabled) {
                    logWarning(controller, "User has limited ad tracking - not using advertiser ID.")
                    controller.limitAdTracking = true
                    controller.dataStore.put2(EnvironmentInfo.Category.USER, "isLMT", true)
                } else {
                    controller.adTrackingAllowed = true
                    controller.dataStore.put2(EnvironmentInfo.Category.USER, "isLMT", false)
                }
                val advertiserID = adInfo.id
                controller.setAdvertiserId(advertiserID)
            } catch (e: IllegalStateException) {
                logWarning(controller, "Advertiser ID acquisition procedure called from wrong thread - not using advertiser ID. Exception:${e.message}")
            } catch (e: GooglePlayServicesRepairableException) {
                logWarning(controller, "GooglePlayServicesRepairableException - not using advertiser ID. Exception:${e.message}")
            } catch (e: IOException) {
                logWarning(controller, "Connection to Google Play Services has failed with IOException - not using advertiser ID. Exception:${e.message}")
            } catch (e: GooglePlayServicesNotAvailableException) {
                logWarning(controller, "GooglePlayServicesNotAvailableException - not using advertiser ID. Exception:${e.message}")
            } catch (e: Throwable) {
                // This catches anything the handlers above miss, so no exception escapes the
                // executor and initAdView below is always reached.
                logWarning(controller, "Advertiser ID acquisition procedure fails - not using advertiser ID. Exception:${e.message}")
            }
        }

        // initAdView is posted to the main looper because this method runs on the executor thread.
        val mainThreadHandler = Handler(Looper.getMainLooper())
        mainThreadHandler.post {
            controller.initAdView()
        }
        // This is called from inside the running task. shutdown lets that task finish and then
        // lets the thread end.
        executor.shutdown()
    }
}
