// Stand-in for the mediation layer's timer: runs its task on the main thread after the interval (at once too when
// asked, and again every interval when repeating) until destroyed.
package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper

class Timer(private val interval: Long, private val task: () -> Unit, private val repeating: Boolean, private val fireAtStart: Boolean) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick: Runnable = Runnable {
        if (repeating) handler.postDelayed(tick, interval)
        task()
    }

    fun start() {
        if (fireAtStart) task()
        handler.postDelayed(tick, interval)
    }

    fun stop() = handler.removeCallbacks(tick)

    fun destroy() = stop()
}
