/*
 * Turns network results delivered as Android Messages into ad-loading outcomes for a
 * VisxAdController. ResponseMessageHandler switches on what. Message 2 carries the HTTP status and
 * content type in its data bundle and the body in obj. Message 1 signals a request exception, 3 a
 * config error, and 0 needs no handling. On a 200, an HTML body goes straight to the internal
 * tracker. A JSON body is parsed with APIResponse; its size, effect and labels are applied to the
 * controller, and its markup, or else a mediation fallback, is passed on. Each reported failure
 * goes through reportLoadingFailure.
 */
package visx.api

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import ad.tracking.InternalActionTracker
import app.ad.manager.VisxAdController
import ads.response.AdValidator
import app.appset.MessageBuilder
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import util.EnvironmentInfo.Category
import java.net.HttpURLConnection

class AdResponseHandler(val manager: VisxAdController) {

    /**
     * Bound to the main looper, so handleMessage and every controller call it makes run on the
     * main thread, whichever thread sent the message.
     */
    class ResponseMessageHandler(val manager: VisxAdController) : Handler(Looper.getMainLooper()) {
        /**
         * Captured when the handler is created, so a later change to manager.internalTracker does
         * not reach this handler.
         */
        val adLoader: InternalActionTracker = manager.internalTracker

        override fun handleMessage(msgCallback: Message) {
            super.handleMessage(msgCallback)

            when (msgCallback.what) {
                // Response received
                2 -> {
                    // -1 matches no status branch. A message without data therefore reaches the
                    // unhandled-status log, and nothing is reported to the tracker.
                    var statusCode = -1
                    var body: String? = ""
                    var contentType: String? = ""

                    if (msgCallback.data != null) {
                        contentType = msgCallback.data.getString("contenttype_key")
                        statusCode = msgCallback.data.getInt("statuscode_key", -1)
                    }

                    when (statusCode) {
                        // Content types are matched by substring, so a value such as text/html;
                        // charset=utf-8 still matches. A 200 with any other content type does
                        // nothing at all.
                        HttpURLConnection.HTTP_OK ->
                            if (contentType != null && contentType.contains("text/html")) {
                                val response = msgCallback.obj.toString()
                                adLoader.handleAdResponse(response, "text/html")
                            }
                            else if (contentType != null && (contentType.contains("text/javascript") || contentType.contains("application/json"))) {
                                body = if (msgCallback.obj != null) {
                                    msgCallback.obj.toString()
                                } else {
                                    ""
                                }
                                // APIResponse reports invalid JSON on its own and leaves adMarkup
                                // and fallback null. The final else below then reports a second
                                // failure with code 202.
                                val response = APIResponse(manager, body)

                                // Markup takes precedence: the fallback is only considered when
                                // adm is missing or empty.
                                if (response.adMarkup != null && response.adMarkup!!.isNotEmpty()) {
                                    // Stored as ratios. A response without ext.size sets both to
                                    // 0.
                                    manager.widthRatio = response.size.width
                                    manager.heightRatio = response.size.height
                                    manager.jsBridge.getMaxSize()
                                    // Written as an object literal with doubles. For example,
                                    // width 320 and height 50 are stored as {width: 320.0, height:
                                    // 50.0}.
                                    manager.dataStore.put2(Category.CREATIVE, "size", "{width: ${response.size.width.toDouble()}, height: ${response.size.height.toDouble()}}")
                                    manager.dataStore.put2(Category.CREATIVE, "effect", response.effect)
                                    manager.applyEffect(response.effect)

                                    if (response.messageAbove.isNotEmpty()) {
                                        adLoader.manager.showAdLabel(response.messageAbove)
                                    }

                                    if (response.messageBelow.isNotEmpty()) {
                                        adLoader.manager.addBrandMarkup(response.messageBelow)
                                    }

                                    if (response.price >= 0.0 && response.price.toString().isNotEmpty()) {
                                        // header bidding price and currency are not forwarded
                                    }

                                    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "BaseNetworkManager", MessageBuilder.newTaggedBuilder("BaseNetworkManager", "TAG", "API Response: ").append(response.adMarkup).toString(),
                                            LogLevel.DEBUG, "VISXAdUnitIDResponseHandler.handleMessage()", manager)

                                    // Passed on as HTML only after the ratios, size, effect and
                                    // labels above have been set on the controller.
                                    adLoader.handleAdResponse(response.adMarkup, "text/html")
                                } else if (response.fallback != null && response.fallback!!.isNotEmpty() && !AdValidator.MediationValidator.validate(manager, response.fallback ?: "")) {
                                    manager.dataStore.put2(Category.PLACEMENT, "isMediation", true)
                                    adLoader.handleAdResponse(response.fallback, "application/json")
                                } else {
                                    // Uses the same code 202 and message as an HTTP 204, so a 200
                                    // with nothing usable is reported like an empty response.
                                    reportLoadingFailure(LogTarget.CONSOLE, "VIS.X: There is no ad to show. Additional info: ${msgCallback.obj}",
                                            202, LogLevel.DEBUG, true)
                                }
                            }
                        // Redirects are only logged, and nothing is reported to the tracker.
                        HttpURLConnection.HTTP_MOVED_PERM ->
                            Log.v("BaseNetworkManager", "301 Moved Permanently ${msgCallback.obj}")
                        HttpURLConnection.HTTP_MOVED_TEMP ->
                            Log.i("BaseNetworkManager", "302 Found ${msgCallback.obj}")
                        // Server errors pass false for recoverDefaultAd and log to the console
                        // only. The 4xx group passes true and also logs remotely.
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        HttpURLConnection.HTTP_BAD_GATEWAY,
                        HttpURLConnection.HTTP_UNAVAILABLE,
                        HttpURLConnection.HTTP_GATEWAY_TIMEOUT ->
                            reportLoadingFailure(LogTarget.CONSOLE, "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: " + msgCallback.obj,
                                    102, LogLevel.INFO, false)
                        HttpURLConnection.HTTP_BAD_REQUEST,
                        HttpURLConnection.HTTP_FORBIDDEN,
                        HttpURLConnection.HTTP_NOT_FOUND ->
                            reportLoadingFailure(LogTarget.CONSOLE_REMOTE_LOGGING, "VIS.X: Ad was requested, but server has responded with HTTP Status Code 4xx. Please ensure proper integration and try again. If this error remains, get in touch with YOC to validate your integration. Additional info: " + msgCallback.obj,
                                    103, LogLevel.INFO, true)
                        // 202 is a tracker code here, not HTTP 202.
                        HttpURLConnection.HTTP_NO_CONTENT -> {
                            reportLoadingFailure(LogTarget.CONSOLE, "VIS.X: There is no ad to show. Additional info: " + msgCallback.obj,
                                    202, LogLevel.DEBUG, true)
                        }
                        else -> Log.v("BaseNetworkManager", "Unhandled status code: $statusCode")
                    }
                }

                // Request failed with an exception
                1 -> {
                    reportLoadingFailure(LogTarget.CONSOLE_REMOTE_LOGGING, "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info: ${msgCallback.obj}",
                            200, LogLevel.NOTICE, false)
                }
                // Remote config error
                3 -> {
                    // Only logged remotely. The tracker is not told, so no loading failure is
                    // raised.
                    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "BaseNetworkManager", "Config error -> Additional info: " + msgCallback.obj,
                            LogLevel.WARNING, "VISXAdUnitIDResponseHandler.handleMessage()", manager)
                }
                // Nothing to handle
                0 -> {
                }
                else -> {
                    // Any unknown what value is reported like an exception, with code 200 and no
                    // default-ad recovery.
                    reportLoadingFailure(LogTarget.CONSOLE_REMOTE_LOGGING, "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info:  Additional info: Unhandled HTTPConnection event",
                            200, LogLevel.NOTICE, false)
                }
            }
        }

        /**
         * Notifies the tracker first, then logs the same message at the given target and level.
         * recoverDefaultAd is passed through unchanged.
         */
        fun reportLoadingFailure(target: app.logging.LogTarget, message: String, code: Int, logLevel: LogLevel, recoverDefaultAd: Boolean) {
            adLoader.onAdLoadingFailed(manager, message, code, recoverDefaultAd)
            Logger2.logEntry(target, "BaseNetworkManager", message, logLevel, "VISXAdUnitIDResponseHandler.handleMessage()", manager)
        }
    }

}
