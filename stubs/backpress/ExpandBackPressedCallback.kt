// Stand-in for the web-ad SDK's back handling of the expanded ad (com.zendelia.visx): back closes the expanded ad.
package backpress

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity

class ExpandBackPressedCallback(private val activity: VisxExpandAdModalActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.closeModal()
    }
}
