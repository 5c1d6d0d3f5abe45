// Stand-ins for the SuperAwesome SDK (tv.superawesome), which is not in this build: initialising keeps the debug
// flag; interstitial and video ads keep the settings the app gives, and a load answers as SuperAwesome does when it
// has no ad for the placement, with the adEmpty event, on the main thread.
package tv.superawesome.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper

object AwesomeAds {
    var isDebug = false
        private set

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        isDebug = debug
    }
}

enum class SAEvent { adLoaded, adEmpty, adFailedToLoad, adAlreadyLoaded, adShown, adFailedToShow, adClicked, adEnded, adClosed }

fun interface SAInterface {
    fun onEvent(placementId: Int, event: SAEvent?)
}

/** What the interstitial and video ads share: their settings, their listener, and loads that find no ad. */
abstract class SAFullscreenAds {
    val settings = mutableMapOf<String, Any>()
    private var listener: SAInterface? = null
    private val loaded = mutableSetOf<Int>()

    fun setConfigurationProduction() { settings["configuration"] = "production" }
    fun setParentalGate(enabled: Boolean) { settings["parentalGate"] = enabled }
    fun setBumperPage(enabled: Boolean) { settings["bumperPage"] = enabled }
    fun setOrientationPortrait() { settings["orientation"] = "portrait" }
    fun setOrientationLandscape() { settings["orientation"] = "landscape" }
    fun setOrientationAny() { settings["orientation"] = "any" }
    fun enableCloseButton() { settings["closeButton"] = "enabled" }
    fun enableCloseButtonNoDelay() { settings["closeButton"] = "no delay" }
    fun setListener(listener: SAInterface?) { this.listener = listener }

    fun load(placementId: Int, context: Context, userId: String?, keywords: Map<String, List<String>>?) {
        Handler(Looper.getMainLooper()).post { listener?.onEvent(placementId, SAEvent.adEmpty) }
    }

    fun hasAdAvailable(placementId: Int) = loaded.contains(placementId)

    fun play(placementId: Int, context: Context) {
        listener?.onEvent(placementId, if (loaded.remove(placementId)) SAEvent.adShown else SAEvent.adFailedToShow)
    }

    fun removeAd(placementId: Int) {
        loaded.remove(placementId)
    }
}

object SAInterstitialAd : SAFullscreenAds()

object SAVideoAd : SAFullscreenAds() {
    fun disableCloseButton() { settings["closeButton"] = "disabled" }
    fun setCloseAtEnd(enabled: Boolean) { settings["closeAtEnd"] = enabled }
    fun setSmallClick(enabled: Boolean) { settings["smallClick"] = enabled }
    fun setCloseButtonWarning(enabled: Boolean) { settings["closeButtonWarning"] = enabled }
}
