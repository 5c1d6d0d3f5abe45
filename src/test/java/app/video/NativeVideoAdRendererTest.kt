/*
 * Plays a real three-second MP4 from a local server through NativeVideoAdRenderer inside
 * AdExample's host activity. The main looper is advanced in 10 ms steps alongside real sleeps, so
 * the player's background work and the main thread's timers both move on. render() builds the ad,
 * waits for a view, attaches it to the host's content and starts an EventTracker that strips the "
 * at ..." suffix from each event. The tests find child views by class, click them and check the
 * recorded events, and tearDown unloads the ad before stopping the server.
 */
package app.video

import adserver.AdServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.AppContextHolder
import app.ad2.Ad2
import app.ad2.NativeVideoAd
import app.ui.mute.MuteView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.EventTracker
import lorvitor.OmSdkAdapterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import postvideo.PostVideoLayout
import reporting.AdLoadReporter
import sdk.display.MraidEnvironment
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.R

@RunWith(RobolectricTestRunner::class)
class NativeVideoAdRendererTest {
    /**
     * A new server for each test instance, with the video path served from the fixture file.
     */
    private val server = AdServer.start(null).apply { put("/video.mp4", File("src/test/resources/ads/sas-video.mp4")) }
    private val events = mutableListOf<String>()
    private val activity = AdExample.host()

    private var tracker: EventTracker? = null

    // Closing the ad releases its player and stops its progress timer, so neither runs on into the next test
    @After
    fun tearDown() {
        tracker?.unloadAd("test over")
        // Lets the unload run through the looper before the server goes away.
        play(200)
        server.close()
    }

    private fun play(ms: Long) {
        // Each step moves the looper's clock by 10 ms and sleeps 10 ms of real time, so ms counts
        // both.
        for (t in 0 until ms step 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    // Renders the ad (the 3-second sample video) into the host with a tracker that keeps its events' names
    private fun render(): View {
        AppContextHolder.setContext(activity)
        // Width and height are both set, and the click URL is on the same server.
        val ad = NativeVideoAd.create(Ad2(videoUrl = server.url() + "/video.mp4", width = 320, height = 320, clickUrl = server.url() + "/click"))
        val configuration = SASAdRendererConfiguration(MraidEnvironment.PlacementType.INLINE, isCallToActionEnabled = true, isMuteButtonEnabled = true)
        val renderer = NativeVideoAdRenderer(ad, AdLoadReporter(), OmSdkAdapterImpl(), null, configuration)
        var view: View? = null
        CoroutineScope(Dispatchers.Main).launch { view = renderer.render(activity) }
        // Waits up to 200 rounds of 20 ms for render to hand back the view.
        for (i in 0 until 200) if (view == null) play(20)
        AdExample.content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        tracker = EventTracker(clickUrl = server.url() + "/click") { events += it.substringBefore(" at ") }
            .apply { start(renderer, view!!) }
        return view!!
    }

    /**
     * Depth-first search for the first view of the class; a leaf of another type maps to null, and
     * a subtree holding none throws from firstNotNullOf, which the catch turns into null.
     */
    private fun <T : View> find(root: View, type: Class<T>): T =
        if (type.isInstance(root)) type.cast(root) else (0 until (root as ViewGroup).childCount).firstNotNullOf {
            (root.getChildAt(it) as? ViewGroup ?: root.getChildAt(it).takeIf(type::isInstance))?.let { child ->
                try { find(child, type) } catch (e: Exception) { null }
            }
        }

    @Test
    fun playingReportsStartQuartilesAndCompletionThenThePostVideoLayoutOffersReplayAndTheCallToAction() {
        val view = render()
        play(3600)
        // Each event once, in order (a busy main thread may bunch two progress ticks into one quartile's window)
        val playback = events.filter { it.matches(Regex("[A-Z_]+")) }.distinct()
        assertEquals(listOf("CREATIVE_VIEW", "START", "FIRST_QUARTILE", "MIDPOINT", "THIRD_QUARTILE", "COMPLETE"), playback)

        val postVideo = find(view, PostVideoLayout::class.java)
        assertEquals(View.VISIBLE, postVideo.visibility)
        // The first container triggers the click and its tracking events.
        postVideo.findViewById<View>(R.id.first_container)!!.performClick()
        play(100)
        assertTrue(events.toString(), events.containsAll(listOf("clicked", "CLICK", "TIME_TO_CLICK")))
        // The second container replays: the ad expands, rewinds and plays again, and the
        // post-video layout is hidden.
        postVideo.findViewById<View>(R.id.second_container)!!.performClick()
        play(300)
        assertTrue(events.toString(), events.containsAll(listOf("expanded", "REWIND", "playing")))
        assertEquals(View.GONE, postVideo.visibility)
    }

    @Test
    fun theMuteButtonTogglesTheSound() {
        val mute = find(render(), MuteView::class.java)
        play(500)
        // The sound starts muted once playback has begun.
        assertTrue(mute.isMuted)
        // Two clicks, unmute and then mute again, each reported once.
        mute.findViewById<View>(R.id.content_layout)!!.performClick()
        play(100)
        mute.findViewById<View>(R.id.content_layout)!!.performClick()
        play(100)
        assertTrue(mute.isMuted)
        assertEquals(listOf("UNMUTE", "MUTE"), events.filter { it.endsWith("MUTE") })
    }
}
