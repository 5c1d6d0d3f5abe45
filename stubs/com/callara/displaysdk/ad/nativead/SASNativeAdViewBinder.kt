// Stand-in for the display SDK's missing native ad view binder: the app's own view of a native ad's assets, which the
// SDK shows in place of its plain one.
package com.callara.displaysdk.ad.nativead

import android.content.Context
import android.view.View
import com.callara.displaysdk.model.SASNativeAdAssets

fun interface SASNativeAdViewBinder {
    fun createView(context: Context, nativeAdAssets: SASNativeAdAssets): View
}
