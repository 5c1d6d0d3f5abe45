/*
 * Chooses a renderer by trying ad formats in fixed order: MRAID, then VPAID, then native video.
 * Each attempt converts the generic ad and wraps it in its renderer. Any exception, from
 * conversion or construction, moves on to the next format, and if all three fail an
 * AdRequestException is thrown.
 */
package app.video

import app.ad2.Ad2
import app.ad2.AdRequestSettings
import app.ad2.MraidAd
import app.ad2.NativeVideoAd
import app.ad2.VpaidAd
import app.error.AdRequestException
import feedback.AdEventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter

class DefaultAdRendererFactory : AdRendererFactory {

    @Throws(AdRequestException::class)
    override fun createRenderer(ad: Ad2,
                       remoteLoggerManager: AdLoadReporter,
                       lorviTorManager: OmSdkAdapter,
                       adEventTracker: AdEventTracker?,
                       rendererConfiguration: SASAdRendererConfiguration,
                       contextInfo: AdRequestSettings): ViewTracker {
        // Order matters: an ad that converts to MRAID never reaches the VPAID or native attempts.
        return try {
            MraidRenderer(MraidAd.from(ad), remoteLoggerManager, lorviTorManager, adEventTracker, rendererConfiguration, contextInfo)
        } catch (e: Exception) {
            try {
                VpaidAdRenderer(VpaidAd.create(ad), remoteLoggerManager, lorviTorManager, adEventTracker, rendererConfiguration)
            } catch (e: Exception) {
                try {
                    // Unlike MRAID, the VPAID and native renderers receive no request settings.
                    NativeVideoAdRenderer(NativeVideoAd.create(ad), remoteLoggerManager, lorviTorManager, adEventTracker, rendererConfiguration)
                } catch (e: Exception) {
                    throw AdRequestException("The received ad is not valid! Check that your placement is valid and that your SDK is up-to-date.")
                }
            }
        }
    }
}
