// Stand-in for the web-ad SDK's obstruction registration (com.zendelia.visx): once the view is laid out, it is added
// to the OM session as a friendly obstruction.
package app.obstruction

import android.view.View
import android.view.ViewTreeObserver
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.yoc.adsession.OmSession

class AnchorObstructionListener(
    private val view: View,
    private val session: OmSession?,
    private val purpose: FriendlyObstructionPurpose,
    private val detailReason: String
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        session?.d(view, purpose, detailReason)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
