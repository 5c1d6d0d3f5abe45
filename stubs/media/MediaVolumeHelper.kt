// Stand-in for the web-ad SDK's media volume helper (com.zendelia.visx): silences the music stream while an ad's video
// is muted or cancelled, and restores the volume it had.
package media

import android.content.Context
import android.media.AudioManager

class MediaVolumeHelper(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var savedVolume = -1

    fun silence() {
        if (savedVolume < 0) savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
    }

    fun restore() {
        if (savedVolume >= 0) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        savedVolume = -1
    }

    fun release() = restore()
}
