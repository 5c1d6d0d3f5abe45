package com.melnoto.sdk

import com.melnoto.sdk.protocols.RTBDSP
import java.util.Timer
import core.ConsentVersion
import logging.LogTag
import logging.Log2 as Logger
import core.TaskGroup
import core.ViewTracker

/**
 * Gathers signals from several DSPs and calls completion when every DSP has answered or the
 * five-second timer fires.
 */
class RTBDSPSignalCollector : RTBDSPDelegate {
    private var pendingCollection: TaskGroup? = null

    private var signals = hashMapOf<String, String>()
    private var errors = arrayListOf<String>()

    private var timedOut = false

    private val logTag = LogTag { LOG_TAG }

    fun collectSignal(dspList: List<RTBDSP>?, completion: (Map<String, String>, List<String>) -> Unit) {
        // Reset on each call so answers in this round are not treated as late, and the last
        // round's signals and errors, which its completion was handed, are not given again.
        timedOut = false
        signals = hashMapOf()
        errors = arrayListOf()
        if (dspList.isNullOrEmpty()) {
            // A null or empty list completes immediately with no signals and no errors, and no
            // timer is started.
            completion(emptyMap(), emptyList())
        } else {
            pendingCollection = TaskGroup {
                when (it) {
                    ViewTracker.SUCCESS -> {
                        completion(signals, errors)
                    }
                    ViewTracker.FAILED -> {
                        errors.add("Remaining tasks timed out.")
                        timedOut = true
                        completion(signals, errors)
                    }
                }
            }

            dspList.forEach { dsp ->
                dsp.signalsDelegate = this
                pendingCollection?.apply {
                    synchronized(this) {
                        // The first DSP counts the whole list and starts the timeout, so a DSP
                        // that answers within loadSignals can't end the round before the later
                        // ones are asked.
                        if (timer == null) {
                            pendingTasks = dspList.size
                            timer = Timer().also {
                                // The timeout is 5 seconds (1000 * 5L ms).
                                it.schedule(ConsentVersion(this), 1000 * 5L)
                            }
                        }
                    }
                }
                // The count is set before loadSignals, so an answer always finds its task
                // already counted.
                dsp.loadSignals()
            }
        }
    }

    override fun didCollectSignals(dsp: RTBDSP, signals: Map<String, String>) {
        if (timedOut) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "did collect signals from $dsp but after timeout, will be ignored"))
            }
            return
        } else {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "did collect signals from $dsp"))
            }
        }
        // When two DSPs send the same key, the later value replaces the earlier one.
        this.signals.putAll(signals)
        pendingCollection?.apply {
            synchronized(this) {
                // The decrement, the zero check and the timer cancel share the group's lock, so
                // the timer is stopped before success is reported. The timeout sets the count to
                // 0, so an answer that gets the lock after it goes below 0 and ends nothing.
                val count = --pendingTasks
                if (count == 0) {
                    timer?.cancel()
                    timer = null
                    onComplete(ViewTracker.SUCCESS)
                }
            }
        }
    }

    override fun didFailToCollectSignals(dsp: RTBDSP, error: String) {
        if (Logger.isLoggable(3)) {
            Logger.log(3, Logger.format(logTag, "did fail to collect signals from $dsp"))
        }
        // A failure after the timeout is ignored, as a late answer is.
        if (timedOut) return
        // A failure still counts as an answered task, so a failing DSP does not hold the
        // collection until the timeout.
        errors.add(error)
        pendingCollection?.apply {
            synchronized(this) {
                val count = --pendingTasks
                if (count == 0) {
                    timer?.cancel()
                    timer = null
                    onComplete(ViewTracker.SUCCESS)
                }
            }
        }
    }

    companion object {
        private val LOG_TAG get() = "RTBDSPSignalCollector"
    }
}
