/*
 * Checks the web-ad SDK's request path: the ad request and its parameters, HTML and JSON answers,
 * failure codes, retries, remote error logging and two parsing helpers. Each test sets up the
 * host, starts an AdServer with a canned answer or with no fill, and builds a controller through
 * VisxExamples. Some tests skip the network and hand status codes straight to the SDK's response
 * handler through deliver. Failures are read back from the callback lines that the printing
 * tracker records, in the order they were heard.
 */
package uk.co.zalnovik.heartsfree.ads

import adserver.AdServer
import android.os.Bundle
import android.os.Message
import android.webkit.WebView
import app.ad.manager.VisxAdController
import app.calendar.RecurrenceRuleBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.zalnovik.heartsfree.AdExample
import visx.api.APIResponseParser
import visx.api.AdResponseHandler
import java.io.File

/** The web-ad SDK's request path: the ad request, its answers and failures, retries and remote logs. */
@RunWith(RobolectricTestRunner::class)
class VisxRequestTest {
    @Before
    fun host() {
        AdExample.host()
    }

    @After
    fun stop() {
        VisxExamples.front?.close()
        AdExample.server?.close()
    }

    /**
     * A null answer starts a server with no fill. The server must exist before controller(), which
     * points the https front at its URL.
     */
    private fun start(answer: String?): VisxAdController {
        AdExample.server = AdServer.start(answer?.let { File("src/test/resources/ads/$it") })
        return VisxExamples.controller()
    }

    /**
     * The tracker prints the code right after the callback's name, so each line starts with
     * "onAdLoadingFailed <code>", for example 202.
     */
    private fun failures() = AdExample.callbacks.filter { it.startsWith("onAdLoadingFailed") }

    @Test
    fun htmlAnswerIsRequestedWithItsParametersAndLoadsIntoTheWebView() {
        val controller = start("visx-banner.html")
        controller.requestParams["section"] = "sports news"
        controller.startAdRequest()
        VisxExamples.load(controller)

        // single() also fails the test if a second request, such as a retry, reached the server.
        val request = AdExample.server.requests().single()
        assertTrue(request, request.startsWith("GET /adj?"))
        // The space in "sports news" must arrive encoded as a plus sign in the query.
        for (param in listOf("auid=1234567", "section=sports+news", "w=320", "h=50", "lmt=0")) {
            assertTrue("$param in $request", request.contains(param))
        }
        val html = shadowOf(controller.webView as WebView).lastLoadDataWithBaseURL.data
        assertTrue(html, html.startsWith("<script src=\"mraid.js\"></script>") && html.contains("VISX banner"))
        assertEquals(listOf("onAdRequestStarted", "onAdResponseReceived NaN EUR", "onAdLoadingStarted"), AdExample.callbacks.take(3))
        assertTrue(AdExample.callbacks.toString(), AdExample.callbacks.any { it.startsWith("onAdLoadingFinished") })
    }

    @Test
    fun jsonAnswerGivesMarkupSizeAndEffect() {
        val controller = start("visx-banner.json")
        controller.startAdRequest()
        VisxExamples.load(controller)

        val html = shadowOf(controller.webView as WebView).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("VISX JSON banner"))
        assertEquals(320, controller.widthRatio)
        // The creative's size is kept as a string, not as a nested object, so it is compared as
        // text.
        assertEquals("{width: 320.0, height: 50.0}", controller.dataStore.data.getJSONObject("creative").getString("size"))
        assertEquals("none", controller.dataStore.data.getJSONObject("creative").getString("effect"))
        assertTrue(AdExample.callbacks.contains("onEffectChange none"))
        assertTrue(failures().isEmpty())
    }

    @Test
    fun noFillIsFinalWithCode202() {
        val controller = start(null)
        controller.startAdRequest()
        VisxExamples.load(controller)
        // Runs the looper past the one-second retry delay, in looper time and in real time, to
        // show that no second request or failure follows a no-fill answer.
        AdExample.waitMs(1500)
        Thread.sleep(200)
        AdExample.waitMs(100)

        assertEquals(1, AdExample.server.requests().size)
        assertEquals(1, failures().size)
        assertTrue(failures()[0], failures()[0].startsWith("onAdLoadingFailed 202"))
    }

    @Test
    fun serverErrorRetriesWhileAttemptsRemain() {
        val controller = start(null)
        controller.sdkReadyState = 2
        // The 503 goes straight to the handler without a network request. Only the retry reaches
        // the server, where no fill ends it, so the server sees a single request.
        deliver(controller, 503)
        assertTrue(failures()[0], failures()[0].startsWith("onAdLoadingFailed 102"))
        AdExample.waitMs(1500)
        VisxExamples.waitFor { failures().size == 2 }
        // the retry after one second is answered with no fill, which ends it
        assertEquals(1, AdExample.server.requests().size)
        assertTrue(failures()[1], failures()[1].startsWith("onAdLoadingFailed 202"))
    }

    @Test
    fun answersMapToTheirFailureCodes() {
        val controller = start(null)
        controller.sdkReadyState = 10
        // Four answers are delivered, but only two failure callbacks come from them, 103 and then
        // 202. The third expected failure comes from the refused connection.
        deliver(controller, 404)
        deliver(controller, 204)
        deliver(controller, 200, "image/png")
        deliver(controller, 302)
        // Starting and closing a server gives a URL with nothing listening. It is switched to
        // https because the SDK's client takes only https connections.
        val refused = AdServer.start(null)
        refused.close()
        System.setProperty("visx.url", refused.url().replace("http:", "https:"))
        controller.sendAdRequest()
        // waitFor can also return at its timeout, so the count is asserted again to catch a fourth
        // failure or a missing one.
        VisxExamples.waitFor { failures().size == 3 }
        assertEquals(3, failures().size)
        assertTrue(failures()[0].startsWith("onAdLoadingFailed 103"))
        assertTrue(failures()[1].startsWith("onAdLoadingFailed 202"))
        // a refused connection is an exception: code 200
        assertTrue(failures()[2].startsWith("onAdLoadingFailed 200"))
    }

    @Test
    fun aJsonAnswerThatDoesNotParseIsAFailure() {
        val controller = start(null)
        // Malformed JSON labelled as JSON is reported with code 200, the same code as the refused
        // connection.
        controller.internalTracker.handleAdResponse("{not json", "application/json")
        VisxExamples.waitFor { failures().isNotEmpty() }
        assertTrue(failures()[0], failures()[0].startsWith("onAdLoadingFailed 200"))
    }

    @Test
    fun remoteErrorIsPostedToTheLoggingServer() {
        val controller = start(null)
        // showing an interstitial before any ad has loaded leaves its close button without a web view;
        // the container's callback is set as initAdView sets it, since the modal lays the container out
        controller.adContainer!!.setCallback(app.ad.ContainerCallbackImpl(controller))
        controller.e()
        // each post has its own thread, so they reach the server in any order
        val error = { r: String -> r.startsWith("POST /remote-logging/remote-error") && r.contains("\"functionName\":\"setCloseButtonPosition\"") }
        // Waits until both the error post and the remote-logs post have arrived, since either can
        // come first.
        VisxExamples.waitFor { AdExample.server.requests().let { all -> all.any(error) && all.any { it.startsWith("POST /remote-logging/remote-logs") } } }

        val requests = AdExample.server.requests()
        val posted = requests.first(error)
        assertTrue(posted, posted.contains("CloseButtonFailed"))
        val log = requests.first { it.startsWith("POST /remote-logging/remote-logs") }
        assertTrue(log, log.contains("\"severity\":\"ERROR\"") && log.contains("\"adUnitId\":\"1234567\""))
        // The same error is also appended to a log file in the app's files directory.
        assertTrue(File(controller.context.filesDir, "visx_logs.log").readText().contains("CloseButtonFailed"))
    }

    @Test
    fun responseParserReadsItsFieldsOrDefaults() {
        val ext = """{"size":{"width":300,"height":250},"effect":"sticky","currency":"EUR","other":"x"}"""
        assertEquals(300, APIResponseParser.parseSize(ext).width)
        // A size with no height gives a width of 0, so a partial size counts as no size.
        assertEquals(0, APIResponseParser.parseSize("""{"size":{"width":300}}""").width)
        assertEquals("sticky", APIResponseParser.parseExtString(ext, "effect"))
        // A key outside the fields the parser reads gives an empty string, even though it is
        // present in the JSON.
        assertEquals("", APIResponseParser.parseExtString(ext, "other"))
        assertEquals("", APIResponseParser.parseStringField("[1]", "adm"))
        assertTrue(APIResponseParser.isValidJson("[1]"))
        assertTrue(!APIResponseParser.isValidJson("<html>"))
    }

    @Test
    fun recurrenceRuleHasItsPartsInOrder() {
        // Day numbers 1 and 3 become MO and WE. The parts come out in the order FREQ, INTERVAL,
        // BYDAY, and for monthly rules BYMONTHDAY comes before BYMONTH.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE",
            RecurrenceRuleBuilder.buildRRule("""{"frequency":"weekly","interval":2,"daysInWeek":[1,3]}"""))
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1,15;BYMONTH=6",
            RecurrenceRuleBuilder.buildRRule("""{"frequency":"monthly","daysInMonth":[1,15],"monthsInYear":[6]}"""))
        assertNull(RecurrenceRuleBuilder.buildRRule("not json"))
    }

    /**
     * Sends the SDK's response handler a message as if a request had finished, with the status and
     * content type under the keys it reads and "body" as the payload. Ten milliseconds of looper
     * time let the handler run before the call returns.
     */
    private fun deliver(controller: VisxAdController, status: Int, type: String = "text/html") {
        val handler = AdResponseHandler.ResponseMessageHandler(controller)
        handler.sendMessage(Message.obtain(handler, 2, "body").apply {
            data = Bundle().apply {
                putInt("statuscode_key", status)
                putString("contenttype_key", type)
            }
        })
        AdExample.waitMs(10)
    }
}
