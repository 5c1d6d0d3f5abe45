/*
 * Drives AdRequestManager against a local AdServer and against stub AdTransports, checking both
 * what goes over the wire and how each outcome is reported. A shared reporter appends one short
 * string per callback to events, so each test ends by asserting the exact sequence of responses,
 * errors and timeouts it caused. Consent is written into the default shared preferences before a
 * manager is built, and the query changes with those values. assertThrows runs a suspend block
 * under runBlocking and demands the exact exception class, so a subclass or a different mapping
 * fails.
 */
package ads.request

import adserver.AdServer
import android.preference.PreferenceManager
import app.AppContextHolder
import app.DeviceInfo2
import app.ad2.AdRequestSettings
import app.error.AdLoadException
import app.error.AdParseException
import app.error.AdVerificationException
import com.callara.displaysdk.bidding.Currency
import config.RemoteConfig
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import model.AdPlacement
import network.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.AdLoadReporter

@RunWith(RobolectricTestRunner::class)
class AdRequestManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The three numbers come back in the query as siteid, pgid and fmtid, the first string as the
     * start of tgt and the last string as schain.
     */
    private val placement = AdPlacement(1234, 5678, 90, "sport=1", "1.0,1!seller.example,42,1")
    private val events = mutableListOf<String>()
    /**
     * Each callback records a distinct string, and a response also records whether it was empty.
     */
    private val reporter = object : AdLoadReporter() {
        override fun onAdResponse(response: String, isEmpty: Boolean) { events += "response empty=$isEmpty" }
        override fun onAdRequestTimeout(exception: Exception) { events += "timeout" }
        override fun onAdRequestError(exception: Exception) { events += "error" }
    }

    @Before
    fun setUp() {
        AppContextHolder.setContext(context)
    }

    private fun consent(gdprApplies: Int, purposes: String) {
        // commit writes synchronously, so the next manager already sees these values; purpose
        // consents "0" make the request append consent=rejected to tgt, and "1" leaves it out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", gdprApplies)
            .putString("IABTCF_TCString", "TCF").putString("IABTCF_PurposeConsents", purposes).commit()
    }

    /**
     * A new manager for each call, reading the current connection type at creation; the real HTTP
     * transport is the default, and tests pass stubs instead.
     */
    private fun manager(transport: AdTransport = AdHttpExecutor()) =
        AdRequestManager(AdRequestSettings(context, DeviceInfo2, NetworkUtils.currentConnectionType()), transport)

    @Test
    fun anAdCallSendsTheSortedQueryAndTheJsonBodyAndGivesTheAnswer() {
        val answer = File("src/test/resources/ads/sas-ad.json")
        AdServer.start(answer).use { server ->
            consent(1, "0")
            val info = AdRequestInfo(placement, null, bid = Currency.USD, timestamp = "1700000000000")
            val body = runBlocking { manager().requestAd(info, RemoteConfig(RemoteConfig.AdCall(server.url())), reporter) }
            assertEquals(answer.readText(), body)
            val request = server.requests()[0]
            // Keys come out in sorted order with percent-encoded values: sport=1 plus
            // ;consent=rejected becomes sport%3D1%3Bconsent%3Drejected, and the schain's commas
            // and exclamation mark become %2C and %21.
            assertTrue(request, request.startsWith("POST /ac?ccy=USD&fmtid=90&gdpr_consent=TCF&pgid=5678" +
                "&schain=1.0%2C1%21seller.example%2C42%2C1&sib=1&siteid=1234&tgt=sport%3D1%3Bconsent%3Drejected" +
                "&tmstp=1700000000000&vct=4&visit=M&vrn=1.0.0 "))
            // The JSON body travels as a multipart field named jsonMessage, which carries the
            // app's bundle id and tracking false.
            assertTrue(request, request.contains("name=\"jsonMessage\""))
            assertTrue(request, request.contains("\"bundleid\":\"uk.co.zalnovik.heartsfree\""))
            assertTrue(request, request.contains("\"tracking\":false"))

            consent(1, "1")
            // Same server, now with purpose consent granted and with no bid or timestamp.
            runBlocking { manager().requestAd(AdRequestInfo(placement, null), RemoteConfig(RemoteConfig.AdCall(server.url())), reporter) }
            assertFalse(server.requests()[1], server.requests()[1].contains("consent%3Drejected"))
            assertEquals(listOf("response empty=false", "response empty=false"), events)
        }
    }

    @Test
    fun noAdAFailedCallAndATimeoutMapToTheirExceptions() {
        AdServer.start(null).use { server ->
            val config = RemoteConfig(RemoteConfig.AdCall(server.url()))
            // An empty answer is reported with empty=true and fails verification.
            assertThrows(AdVerificationException::class.java) { manager().requestAd(AdRequestInfo(placement, null), config, reporter) }
            // Once the server is closed the call cannot reach it; this is reported as an error and
            // surfaces as AdParseException.
            server.close()
            assertThrows(AdParseException::class.java) { manager().requestAd(AdRequestInfo(placement, null), config, reporter) }
        }
        // This transport suspends for ten seconds, so only the 100 ms timeout below can end the
        // call; it ignores the URL, so a default RemoteConfig is enough.
        val stalled = object : AdTransport {
            override suspend fun sendRequest(url: String, params: Map<String, Any?>): String {
                delay(10_000)
                return ""
            }
        }
        // The coroutine timeout must come out as AdLoadException and be reported as a timeout, not
        // as TimeoutCancellationException.
        assertThrows(AdLoadException::class.java) {
            withTimeout(100) { manager(stalled).requestAd(AdRequestInfo(placement, null), RemoteConfig(), reporter) }
        }
        // A body the server cuts off fails the call; a call still unanswered at the timeout is cancelled, its connection closed
        fun serve(answer: (java.net.Socket) -> Unit) = ServerSocket(0).also { server -> thread { server.accept().use { runCatching { answer(it) } } } }
        // The header promises 100 bytes but only three follow before the output is shut; the
        // server then reads until the client hangs up.
        serve { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\ncut".toByteArray()); it.shutdownOutput(); it.getInputStream().readBytes() }.use { server ->
            assertThrows(AdParseException::class.java) {
                withTimeout(5000) { manager().requestAd(AdRequestInfo(placement, null), RemoteConfig(RemoteConfig.AdCall("http://127.0.0.1:${server.localPort}")), reporter) }
            }
        }
        val closed = CountDownLatch(1)
        // This server never answers, and it counts the latch down only once the client's side of
        // the connection has closed.
        serve { runCatching { it.getInputStream().readBytes() }; closed.countDown() }.use { server ->
            assertThrows(AdLoadException::class.java) {
                withTimeout(300) { manager().requestAd(AdRequestInfo(placement, null), RemoteConfig(RemoteConfig.AdCall("http://127.0.0.1:${server.localPort}")), reporter) }
            }
            // Shows that the call cancelled at 300 ms closed its connection within three seconds.
            assertTrue(closed.await(3, TimeUnit.SECONDS))
        }
        // The order follows the calls: empty answer, closed server, stalled transport, cut-off
        // body, unanswered call.
        assertEquals(listOf("response empty=true", "error", "timeout", "error", "timeout"), events)
    }

    /**
     * Normal completion fails, and so does any Exception not of exactly this type; an Error is not
     * caught here and propagates.
     */
    private fun assertThrows(type: Class<out Exception>, call: suspend () -> Unit) {
        try {
            runBlocking { call() }
        } catch (e: Exception) {
            assertEquals(type, e.javaClass)
            return
        }
        throw AssertionError("no ${type.simpleName}")
    }
}
