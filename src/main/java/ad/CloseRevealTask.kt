package ad

import ad.delivery.CountdownTask
import android.view.View

class CloseRevealTask(private val owner: FullscreenController, period: Long) :
    CountdownTask(period) {

    override fun onTick(millisUntilFinished: Long) {
        val view = owner.adView!!
        val duration = millisUntilFinished.toInt()
        // Shows elapsed against defaultPosition, e.g. 5000 total with 2000 left shows 3000 of
        // 5000.
        owner.defaultPosition.toLong().let { total ->
            view.countDownView?.updateProgress(total - duration.toLong(), total)
        }
    }

    override fun onFinish() {
        val view = owner.adView ?: return
        val canSkip = owner.skippable
        // Nothing is revealed unless the countdown view exists.
        view.countDownView?.let { countDown ->
            countDown.visibility = View.GONE
            // Throws if skippable is null; otherwise a non-skippable ad gets the close control and
            // a skippable one the skip button.
            if (!canSkip!!) {
                view.rewardedActivity?.container?.let { container ->
                    container.setCloseVisible(true)
                    container.setOnCloseListener(view.rewardedActivity?.bridge)
                    view.rewardedActivity?.closeEnabled = true
                }
            } else {
                view.skipButton?.let { skip ->
                    skip.visibility = View.VISIBLE
                    skip.isClickable = true
                }
            }
        }
    }
}
