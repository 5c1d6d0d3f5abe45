// Stand-in for the mediation layer's request parameters that the debug screen shows: the app's id (its package), the
// device model, and the test app (bundle or id) the app may set for test ads.
package com.taltator.addapptr.internal.http

import android.os.Build
import com.taltator.addapptr.AATKit

object AdRequestParams {
    private var testBundle: String? = null
    private var testId = 0

    fun setTestApp(bundle: String?, id: Int) {
        testBundle = bundle
        testId = id
    }

    fun getAppID(): String = AATKit.context.packageName

    fun getModel(): String = Build.MODEL

    fun getTestAppBundle() = testBundle

    fun getTestAppId() = testId
}
