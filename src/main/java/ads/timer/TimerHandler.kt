/*
 * Drives a CountdownTimer through the handler's message queue, locking on the timer for each MSG.
 * Each message either finishes the countdown, waits out a final partial interval, or ticks and
 * schedules the next tick. Cancelling stops the loop at the next message; pausing stops it after
 * the current tick.
 */
package ads.timer

import android.os.Handler
import android.os.Message
import android.os.SystemClock

internal class TimerHandler(val timer: CountdownTimer) : Handler() {
    override fun handleMessage(msg: Message) {
        synchronized(timer) {
            if (timer.isCancelled) return
            val millisLeft = timer.finishTime - SystemClock.elapsedRealtime()
            if (millisLeft <= 0) {
                timer.callback?.onFinished()
            } else if (millisLeft < timer.interval) {
                sendMessageDelayed(obtainMessage(MSG), millisLeft)
            } else {
                val lastTickStart = SystemClock.elapsedRealtime()
                timer.callback!!.onTick(millisLeft)
                // Example: with an interval of 1000 and a tick that took 2300 ms, delay is -1300,
                // raised to 700, keeping ticks on interval boundaries.
                var delay = lastTickStart + timer.interval - SystemClock.elapsedRealtime()
                // skip intervals already used up by the tick callback
                while (delay < 0) delay += timer.interval

                if (!timer.isPaused) {
                    sendMessageDelayed(obtainMessage(MSG), delay)
                }
            }
        }
    }

    companion object {
        private const val MSG = 1
    }
}
