// Stand-in for the web-ad SDK's volume helpers (com.zendelia.visx): the music stream's volume as the MRAID percentage,
// and the observer of system volume changes.
package media

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import app.ad.manager.VisxAdController
import app.ad.manager.VolumeCallback

object VolumeHelperUtils {
    var volumeHandler: Handler? = null

    fun describeVolume(context: Context, manager: VisxAdController): Double {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        return if (max > 0) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0 / max else 0.0
    }

    class VolumeObserver(handler: Handler?, private val callback: VolumeCallback) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            callback.onVolumeChanged()
        }
    }
}
