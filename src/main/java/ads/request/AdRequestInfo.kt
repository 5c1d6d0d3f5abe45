/*
 * Carries one ad request's inputs; location and bid are optional, and timestamp defaults to
 * construction time in epoch milliseconds as text.
 */
package ads.request

import android.location.Location
import com.callara.displaysdk.bidding.Currency
import extra.AdCallExtras
import model.AdPlacement

class AdRequestInfo constructor(
    val adPlacement: AdPlacement,
    val extras: AdCallExtras?,
    val location: Location? = null,
    val bid: Currency? = null,
    val timestamp: String = System.currentTimeMillis().toString()
)
