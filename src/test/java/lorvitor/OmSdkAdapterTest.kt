package lorvitor

import android.view.View
import android.webkit.WebView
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
        assertNull(adapter.startSession(View(context), null, true, false, handler))
        assertEquals(listOf(AdViewInfo.AdViewType.NATIVE), errors)
    }
}
