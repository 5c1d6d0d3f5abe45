// Stand-in for the display SDK's missing VAST processor type: turns the ads of an ad call that carry VAST into ads with
// their video, trackers and clicks filled in.
package vast

import app.ad2.Ad2
import reporting.AdLoadReporter

interface VastProcessor {
    suspend fun processVastAds(ads: List<Ad2>, remoteLoggerManager: AdLoadReporter): List<Ad2>
}
