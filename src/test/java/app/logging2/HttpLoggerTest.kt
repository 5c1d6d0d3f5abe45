/*
 * Tests HttpLogger's delivery and its filtering of entries. The Logger subclass counts down a
 * latch on each delivery result, and send() replaces that latch before writing, so each call waits
 * for its own attempt, whether it succeeds or fails. The first test posts to a closed server and
 * then to a live one, showing that the failed batch is kept and sent together with the next entry.
 * The second test checks createEntry's rules on minimum level and sampling rate.
 */
package app.logging2

import adserver.AdServer
import config.RemoteConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import log.node.MediationLogNode
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpLoggerTest {
    private class Logger(url: String) : HttpLogger(url, "displaysdk") {
        var deliveries = CountDownLatch(1)
        override fun onDeliveryResult(success: Boolean) = deliveries.countDown()
    }

    private fun Logger.send(message: String) {
        deliveries = CountDownLatch(1)
        write(createEntry(message, LogEntry.Level.ERROR, "error", "https://ads.example/ad", null), listOf(MediationLogNode("Net", "1", "2", "Adapter")))
        assertTrue(deliveries.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun entriesArePostedAsAJsonBatchAndAFailedBatchGoesWithTheNext() {
        AdServer.start(null).use { server ->
            val down = AdServer.start(null).apply { close() }
            val logger = Logger(down.url())
            // A rate of 1 for every level, so no entry is sampled away.
            logger.setSamplingRates(1, 1, 1, 1)
            logger.send("first")
            logger.setEndpoint(server.url() + "/logs")
            logger.send("second")
            // Only one request reached the live server, and it holds both entries.
            val request = server.requests().single()
            assertTrue(request, request.startsWith("POST /logs "))
            val batch = JSONArray(request.substringAfter("/logs "))
            assertEquals(listOf("first", "second"), (0 until 2).map { batch.getJSONObject(it).getString("message") })
            val entry = batch.getJSONObject(0)
            assertEquals("error", entry.getString("severity"))
            // host and secured both come from the https URL passed to createEntry.
            assertEquals("ads.example", entry.getString("host"))
            assertTrue(entry.getBoolean("secured"))
            assertEquals("Net", entry.getJSONObject("mediation").getString("sdkName"))
        }
    }

    @Test
    fun levelsBelowTheMinimumOrWithoutARateAreDropped() {
        val logger = HttpLogger("http://127.0.0.1:1/logs", "displaysdk")
        // Minimum level INFO, with a rate of 1 for INFO and 0 for ERROR.
        logger.configure(RemoteConfig.LogSettings(null, LogEntry.Level.INFO, mapOf(LogEntry.Level.INFO to 1, LogEntry.Level.ERROR to 0)))
        assertNull(logger.createEntry("debug", LogEntry.Level.DEBUG, null, null, null))
        assertEquals(1, logger.createEntry("info", LogEntry.Level.INFO, null, null, null)!!.samplingRate)
        // A level with no rate in the map still yields an entry, with samplingRate -1, while an
        // explicit rate of 0 drops the entry.
        assertEquals(-1, logger.createEntry("warning", LogEntry.Level.WARNING, null, null, null)!!.samplingRate)
        assertNull(logger.createEntry("error", LogEntry.Level.ERROR, null, null, null))
        // Once the settings are cleared, WARNING yields nothing.
        logger.configure(null)
        assertNull(logger.createEntry("warning", LogEntry.Level.WARNING, null, null, null))
        // A negative rate drops DEBUG even after the minimum level lets it through.
        logger.setSamplingRates(-5, 1, 1, 1)
        logger.setMinLevel(LogEntry.Level.DEBUG)
        assertNull(logger.createEntry("debug", LogEntry.Level.DEBUG, null, null, null))
        assertNotNull(logger.createEntry("info", LogEntry.Level.INFO, null, null, null))
    }
}
