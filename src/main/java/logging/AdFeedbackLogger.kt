/*
 * Sends ad feedback messages, with attached log nodes, to a remote HTTP logger. The default
 * endpoint comes from the system property sas.log.url when it is set, and setEndPoint can replace
 * it later.
 */
package logging

import app.logging2.HttpLogger
import app.logging2.LogEntry
import app.logging2.Logger2
import log.LogNode

class AdFeedbackLogger(
    private val remoteLogger: Logger2 = HttpLogger(
        System.getProperty("sas.log.url", "https://browser-http-intake.logs.datadoghq.eu/v1/input/DATADOG_CLIENT_TOKEN?&service=ad-display-feedback&ddtags=adFeedback&ddsource=displaysdk"),
        "displaysdk"
    )
) : RemoteLogSink {

    init {
        remoteLogger.setSamplingRates(1, 1, 1, 1)
        remoteLogger.setMinLevel(LogEntry.Level.DEBUG)
    }

    override fun setEndPoint(loggerEndPoint: String) {
        remoteLogger.setEndpoint(loggerEndPoint)
    }

    override fun logAdFeedback(message: String, nodes: List<LogNode>) {
        // When the logger returns no entry, nothing is written; feedback is always logged at INFO
        // with the tag adFeedback.
        remoteLogger.createEntry(message, LogEntry.Level.INFO, "adFeedback", null, nodes)?.let {
            remoteLogger.write(it, null)
        }
    }
}
