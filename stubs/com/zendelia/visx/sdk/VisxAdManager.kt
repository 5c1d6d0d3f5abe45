// Stand-in for the web-ad SDK's public ad manager type (com.zendelia.visx): what an app holds of an ad.
package com.zendelia.visx.sdk

import android.view.View

abstract class VisxAdManager {
    /** The ad's view, to place in the app's layout. */
    abstract fun b(): View

    /** Pauses the ad's video. */
    abstract fun c()

    abstract fun d()

    /** Shows the loaded interstitial. */
    abstract fun e()

    /** Destroys the ad. */
    abstract fun f()
}
