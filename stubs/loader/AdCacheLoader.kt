// Stand-in for the RTB SDK's VAST cache loader (loader.AdCacheLoader), which is not in this build. load() reads a VAST
// answer (its first InLine ad's Linear creative: Duration, skipoffset, MediaFiles, TrackingEvents, VideoClicks,
// Icons; the ad's Impression and Error URLs; a Companion's StaticResource), downloads the media file into the SDK's
// cache directory (RtbCacheDirectory) off the main thread, and answers the callback.
package loader

import adsize.AdSize
import ad.CacheCallback
import android.content.Context
import android.util.Xml
import app.media.bitmap.RtbCacheDirectory
import cache.CacheAdInfo
import cache.CompanionAd
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Icon
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.IconClicks
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.TextNode
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Tracking
import java.io.File
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import tasks.TaskRunner

class AdCacheLoader(private val context: Context, private val size: AdSize) {

    fun load(vast: String, callback: CacheCallback) {
        TaskRunner.run {
            try {
                val ad = parse(vast)
                val file = File(RtbCacheDirectory.getCacheDirectory(context) ?: context.cacheDir, "video-" + ad.mediaUrl.hashCode() + ".mp4")
                val connection = URL(ad.mediaUrl).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != 200) throw IllegalStateException("Media file answered ${connection.responseCode}")
                    connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                } finally {
                    connection.disconnect()
                }
                callback.onCacheSuccess(ad.copyTo(file), "VAST", null, null, null)
            } catch (e: Exception) {
                callback.onCacheError(e)
            }
        }
    }

    private class Parsed {
        var mediaUrl: String? = null
        var duration = 0
        var skipOffset = 0
        val impressions = ArrayList<String>()
        val errors = ArrayList<String>()
        val trackings = ArrayList<Tracking?>()
        var clickThrough: String? = null
        val clickTrackers = ArrayList<String>()
        var icon: Icon? = null
        var companion: String? = null

        fun copyTo(file: File) = CacheAdInfo(file.path, mediaUrl!!, duration, impressions, trackings, clickThrough, clickTrackers, errors, icon, companion?.let { CompanionAd(it) })
            .also { it.skipAdTime = skipOffset }
    }

    /** Seconds of "HH:MM:SS(.mmm)"; 0 when it is not one. */
    private fun seconds(time: String?): Int {
        val parts = time?.trim()?.split(":") ?: return 0
        if (parts.size != 3) return 0
        return try {
            parts[0].toInt() * 3600 + parts[1].toInt() * 60 + parts[2].toDouble().toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    private fun parse(vast: String): Parsed {
        val parsed = Parsed()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(vast))
        var iconAttributes: Map<String, String>? = null
        val iconResources = ArrayList<TextNode>()
        val iconViews = ArrayList<TextNode>()
        val iconClickTrackers = ArrayList<TextNode>()
        var iconClickThrough: TextNode? = null
        var inIcon = false
        var inCompanion = false
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.END_TAG && parser.name == "Icon") {
                parsed.icon = Icon(iconResources, IconClicks(iconClickThrough, iconClickTrackers), iconViews,
                    iconAttributes!!["xPosition"].orEmpty(), iconAttributes["yPosition"].orEmpty(),
                    iconAttributes["width"].orEmpty(), iconAttributes["height"].orEmpty())
                inIcon = false
            }
            if (parser.eventType == XmlPullParser.END_TAG && parser.name == "Companion") inCompanion = false
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Linear" -> parsed.skipOffset = seconds(parser.getAttributeValue(null, "skipoffset"))
                "Icon" -> {
                    inIcon = true
                    iconAttributes = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                }
                "Companion" -> inCompanion = true
                "Tracking" -> {
                    val event = parser.getAttributeValue(null, "event").orEmpty()
                    parsed.trackings.add(Tracking(event, parser.nextText().trim()))
                }
                "Duration" -> parsed.duration = seconds(parser.nextText())
                "MediaFile" -> if (parsed.mediaUrl == null) parsed.mediaUrl = parser.nextText().trim()
                "Impression" -> parsed.impressions.add(parser.nextText().trim())
                "Error" -> parsed.errors.add(parser.nextText().trim())
                "ClickThrough" -> parsed.clickThrough = parser.nextText().trim()
                "ClickTracking" -> parsed.clickTrackers.add(parser.nextText().trim())
                "StaticResource" -> if (inIcon) iconResources.add(TextNode(parser.nextText().trim())) else if (inCompanion) parsed.companion = parser.nextText().trim()
                "IconClickThrough" -> iconClickThrough = TextNode(parser.nextText().trim())
                "IconClickTracking" -> iconClickTrackers.add(TextNode(parser.nextText().trim()))
                "IconViewTracking" -> iconViews.add(TextNode(parser.nextText().trim()))
            }
        }
        if (parsed.mediaUrl.isNullOrEmpty()) throw IllegalArgumentException("No media file in the VAST answer")
        return parsed
    }
}
