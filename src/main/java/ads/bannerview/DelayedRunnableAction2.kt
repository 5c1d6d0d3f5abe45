/*
 * When the AdContainer's timer finishes, runs the action, then stops and clears that timer and
 * resets timerActive; ticks do nothing.
 */
package ads.bannerview

import ads.timer.AnimationCallback

class DelayedRunnableAction2(
    private val action: Runnable?,
    private val owner: AdContainer
) : AnimationCallback {

    override fun onFinished() {
        action?.run()
        owner.timer?.apply {
            stop()
            owner.timer = null
        }
        owner.timerActive = false
    }

    override fun onTick(millisRemaining: Long) {
        // do nothing
    }
}
