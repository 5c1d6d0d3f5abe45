/*
 * Shows the time left as minutes and seconds in a text view, making its container visible on the
 * first update that finds it GONE.
 */
package countdown

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.melnoto.sdk.R

internal class TimerCountDownView(context: Context?) : CountDownView(context) {
    private val timerText: TextView?
    private val timerContainer: RelativeLayout?
    override fun updateProgress(currentProgress: Long, totalProgress: Long) {
        if (timerContainer!!.visibility == View.GONE) {
            timerContainer!!.visibility = View.VISIBLE
        }
        // Shown as mm:ss. For example, 65000 of 190000 ms elapsed leaves 125000 ms, which gives
        // 125 s and "02:05". Minutes above 99 print with more digits.
        val seconds = (totalProgress - currentProgress + 999) / 1000
        // Integer division and remainder split the rounded-up seconds into whole minutes and
        // leftover seconds.
        val minutes = seconds / 60
        val leftSeconds = seconds % 60
        // Only single digits are padded: 7 becomes "07", while 42 stays as the number 42.
        val strFormatMin = if (minutes < 10) "0$minutes" else minutes
        val strFormatSec = if (leftSeconds < 10) "0$leftSeconds" else leftSeconds
        val text = "$strFormatMin:$strFormatSec"
        timerText!!.text = text
    }

    init {
        val view = inflate(context, R.layout.rtbsdk_timer_count_down, this)
        timerText = view.findViewById(R.id.view_progress_text)
        timerContainer = view.findViewById(R.id.timer_container)
    }
}
