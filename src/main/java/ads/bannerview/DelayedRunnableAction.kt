/*
 * When an AdContainer countdown finishes, runs the deferred action, then stops and detaches that
 * countdown timer and clears countdownActive; ticks are ignored.
 */
package ads.bannerview

import ads.timer.AnimationCallback

class DelayedRunnableAction(
    private val action: Runnable?,
    private val owner: AdContainer
) : AnimationCallback {

    override fun onFinished() {
        action?.run()
        owner.countdownTimer?.apply {
            stop()
            owner.countdownTimer = null
        }
        owner.countdownActive = false
    }

    override fun onTick(millisRemaining: Long) {
        // do nothing
    }
}
