/*
 * Shows a two-line skip prompt with the whole seconds left, revealing its container on the first
 * update that finds it GONE.
 */
package countdown

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.melnoto.sdk.R

internal class ProgressCountDownView(context: Context?) : CountDownView(context) {
    private val skipText: TextView?
    private val progressContainer: RelativeLayout?
    override fun updateProgress(currentProgress: Long, totalProgress: Long) {
        if (progressContainer!!.visibility == View.GONE) {
            progressContainer!!.visibility = View.VISIBLE
        }
        val seconds = (totalProgress - currentProgress + 999) / 1000
        val timerText = seconds.toString()

        // trimIndent drops the blank first and last lines and the shared indent. So 15000 total
        // and 10200 elapsed give 5799 / 1000 = 5, shown as "You can skip" above "ad in 5s".
        val translation = """
            You can skip
            ad in ${timerText}s
            """.trimIndent()


        skipText!!.text = translation
    }

    init {
        val view = inflate(context, R.layout.rtbsdk_progress_count_down, this)
        skipText = view.findViewById(R.id.view_progress_text)
        progressContainer = view.findViewById(R.id.progress_container)
    }
}
