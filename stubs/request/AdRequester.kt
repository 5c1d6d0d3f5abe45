// Stand-in for the display SDK's missing ad requester: one ad call for a placement (with the user's location, when the
// SDK may use it) through the request manager, within the SDK's timeout; a bidding requester names its currency, so
// the answer's ads carry a price in it.
package request

import ads.request.AdRequestApi
import android.location.Location
import ads.request.AdRequestInfo
import com.callara.displaysdk.bidding.Currency
import config.RemoteConfig
import kotlinx.coroutines.withTimeout
import model.AdPlacement
import reporting.AdLoadReporter

class AdRequester(private val adRequestApi: AdRequestApi, private val timeoutMs: Long, private val currency: Currency? = null) {
    suspend fun requestAd(adPlacement: AdPlacement, location: Location?, config: RemoteConfig, reporter: AdLoadReporter): String =
        withTimeout(timeoutMs) { adRequestApi.requestAd(AdRequestInfo(adPlacement, null, location, currency), config, reporter) }
}
