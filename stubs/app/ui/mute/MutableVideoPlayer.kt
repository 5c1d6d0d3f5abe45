// Stand-in for the display SDK's missing interface of a mute button (MuteView implements it).
package app.ui.mute

import android.view.View
import app.SizeValue

interface MutableVideoPlayer {
    var muteControllerListener: ((Boolean) -> Unit)?
    val view: View
    val isMuted: Boolean
    fun show()
    fun hide()
    fun setMuteButtonSize(size: SizeValue)
    fun setMuted(value: Boolean)
}
