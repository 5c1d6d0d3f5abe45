// Stand-in for the RTB SDK's countdown of the video player (ad.delivery.CountdownTask), which is not in this build: on
// the main looper it ticks every period until the deadline, then finishes; paused, it waits for the next message 1.
// CloseRevealTask (the countdown to the close button) and ProgressEventTask extend it.
package ad.delivery

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

abstract class CountdownTask(private val period: Long) {
    var deadline = 0L
    var remaining = 0L
    var paused = false
    private var cancelled = false
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (cancelled || paused) return
            val left = deadline - SystemClock.elapsedRealtime()
            if (left <= 0) {
                cancelled = true
                onFinish()
            } else {
                onTick(left)
                sendMessageDelayed(obtainMessage(1), minOf(left, period))
            }
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start(millis: Long): CountdownTask {
        deadline = SystemClock.elapsedRealtime() + millis
        remaining = millis
        handler.sendMessage(handler.obtainMessage(1))
        return this
    }

    fun cancel() {
        cancelled = true
        handler.removeMessages(1)
    }

    fun stop() = cancel()
}
