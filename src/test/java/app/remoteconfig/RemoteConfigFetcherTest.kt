/*
 * Tests RemoteConfigFetcher, first against a local server serving a JSON fixture and then against
 * a manager that never answers.
 */
package app.remoteconfig

import adserver.AdServer
import app.error.AdStorageException
import configmanager.RemoteConfigManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigFetcherTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fetchesTheSitesConfigurationFromTheServer() {
        AdServer.start(File("src/test/resources/ads/sas-config.json")).use { server ->
            System.setProperty("sas.config.url", server.url() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
            val configuration = runBlocking { RemoteConfigFetcher(context).fetch(1234) }
            assertEquals(2, configuration.sdkUpdate().versionCode())
            assertTrue(server.requests()[0], server.requests()[0].startsWith("GET /api/config/1/1234?"))
        }
    }

    @Test
    fun aManagerThatNeverAnswersTimesOutIntoAdStorageException() {
        val silent = object : RemoteConfigManager {
            override fun fetchConfiguration(siteId: Int, forceRefresh: Boolean) {}
        }
        val started = System.currentTimeMillis()
        try {
            // A 200 ms timeout and a factory returning a manager whose fetch does nothing, so no
            // result ever arrives.
            runBlocking { RemoteConfigFetcher(context, 200) { _, _ -> silent }.fetch(1) }
            throw AssertionError("no timeout")
        } catch (e: AdStorageException) {
            // The timeout must fire well under two seconds.
            assertTrue(System.currentTimeMillis() - started < 2000)
        }
    }
}
