// Stand-in for the RTB SDK's "About this ad" badge (widgets.ContentInfoView), which is not in this build: a small "i"
// that expands to its text on a tap, and opens the icon's click URL (firing its click trackers) on the next.
package widgets

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ads.contentinfo.ContextIconData
import ad.delivery.TrackingFirer
import app.mraid.DensityUtil
import com.melnoto.sdk.rewarded.RewardedActivityBase

class ContentInfoView(private val activity: RewardedActivityBase) : LinearLayout(activity) {
    var iconId: Int = View.NO_ID
    var iconUrl: String? = null
    var iconClickUrl: String? = null
    var iconClickTrackers: List<String>? = null
    var contentInfoListener: RewardedActivityBase? = null
    var contextText: String? = null
        set(value) {
            field = value
            text.text = value
        }
    private val icon = TextView(activity).apply {
        this.text = "i"
        setTextColor(Color.WHITE)
        setPadding(12, 0, 12, 0)
    }
    private val text = TextView(activity).apply {
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }

    init {
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        addView(icon)
        addView(text)
    }

    fun setDpDimensions(data: ContextIconData) {
        icon.layoutParams = LayoutParams(DensityUtil.dpToPx(data.width.toFloat(), context).toInt(), DensityUtil.dpToPx(data.height.toFloat(), context).toInt())
    }

    /** The first tap shows the text; a tap on the shown text opens the link. */
    fun expand() {
        if (text.visibility == View.VISIBLE) open() else text.visibility = View.VISIBLE
    }

    fun open() {
        iconClickTrackers?.forEach { TrackingFirer.fireUrlWithUserAgent(activity, it, true) }
        val url = iconClickUrl ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ignored: ActivityNotFoundException) {
        }
    }
}
