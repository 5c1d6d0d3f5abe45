// Stand-ins for the display SDK's missing video layers of a native video ad: the background (a blurred copy of the
// frames) and the container the player draws into, both from the ad's NativeVideoAdView.
package nativevideo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import app.ad2.NativeVideoAd

interface VideoAdSurface {
    val view: View
    val container: ViewGroup
    fun refreshIfStale(maxDuration: Long)
}

interface VideoLayersController {
    val backgroundLayer: View
    val videoContainer: ViewGroup
}

class DefaultVideoLayersController(context: Context, exoPlayer: ExoPlayer, nativeVideoAd: NativeVideoAd) : VideoLayersController {
    private val surface: VideoAdSurface = NativeVideoAdView(context, exoPlayer, nativeVideoAd)
    override val backgroundLayer: View = surface.view
    override val videoContainer: ViewGroup = surface.container
}
