// Stand-in for the display SDK's missing listener of an ad's lifecycle events that its ad view acts on.
package lifecycle

import android.view.View

interface AdViewEvents {
    fun closeAdView(b: Boolean)
    fun onAdClicked()
    fun unloadAd(view: View?)
    fun expandAdView(b: Boolean)
}
