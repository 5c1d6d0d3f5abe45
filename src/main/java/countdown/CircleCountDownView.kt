/*
 * Shows the time left as a circular ProgressBar plus a text view holding the whole seconds
 * remaining. The constructor inflates the layout and turns the bar once; each updateProgress call
 * then sets the bar from the elapsed and total values and rewrites the text.
 */
package countdown

import android.content.Context
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import android.widget.TextView

import com.melnoto.sdk.R

internal class CircleCountDownView(context: Context?) : CountDownView(context) {
    /**
     * Both views come from the inflated layout; updateProgress dereferences them with !!, so it
     * throws if either id is missing.
     */
    private val progressBar: ProgressBar?
    private val progressText: TextView?
    private var backgroundSet = false

    override fun updateProgress(currentProgress: Long, totalProgress: Long) {
        // The background drawable is set on the first update only.
        if (!backgroundSet) {
            backgroundSet = true
            progressBar!!.background = this.resources.getDrawable(R.drawable.rtbsdk_circle_progress_background)
        }
        progressBar!!.max = totalProgress.toInt()
        // A secondary progress equal to max fills the whole secondary track, while progress tracks
        // elapsed time.
        progressBar!!.secondaryProgress = totalProgress.toInt()
        progressBar!!.progress = currentProgress.toInt()
        // Counts up to the next whole second: 4500 ms left shows 5, 3000 ms shows 3, and 0 ms
        // shows 0.
        val seconds = (totalProgress - currentProgress + 999) / 1000
        val text = seconds.toString()
        progressText!!.text = text
    }

    init {
        val view = inflate(context, R.layout.rtbsdk_player_count_down, this)
        progressBar = view.findViewById(R.id.view_progress_bar)
        progressText = view.findViewById(R.id.view_progress_text)
        // The bar turns -90 degrees about its own centre; with no duration set and fillAfter true,
        // it stays at that angle.
        val runAnimation = RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        runAnimation.fillAfter = true
        if (progressBar != null) {
            progressBar.startAnimation(runAnimation)
        }
    }
}
