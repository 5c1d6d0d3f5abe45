// Stand-ins for the display SDK's missing close button of a video ad: it counts down the skip delay (milliseconds of
// playback; negative: not before the end), then offers to close; at the end of the video it always does, or closes the ad itself when told to.
package w0

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.SizeValue
import uk.co.zalnovik.heartsfree.R

interface VideoCloseController {
    interface Listener {
        fun onCloseRequested()
    }

    val view: View
    val isShown: Boolean
    fun show()
    fun hide()
    fun setVideoCloseControllerSize(size: SizeValue)
    fun onProgress(position: Long)
    fun setListener(listener: Listener)
}

class DefaultVideoCloseController(
    private val context: Context,
    private val contentDuration: Long,
    private val skipDelay: Long,
    private val closeAfterCompletion: Boolean,
) : VideoCloseController {
    private val button = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        setPadding(16, 8, 16, 8)
    }
    private var listener: VideoCloseController.Listener? = null
    private var canClose = false
    override val view: View = button
    override val isShown: Boolean get() = button.visibility == View.VISIBLE

    init {
        onProgress(0)
        button.setOnClickListener { if (canClose) listener?.onCloseRequested() }
    }

    override fun show() {
        button.visibility = View.VISIBLE
    }

    override fun hide() {
        button.visibility = View.GONE
    }

    override fun setVideoCloseControllerSize(size: SizeValue) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.dp / 2)
    }

    override fun onProgress(position: Long) {
        if (closeAfterCompletion && !canClose && position >= contentDuration) listener?.onCloseRequested()
        canClose = canClose || position >= contentDuration || (skipDelay >= 0 && position >= skipDelay)
        button.text = if (canClose) context.getString(R.string.sas_close)
            else context.getString(R.string.sas_skip_in, ((maxOf(skipDelay, 0) - position) / 1000 + 1).toInt())
    }

    override fun setListener(listener: VideoCloseController.Listener) {
        this.listener = listener
    }
}
