/*
 * Exercises the mediation layer's debug screen under Robolectric. One test opens the screen with a
 * simulated shake, walks through its sections by clicking views found by ID, and checks their
 * texts, the debug-log switch and the shared report intent before closing it. Another checks the
 * accelerometer gate: a sensor listener is registered only when the sensor's range is high enough
 * and the activity has resumed. The remaining tests check that the text report follows the screen
 * configuration, and that the list adapter announces rows appended to a longer list.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Log
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.StartGame
import uk.co.zalnovik.heartsfree.ads.MediationExamples

/** The debug screen: opened by a shake, its sections, the debug log switch, the shared report; its text report's rules. */
@RunWith(RobolectricTestRunner::class)
class DebugScreenTest {
    private val activity = AdExample.host()

    /**
     * Clicks the view with that ID, waits 100 ms for the screen to update, and returns every
     * visible text joined with " | ", so one string can be searched.
     */
    private fun open(id: String): String {
        StartGame.find(id).performClick()
        AdExample.waitMs(100)
        return StartGame.texts().joinToString(" | ")
    }

    @Test
    fun aShakeOpensTheScreenWhoseSectionsShowTheLayersState() {
        // The placement names, test ID and network lists asserted below come from the state this
        // example helper sets up.
        val helper = MediationExamples.debugScreen(activity)
        MediationExamples.shake(activity)
        assertTrue(helper.dialog!!.isShowing)
        assertTrue(StartGame.texts().any { it.contains("Using test ID: 154") })
        open("placement_button")
        assertTrue(StartGame.texts().containsAll(listOf("MainBanner", "Rewarded")))
        open("frame_layout")
        // The 30 here is the same banner reload interval that the text report test finds for
        // MainBanner.
        assertTrue(StartGame.texts().containsAll(listOf("MainBanner", "Banner320x50", "30", "true", "KIDOZ", "false")))
        open("button_creatives_hostory")
        // The visible texts double as the assert message, so a failure shows what was on screen.
        assertTrue(StartGame.texts().toString(), StartGame.texts().containsAll(listOf("KIDOZ", "123:token", "creativeId:42")))
        // Three back presses leave the three sections opened above and return to the main screen.
        repeat(3) { MediationExamples.back() }
        assertTrue(open("consent_button").contains("Used CMP: SourcePoint CMP"))
        MediationExamples.back()
        val libraries = open("third_parties_button")
        // Each section heading is followed by a newline and then its network list.
        assertTrue(libraries, libraries.contains("Networks disabled from code:\nFACEBOOK") && libraries.contains("Networks with removed SDKs:\nINMOBI"))
        MediationExamples.back()
        // The switch toggles: the first click makes VERBOSE loggable, and the second turns logging
        // off so that even ERROR is not.
        open("switch_debug_log")
        assertTrue(Logger.isLoggable(Log.VERBOSE))
        open("switch_debug_log")
        assertFalse(Logger.isLoggable(Log.ERROR))
        open("shareToEmail")
        // The share button's intent is the last one opened.
        val shared = StartGame.opened.last()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.action)
        assertEquals(listOf("support@example.com"), shared.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // One creative appears in the history above, so the stream extra holds exactly one
        // screenshot.
        assertEquals("one screenshot a creative", 1, shared.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        open("close_button")
        assertFalse(helper.dialog!!.isShowing)
    }

    @Test
    fun aWeakAccelerometerOrAPausedActivityLeavesTheScreenShut() {
        // A maximum range of 15 is below the 19 m/s² the assert message names, so enabling must
        // register no listener.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensor).setMaximumRange(15f)
        val sensorManager = activity.getSystemService(SensorManager::class.java)!!
        shadowOf(sensorManager).addSensor(sensor)
        val helper = DebugScreenHelper(object : DebugScreenHelper.Delegate {
            override fun getApplication() = activity.application
            override fun getActivity() = activity
        })
        helper.enableDebugScreen(true)
        assertTrue("under 19 m/s²: not enabled", shadowOf(sensorManager).listeners.isEmpty())
        // At 39.2 the range passes that limit; enabling again then succeeds, but no listener is
        // added until resume.
        shadowOf(sensor).setMaximumRange(39.2f)
        helper.enableDebugScreen(false)
        assertTrue("enabled, not listening yet", shadowOf(sensorManager).listeners.isEmpty())
        helper.handleActivityResume()
        // Resume registers exactly one listener.
        assertEquals(1, shadowOf(sensorManager).listeners.size)
        // After pause, a shake reaches no listener, so no dialog is ever created.
        helper.handleActivityPause()
        MediationExamples.shake(activity)
        assertNull(helper.dialog)
    }

    @Test
    fun theTextReportFollowsTheConfiguration() {
        val helper = MediationExamples.debugScreen(activity)
        // With the default configuration, each placement lists its frequency caps and banner
        // reload interval, indented with tabs.
        val full = helper.getDebugInfo()
        assertTrue(full, full.contains("Placement Name: MainBanner\n\t Active Frequency Capping: \n\t\t maxImpressionsPerSession: 3\n\t\t maxImpressionsPerDay: 10\n\t Banner AutoReload Interval: 30\n"))
        // Unlike the on-screen text, the report writes "test ID:154" with no space, and the
        // advertising ID line comes last.
        assertTrue(full, full.contains("Using test ID:154") && full.endsWith("\nAdvertising ID: Unavailable"))
        // Clearing these three flags drops the placements, the advertising ID and the test ID from
        // the next report.
        helper.configureDebugScreen(AATKitDebugScreenConfiguration().apply {
            showLoadedAndLoadingAds = false
            showAdvertisingId = false
            showTestMode = false
        })
        val short = helper.getDebugInfo()
        assertFalse(short, short.contains("MainBanner") || short.contains("Advertising ID") || short.contains("test ID"))
        // With the first five values at 0, the capping is described as "None", even though the
        // last value is 5.
        assertEquals("None", DebugScreenHelper.describeFrequencyCapping(PlacementDebugInfo.FrequencyCappingDebugInfo(0, 0, 0, 0, 0, 5)))
    }

    @Test
    fun aLongerListTellsItsViewOfTheRowsAdded() {
        val adapter = AATKitDebugShakeAdapter()
        val inserted = mutableListOf<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        // All rows share one info object and differ only in their label.
        val info = PlacementDebugInfo("MainBanner", "Banner320x50", null, 30, 0, 0, "", false, false)
        val rows = List(3) { TextViewModel("Placement$it", info) }
        adapter.setItemList(rows.take(1))
        adapter.setItemList(rows)
        // Growing the list from 1 row to 3 must report a single insertion of 2 rows starting at
        // index 1.
        assertEquals(listOf(1 to 2), inserted)
    }
}
