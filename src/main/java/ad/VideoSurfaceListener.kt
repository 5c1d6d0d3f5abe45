/*
 * Connects a TextureView's surface lifecycle to the controller's media player. When the texture
 * becomes available, it wraps the texture in a Surface, gives that Surface to the player, and
 * starts playback if the controller is not yet prepared. When the texture is destroyed, it
 * releases the same Surface.
 */
package ad

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

class VideoSurfaceListener(private val controller: FullscreenController) :
    TextureView.SurfaceTextureListener {

    private var videoSurface: Surface? = null

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val videoSurface = Surface(surface)
        this.videoSurface = videoSurface
        // The !! throws if the controller's mediaPlayer is still null when the texture appears.
        controller.mediaPlayer!!.setSurface(videoSurface)
        if (!controller.prepared) controller.startPlayback()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Releases the Surface and returns true so the TextureView releases the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        videoSurface?.release()
        videoSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
