// Stand-in for the display SDK's missing interface of its ad-feedback logger (AdFeedbackLogger implements it).
package logging

import log.LogNode

interface RemoteLogSink {
    fun setEndPoint(loggerEndPoint: String)
    fun logAdFeedback(message: String, nodes: List<LogNode>)
}
