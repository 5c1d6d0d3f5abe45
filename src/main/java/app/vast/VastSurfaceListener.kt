/*
 * Wraps each newly available texture in a new Surface stored on the controller. Size changes and
 * frame updates are ignored.
 */
package app.vast

import ad.ActivityHolder
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

class VastSurfaceListener(@JvmField val controller: ActivityHolder) : TextureView.SurfaceTextureListener
{
	override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int)
	{
		controller.surface = Surface(surfaceTexture)
	}

	override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int)
	{
	}

	override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean
	{
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false
	}

	override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture)
	{
	}
}
