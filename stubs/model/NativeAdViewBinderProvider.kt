// Stand-in for the display SDK's missing hook through which a native ad view asks its app for a view binder.
package model

import com.callara.displaysdk.ad.nativead.SASNativeAdViewBinder
import com.callara.displaysdk.model.SASNativeAdAssets

fun interface NativeAdViewBinderProvider {
    fun getViewBinder(nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder?
}
