// Stand-ins for the display SDK's missing renderer of native ads: it turns a native ad of the ad call into its assets
// and a view of them (the app's, from its view binder, else a plain column of the texts), whose click goes to the ad's
// lifecycle controller; the container holds that view with the ad's info and assets.
package adview

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ad2.Ad2
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASNativeAd
import com.callara.displaysdk.model.SASNativeAdAssets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.EventTracker
import model.NativeAdViewBinderProvider

class AdRenderer(private val context: Context) {
    suspend fun render(ad: Ad2, viewBinderProvider: NativeAdViewBinderProvider, lifecycleController: EventTracker): AdContainer {
        val assets = SASNativeAd.fromAd(ad).toNativeAdAssets()
        return withContext(Dispatchers.Main) {
            val view = viewBinderProvider.getViewBinder(assets)?.createView(context, assets) ?: LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                listOfNotNull(assets.title, assets.body, assets.advertiser, assets.callToAction).forEach {
                    addView(TextView(context).apply { text = it; setTextColor(Color.DKGRAY) })
                }
            }
            view.setOnClickListener { lifecycleController.handleClick(ad.clickUrl) }
            AdContainer(view, SASAdInfo.fromAd(ad), assets)
        }
    }
}

class AdContainer(val nativeAdView: View, val adInfo: SASAdInfo, val nativeAdAssets: SASNativeAdAssets) {
    fun onDestroy() {
        (nativeAdView.parent as? ViewGroup)?.removeView(nativeAdView)
    }
}
