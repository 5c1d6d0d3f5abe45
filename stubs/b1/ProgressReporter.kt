// Stand-ins for the display SDK's missing video progress bar: time played, a bar, and the duration (seek_bar layout).
package b1

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.SeekBarBinding

interface ProgressReporter {
    val view: View
    fun setProgress(position: Long)
    fun setDuration(duration: Long)
    fun showProgressBar()
    fun hideProgressBar()
}

class DefaultProgressReporter(context: Context) : ProgressReporter {
    private val binding = SeekBarBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)
    override val view: View = binding.root

    init {
        binding.seekBar.isEnabled = false
        view.visibility = View.GONE
    }

    private fun time(ms: Long) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

    override fun setProgress(position: Long) {
        binding.seekBar.progress = position.toInt()
        binding.firstText.text = time(position)
    }

    override fun setDuration(duration: Long) {
        binding.seekBar.max = duration.toInt()
        binding.secondText.text = time(duration)
    }

    override fun showProgressBar() {
        view.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        view.visibility = View.GONE
    }
}
