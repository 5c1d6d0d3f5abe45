package com.melnoto.sdk

import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSP
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bidders' signals are gathered in rounds: a round ends once, at its last answer or its timeout, and the next starts empty. */
class RTBDSPSignalCollectorTest {
    private class Dsp(override var bidderName: String, val answer: Map<String, String>?) : RTBDSP {
        override var signalsDelegate: RTBDSPDelegate? = null
        override fun loadSignals() { answer?.let { signalsDelegate!!.didCollectSignals(this, it) } }
        override fun renderCreative(adMarkup: String, adExtras: RTBBidderExtraInfo) {}
    }

    @Test
    fun aRoundEndsOnceAtItsTimeoutAndTheNextStartsEmpty() {
        val collector = RTBDSPSignalCollector()
        val rounds = LinkedBlockingQueue<Pair<Map<String, String>, List<String>>>()
        val silent = Dsp("silent", null)
        // The quick bidder answers as it is asked; the round still waits for the silent one
        collector.collectSignal(listOf(Dsp("quick", mapOf("a" to "1")), silent)) { signals, errors -> rounds += signals.toMap() to errors.toList() }
        assertEquals(mapOf("a" to "1") to listOf("Remaining tasks timed out."), rounds.poll(10, TimeUnit.SECONDS))
        // Answers after the timeout are ignored
        collector.didCollectSignals(silent, mapOf("b" to "2"))
        collector.didFailToCollectSignals(silent, "late")
        assertTrue(rounds.isEmpty())
        collector.collectSignal(listOf(Dsp("next", mapOf("c" to "3")))) { signals, errors -> rounds += signals.toMap() to errors.toList() }
        assertEquals(mapOf("c" to "3") to emptyList<String>(), rounds.poll())
    }
}
