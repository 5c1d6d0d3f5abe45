package ad

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

class VideoSurfaceListener(private val controller: FullscreenController) :
    TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val videoSurface = Surface(surface)
        // The `!!` throws if the controller has no media player by the time the surface appears.
        controller.mediaPlayer!!.setSurface(videoSurface)
        if (!controller.prepared) controller.startPlayback()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false leaves the SurfaceTexture unreleased by the TextureView.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
