/*
 * Exercises the OM SDK adapter: no session before activation, one reusable session per view until
 * it is finished, rejection of a native view, and a report for a verification that cannot run.
 * Each test points the sas.omsdk.url property at a local address, activates the adapter and idles
 * the main looper, so the activation work posted there runs before startSession. Sessions are
 * looked up by their view through startSession and getSession.
 */
package lorvitor

import android.view.View
import adserver.AdServer
import adverification.AdVerification
import adverification.AdVerificationGroup
import adverification.VerificationResource
import android.webkit.WebView
import app.AppContextHolder
import app.VerificationStatus
import app.logging2.LogHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import reporting.AdViewInfo

@RunWith(RobolectricTestRunner::class)
class OmSdkAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun noSessionBeforeActivationThenOneSessionPerViewBuiltOnTheMainThread() {
        val adapter = OmSdkAdapterImpl()
        val webView = WebView(context)
        assertNull(adapter.startSession(webView, null, false, false, null))

        System.setProperty("sas.omsdk.url", "http://127.0.0.1:1/omsdk-v1.min.js")
        adapter.activate(context, "1.0.0", "Callara")
        ShadowLooper.idleMainLooper()
        val session = adapter.startSession(webView, null, false, false, null)
        assertNotNull(session)
        // A second startSession for the same WebView returns the existing session; finishSession
        // then removes it, so getSession finds nothing.
        assertSame(session, adapter.startSession(webView, null, false, false, null))
        session!!.finishSession()
        assertNull(adapter.getSession(webView))
    }

    @Test
    fun aNativeViewWithoutTheOmScriptGetsNoSessionAndTheErrorIsReported() {
        val adapter = OmSdkAdapterImpl()
        System.setProperty("sas.omsdk.url", "http://127.0.0.1:1/omsdk-v1.min.js")
        adapter.activate(context, "1.0.0", "Callara")
        ShadowLooper.idleMainLooper()
        val errors = mutableListOf<AdViewInfo.AdViewType>()
        val handler = object : LogHandler {
            override fun handleException(exception: Exception, source: String?, message: String?, adViewType: AdViewInfo.AdViewType) {
                errors += adViewType
            }
            override fun handleWarning(source: String?, message: String?, adViewType: AdViewInfo.AdViewType) {}
        }
        // With true as the third argument, a plain View gets no session. The failure goes to the
        // handler's handleException tagged NATIVE instead of being thrown.
        assertNull(adapter.startSession(View(context), null, true, false, handler))
        assertEquals(listOf(AdViewInfo.AdViewType.NATIVE), errors)
    }

    @Test
    fun aVerificationThatCannotRunIsReportedWithItsReason() {
        AppContextHolder.setContext(context)
        AdServer.start(null).use { server ->
            val adapter = OmSdkAdapterImpl()
            System.setProperty("sas.omsdk.url", "http://127.0.0.1:1/omsdk-v1.min.js")
            adapter.activate(context, "1.0.0", "Callara")
            ShadowLooper.idleMainLooper()
            // Its only resource is no script, so the verification can't run: reason 2
            val group = AdVerificationGroup("vendor", null, listOf(VerificationResource(VerificationResource.ResourceType.EXECUTABLE, "${server.url()}/check")),
                listOf(AdVerification(VerificationStatus.VERIFICATION_NOT_EXECUTED.toString(), "${server.url()}/not-run?reason=%5BREASON%5D")))
            // The tracking URL holds the macro in percent-encoded form, and the adapter replaces
            // it with the reason code.
            adapter.startSession(WebView(context), listOf(group), false, false, null)
            // The pixel is sent off the test thread, so the test polls up to 50 × 100 ms for it
            // before asserting.
            for (i in 0 until 50) if (server.requests().isEmpty()) Thread.sleep(100)
            assertEquals(listOf("GET /not-run?reason=2 "), server.requests())
        }
    }
}
