/*
 * A bottom-right mute toggle that swaps two images to show its state. A click only reports the
 * requested state to muteControllerListener, and the shown state changes only through setMuted.
 * View updates go through a main-thread scope, which runs them at once on the main thread and
 * posts them from other threads.
 */
package app.ui.mute

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.SizeValue
import app.ui.binding.ConstraintImageBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MuteView(context: Context) : RelativeLayout(context), MutableVideoPlayer {

    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    private val binding = ConstraintImageBinding.inflate(
        LayoutInflater.from(context), this@MuteView, true
    )

    override var muteControllerListener: ((Boolean) -> Unit)? = null

    override val view: View = this

    private var muted: Boolean = true

    override val isMuted: Boolean
        get() = muted

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(ALIGN_PARENT_BOTTOM)
        }

        binding.contentLayout.setOnClickListener {
            // Sends the opposite of the current state without changing it, so nothing flips unless
            // the listener calls setMuted.
            muteControllerListener?.invoke(isMuted.not())
        }
    }

    override fun show() {
        scope.launch {
            visibility = VISIBLE
        }
    }

    override fun hide() {
        scope.launch {
            visibility = GONE
        }
    }

    override fun setMuteButtonSize(size: SizeValue): Unit {
        // Converts dp to pixels with the display density and truncates the result, so 40 dp at
        // density 2.0 gives 80 px, which is used for both width and height.
        val result = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size.dp,
            context.resources.displayMetrics,
        ).toInt()

        scope.launch {
            binding.contentLayout.layoutParams = binding.contentLayout.layoutParams.apply {
                width = result
                height = result
            }
        }
    }

    override fun setMuted(value: Boolean): Unit {
        if (isMuted != value) {
            // Blocks the caller until the image swap has run, then records the new state. The
            // first image shows when muted and the second when not.
            runBlocking {
                scope.launch {
                    binding.firstImage.visibility = if (value) VISIBLE else GONE
                    binding.secondImage.visibility = if (!value) VISIBLE else GONE
                }.join()

                muted = value
            }
        }
    }
}
