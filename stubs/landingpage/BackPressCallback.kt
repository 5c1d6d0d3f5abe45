// Stand-in for the web-ad SDK's back handling of the landing page (com.zendelia.visx): back closes the page.
package landingpage

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal

class BackPressCallback(private val activity: VisxLandingPageModal) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
