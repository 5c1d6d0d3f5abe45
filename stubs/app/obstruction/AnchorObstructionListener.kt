// Stand-in for the web-ad SDK's obstruction registration (com.zendelia.visx): once the view is laid out, it is added
// to the OM session as a friendly obstruction.
package app.obstruction

import android.view.View
import android.view.ViewTreeObserver
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.yoc.adsession.a_2

class AnchorObstructionListener(
    private val view: View,
    private val session: a_2?,
    private val purpose: FriendlyObstructionPurpose,
    private val detailReason: String
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        session?.d(view, purpose, detailReason)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
