/*
 * Requests the app set ID from Google Play services asynchronously and stores it on the controller
 * and, under the key "id", in the user category of its data store. The success and failure
 * listeners both end by calling initAdView, so the ad view starts either way.
 */
package app.identifiers

import app.ad.manager.VisxAdController
import app.appset.MessageBuilder
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import util.EnvironmentInfo

object AppSetIdTask {
    fun fetchAppSetId(controller: VisxAdController) {
        val client = AppSet.getClient(controller.context)

        client.appSetIdInfo
            .addOnSuccessListener { info ->
                onAppSetIdSuccess(controller, info)
                // This reads back the value onAppSetIdSuccess just wrote, so that call must stay
                // first.
                val appSetId = controller.appSetId
                controller.dataStore.put2(EnvironmentInfo.Category.USER, "id", appSetId)
                controller.initAdView()
            }
            .addOnFailureListener { exception ->
                onAppSetIdFailure(controller, exception)
            }
    }

    private fun onAppSetIdSuccess(controller: VisxAdController, appSetIdInfo: AppSetIdInfo) {
        // The scope is read but not used.
        appSetIdInfo.scope

        controller.appSetId = appSetIdInfo.id
    }

    private fun onAppSetIdFailure(controller: VisxAdController, exception: Exception) {
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING,
            "AppSetIDTask",
            MessageBuilder.newTaggedBuilder("AppSetIDTask", "TAG", "App Set ID acquisition procedure fails - not using appSetId. Exception:")
                .append(exception.message)
                .toString(),
            LogLevel.WARNING,
            "acquireAppSetId",
            controller
        )
        // Starts the ad view without an app set ID when the lookup fails.
        controller.initAdView()
    }
}
