/*
 * Counts down from millisInFuture on a java.util.Timer thread, so onTick and onFinish run off the
 * caller's thread. Each tick subtracts countDownInterval and reports the remainder, or ends once
 * it drops to zero or below. pause only sets PAUSED, so ticks keep firing but skip the update;
 * start resumes. Finishing or cancel cancels the Timer, which cannot be rescheduled, so an
 * instance counts down once.
 */
package timer

import java.util.Timer
import java.util.TimerTask

class CountDownTimer2(private val millisInFuture: Long,
                      private val countDownInterval: Long = 250,
                      private val onTick : (millisUntilFinished: Long) -> Unit,
                      private val onFinish : () -> Unit) {

    enum class State{
        NOT_STARTED,
        RUNNING,
        PAUSED,
        ENDED,
        CANCELED
    }

    private var remaining : Long = 0
    private var state : State = State.NOT_STARTED
    private val timer = Timer()

    fun pause() {
        if(state == State.RUNNING){
            state = State.PAUSED
        }
    }

    fun cancel() {
        state = State.CANCELED
        timer.cancel()
    }

    fun getState(): State {
        return state
    }

    fun start() {
        // A resumed timer becomes RUNNING here and then returns at the next check, because the
        // schedule from the first start is still live.
        if(state == State.PAUSED){
            state = State.RUNNING
        }
        if(state != State.NOT_STARTED){
            return
        }
        state = State.RUNNING
        remaining = millisInFuture
        timer.schedule(object: TimerTask() {
            override fun run() {
                if(state != State.PAUSED){
                    // With 1000 ms and a 250 ms interval, ticks report 750, 500 and 250, and the
                    // fourth tick reaches 0 and finishes.
                    remaining -= countDownInterval
                    if (remaining <= 0) {
                        state = State.ENDED
                        onFinish()
                        timer.cancel()
                    } else {
                        onTick(remaining)
                    }
                }
            }
        }, countDownInterval, countDownInterval)
    }

}
