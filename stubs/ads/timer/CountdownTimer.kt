// Stand-in for the RTB SDK's pausable countdown (ads.timer), which is not in this build: TimerHandler runs it on the
// looper of the thread that made it, ticking every interval until the finish time, when the callback finishes.
package ads.timer

import android.os.SystemClock

/** What a countdown tells: the time left at each tick, then its end. */
interface AnimationCallback {
    fun onTick(millisRemaining: Long)
    fun onFinished()
}

class CountdownTimer(private val millisInFuture: Long, val interval: Long, var callback: AnimationCallback?) {
    var finishTime: Long = 0
    var isCancelled = false
    var isPaused = false
    private var remaining = millisInFuture
    private val handler = TimerHandler(this)

    @Synchronized
    fun start(): CountdownTimer {
        isCancelled = false
        isPaused = false
        remaining = millisInFuture
        finishTime = SystemClock.elapsedRealtime() + millisInFuture
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    /** Stops the ticks and keeps the time left. */
    @Synchronized
    fun pause() {
        if (isCancelled || isPaused) return
        remaining = finishTime - SystemClock.elapsedRealtime()
        isPaused = true
        handler.removeMessages(MSG)
    }

    /** Goes on with the time left at the pause. */
    @Synchronized
    fun resume() {
        if (isCancelled || !isPaused) return
        isPaused = false
        finishTime = SystemClock.elapsedRealtime() + remaining
        handler.sendMessage(handler.obtainMessage(MSG))
    }

    @Synchronized
    fun stop() {
        isCancelled = true
        handler.removeMessages(MSG)
    }

    private companion object {
        const val MSG = 1
    }
}
