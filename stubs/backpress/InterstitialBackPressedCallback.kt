// Stand-in for the web-ad SDK's back handling of the interstitial (com.zendelia.visx): back closes the interstitial.
package backpress

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity

class InterstitialBackPressedCallback(private val activity: VisxInterstitialActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.closeInterstitial()
    }
}
