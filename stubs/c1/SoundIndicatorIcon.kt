// Stand-ins for the display SDK's missing sound indicator: an icon whose two frames take turns while the ad plays
// (dual_image layout).
package c1

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.DualImageBinding

interface SoundIndicatorIcon {
    val view: View
    fun show()
    fun hide()
    fun startAnimation()
    fun stopAnimation()
}

class DefaultSoundIndicatorIcon(context: Context) : SoundIndicatorIcon {
    private val binding = DualImageBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)
    override val view: View = binding.root
    private val step = object : Runnable {
        override fun run() {
            val first = binding.firstImage.visibility == View.VISIBLE
            binding.firstImage.visibility = if (first) View.GONE else View.VISIBLE
            binding.secondImage.visibility = if (first) View.VISIBLE else View.GONE
            view.postDelayed(this, 300)
        }
    }

    override fun show() {
        view.visibility = View.VISIBLE
    }

    override fun hide() {
        view.visibility = View.GONE
    }

    override fun startAnimation() {
        view.removeCallbacks(step)
        view.postDelayed(step, 300)
    }

    override fun stopAnimation() {
        view.removeCallbacks(step)
    }
}
