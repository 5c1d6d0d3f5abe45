// Stand-ins for the display SDK's missing bidding types: the ad format a bid is asked for, and a bid's price.
package biddingtypes

import app.ad2.AdFormat2
import com.callara.displaysdk.bidding.Currency

enum class FormatType(val adFormat: AdFormat2) {
    BANNER(AdFormat2.BANNER),
    INTERSTITIAL(AdFormat2.INTERSTITIAL),
    NATIVE(AdFormat2.NATIVE),
    REWARDED_VIDEO(AdFormat2.REWARDED_VIDEO),
}

data class Price(val cpm: Double, val currency: Currency)
