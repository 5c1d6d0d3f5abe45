/*
 * Fires the error pixel URLs with the VAST error code when any are given, then always logs the
 * error and the VAST XML to the remote sink.
 */
package vast

import app.AppContextHolder
import app.logging2.EventSink
import app.logging2.LogSerializer
import network.OmSdkHelper
import network.OmSdkHelperFactory

class VastErrorReporter(
    private val vastErrorRemoteLogger: EventSink,
    private val pixelManager: OmSdkHelper = OmSdkHelperFactory.getInstance(null)
) : VastErrorListener {

    override fun reportVastError(
        vastError: VastErrorCode,
        list: List<String>?,
        vastXml: String
    ) {
        if (list?.isNotEmpty() == true) {
            AppContextHolder.fireErrorPixels(list, vastError.code, pixelManager)
        }
        LogSerializer.report(vastErrorRemoteLogger, vastError, null, vastXml)
    }
}
