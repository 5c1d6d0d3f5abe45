/*
 * Renders a native video ad. ExoPlayer draws into a TextureView held in a container that sizes
 * itself to the video's aspect ratio. The exposed view is an ImageView, which shows each frame
 * downsampled and blurred with RenderScript when a blur radius is set. The texture listener keeps
 * one SurfaceTexture and reattaches it when the TextureView's surface returns, unless
 * refreshIfStale has flagged it stale. In that case the incoming texture replaces it as the
 * player's output. Frame timestamps from onSurfaceTextureUpdated drive that staleness check.
 */
package nativevideo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.exoplayer.ExoPlayer
import app.ad2.NativeVideoAd

class NativeVideoAdView(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val nativeVideoAd: NativeVideoAd,
) : VideoAdSurface {

    private val textureView = TextureView(context)

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override val view: View = imageView

    override val container = object : FrameLayout(context) {
        // Fits the video's aspect ratio into the space offered by the parent.
        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            // Example: the parent offers 1080x1080 and the video is 1920x1080, so widthRatio is
            // 0.5625, heightRatio is 1.0 and aspectRatio is about 1.78. The else branch then sets
            // the height to 607, giving 1080x607. Zero or negative video dimensions pass the
            // parent's specs through unchanged.
            val (measuredWidthSpec, measuredHeightSpec) = if (nativeVideoAd.videoWidth > 0 && nativeVideoAd.videoHeight > 0) {
                var mWidth = MeasureSpec.getSize(widthMeasureSpec)
                var mHeight = MeasureSpec.getSize(heightMeasureSpec)

                val widthRatio = mWidth.toFloat() / nativeVideoAd.videoWidth
                val heightRatio = mHeight.toFloat() / nativeVideoAd.videoHeight
                val aspectRatio = nativeVideoAd.videoWidth.toFloat() / nativeVideoAd.videoHeight

                if (widthRatio > heightRatio) {
                    mWidth = (mHeight * aspectRatio).toInt()
                } else {
                    mHeight = (mWidth / aspectRatio).toInt()
                }

                MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) to
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY)
            } else {
                widthMeasureSpec to heightMeasureSpec
            }

            super.onMeasure(measuredWidthSpec, measuredHeightSpec)
        }
    }.apply {
        addView(
            textureView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private var surfaceTexture: SurfaceTexture? = null
    private var videoSurface: Surface? = null

    /**
     * Starts at 0, so a staleness check before the first frame always finds the texture stale.
     */
    private var lastFrameTime: Long = 0L
    private var stale = false

    /**
     * A blur radius of 4 or less downsamples by 2 and a larger radius by 4. With no radius the
     * factor is 2.
     */
    private val downsampleFactor = when {
        nativeVideoAd.blurRadius != null -> if (nativeVideoAd.blurRadius!! <= 4) 2 else 4
        else -> 2
    }

    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int,
            ) {
                val texture = surfaceTexture

                // Reattaching the kept texture preserves the player's output across detach and
                // reattach. This works because onSurfaceTextureDestroyed returns false, so the
                // TextureView does not release the texture itself.
                if (texture != null && !stale) {
                    if (textureView.surfaceTexture != texture) {
                        textureView.setSurfaceTexture(texture)
                    }
                } else {
                    // The new Surface is set on the player before the old one is released. The old
                    // texture is released only when it differs from the incoming one, so the live
                    // texture is never freed.
                    val previousSurface = videoSurface
                    videoSurface = Surface(surface)
                    exoPlayer.setVideoSurface(videoSurface)
                    previousSurface?.release()
                    if (texture != null && texture != surface) {
                        texture.release()
                    }
                    surfaceTexture = surface
                }
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int,
            ) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                lastFrameTime = System.currentTimeMillis()

                if (nativeVideoAd.blurRadius != null) {
                    blurFrame()
                }
            }
        }
    }

    /**
     * Lazy, so the bitmaps and RenderScript objects are created only on the first blurred frame.
     * This bitmap both receives the grabbed frame and is what the ImageView displays.
     */
    private val previewBitmap by lazy {
        Bitmap.createBitmap(
            nativeVideoAd.videoWidth / downsampleFactor,
            nativeVideoAd.videoHeight / downsampleFactor,
            Bitmap.Config.ARGB_8888
        ).also { bitmap ->
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Backs outputAllocation, giving the blur a separate destination from its input.
     */
    private val sourceBitmap by lazy {
        Bitmap.createBitmap(
            nativeVideoAd.videoWidth / downsampleFactor,
            nativeVideoAd.videoHeight / downsampleFactor,
            Bitmap.Config.ARGB_8888
        )
    }

    private val renderScript by lazy {
        RenderScript.create(context)
    }

    private val inputAllocation by lazy {
        Allocation.createFromBitmap(renderScript, previewBitmap)
    }

    private val outputAllocation by lazy {
        Allocation.createFromBitmap(renderScript, sourceBitmap)
    }

    private val blurScript by lazy {
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
            setRadius(nativeVideoAd.blurRadius?.toFloat() ?: 1f)
            setInput(inputAllocation)
        }
    }

    /**
     * Copies the current frame, scaled, into previewBitmap and syncs it to the input allocation.
     * It then blurs into outputAllocation and copies the result back into previewBitmap, and the
     * ImageView is invalidated to redraw it.
     */
    private fun blurFrame() {
        textureView.getBitmap(previewBitmap)
        inputAllocation.syncAll(Allocation.USAGE_SCRIPT)
        blurScript.forEach(outputAllocation)
        outputAllocation.copyTo(previewBitmap)
        imageView.invalidate()
    }

    override fun refreshIfStale(maxDuration: Long) {
        // No frame for more than three intervals: mark stale and toggle the texture view's visibility.
        if (System.currentTimeMillis() - lastFrameTime > 3 * maxDuration) {
            // Example: with maxDuration 1000, no frame for over 3000 ms sets stale. The next
            // onSurfaceTextureAvailable then installs the fresh texture instead of reattaching the
            // old one.
            stale = true
            textureView.visibility = View.GONE
            textureView.visibility = View.VISIBLE
        } else {
            // Clearing the flag whenever frames are recent lets a later surface return reuse the
            // kept texture again.
            stale = false
        }
    }

    private companion object
}
