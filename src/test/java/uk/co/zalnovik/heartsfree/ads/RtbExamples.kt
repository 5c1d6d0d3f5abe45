// Examples of the RTB ad SDK (com.melnoto.sdk), run by AdExample (README, "Ad SDK examples"): the app stores the
// user's consent as its consent platform would, points the SDK's bid URL (rtb.url) at the stand-in ad server, then
// loads and shows each format. Kotlin, as rtb-native calls native(), a name Java cannot declare.
@file:JvmName("RtbExamples")

package uk.co.zalnovik.heartsfree.ads

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.RTBBannerView
import com.melnoto.sdk.RTBBannerViewDelegate
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBFullscreenAd
import com.melnoto.sdk.RTBFullscreenDelegate
import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import com.melnoto.sdk.RTBNativeAd
import com.melnoto.sdk.RTBNativeAdInteractionDelegate
import com.melnoto.sdk.RTBNativeAdLoadDelegate
import com.melnoto.sdk.RTBNativeAdLoader
import com.melnoto.sdk.RTBNativeAdRequestConfiguration
import com.melnoto.sdk.RTBRewardedVideoAd
import com.melnoto.sdk.RTBRewardedVideoDelegate
import com.melnoto.sdk.RTBRewardedVideoRequestConfiguration
import java.io.File
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.Shadows.shadowOf
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.AdExample.say
import uk.co.zalnovik.heartsfree.AdExample.shot
import uk.co.zalnovik.heartsfree.AdExample.waitMs
import uk.co.zalnovik.heartsfree.StartGame

const val BUNDLE = "uk.co.zalnovik.heartsfree"

/** The consent platform's answers in the preferences the SDK reads, and the SDK's bid URL on the ad server. */
fun setUp(context: Context, serverUrl: String) {
    val vendors = (1..400).joinToString("") { if (it == 377) "1" else "0" }
    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
        .putString("IABTCF_TCString", "CQexampleTCString")
        .putString("IABTCF_PurposeConsents", "1111111111")
        .putString("IABTCF_VendorConsents", vendors)
        .putString("IABUSPrivacy_String", "1YNN")
        .commit()
    System.setProperty("rtb.url", "$serverUrl/")
}

/** A banner view loads the bid and shows its MRAID creative; the user taps the creative's link. */
fun banner() {
    setUp(AdExample.activity, AdExample.server.url())
    val banner = RTBBannerView(AdExample.activity)
    banner.bannerSize = RTBBannerSize.banner320x50
    banner.delegate = bannerDelegate()
    AdExample.content.addView(banner)
    banner.load(RTBBannerRequestConfiguration(1, BUNDLE))
    until { AdExample.callbacks.isNotEmpty() }
    shot("banner")
    val creative = find(banner, WebView::class.java) ?: return
    val html = shadowOf(creative).lastLoadDataWithBaseURL.data
    println("creative: " + html.substringAfter("</script>"))
    tapLink(creative, html)
    waitMs(200)
    shot("banner-clicked")
}

/** A native ad loads; the app lays out its assets and the user taps them. */
fun native() {
    setUp(AdExample.activity, AdExample.server.url())
    var loaded: RTBNativeAd? = null
    RTBNativeAdLoader(AdExample.activity, object : RTBNativeAdLoadDelegate {
        override fun nativeAdDidReceiveAd(rtbNativeAd: RTBNativeAd, bidInfo: RTBBidInfo, bidder: String) {
            say("nativeAdDidReceiveAd $rtbNativeAd $bidInfo $bidder")
            loaded = rtbNativeAd
        }

        override fun nativeAdDidFailToReceiveAd(errorMessage: String, bidder: String) {
            say("nativeAdDidFailToReceiveAd $errorMessage $bidder")
        }
    }).load(RTBNativeAdRequestConfiguration(2, BUNDLE))
    until { AdExample.callbacks.isNotEmpty() }
    val ad = loaded ?: return
    val layout = LinearLayout(AdExample.activity).apply { orientation = LinearLayout.VERTICAL }
    for (text in listOf(ad.title, ad.body, "Rating ${ad.rating}", ad.callToAction)) {
        layout.addView(TextView(AdExample.activity).apply { this.text = text; textSize = 18f; setTextColor(Color.BLACK) })
    }
    AdExample.content.addView(layout)
    ad.setListener(object : RTBNativeAdInteractionDelegate {
        override fun nativeAdDidRecordClick(rtbNativeAd: RTBNativeAd, bidder: String) = say("nativeAdDidRecordClick $bidder")
        override fun nativeAdDidPauseForAd(rtbNativeAd: RTBNativeAd, bidder: String) = say("nativeAdDidPauseForAd $bidder")
        override fun nativeAdDidResumeAfterAd(rtbNativeAd: RTBNativeAd, bidder: String) = say("nativeAdDidResumeAfterAd $bidder")
    })
    ad.trackImpression(layout)
    pause()
    shot("native")
    StartGame.tap(layout)
    pause()
    shot("native-clicked")
}

/** A full screen ad loads and shows in RTBFullscreenActivity; the user closes it once its close button shows. */
fun fullscreen() {
    setUp(AdExample.activity, AdExample.server.url())
    val ad = RTBFullscreenAd(AdExample.activity)
    ad.delegate = object : RTBFullscreenDelegate {
        override fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, bidInfo: RTBBidInfo, networkName: String) =
            say("fullscreenAdDidReceiveAd $bidInfo $networkName")
        override fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String) =
            say("fullscreenAdDidFailToReceiveAd $error $networkName")
        override fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String) =
            say("fullscreenAdDidRecordClick $networkName")
        override fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String) =
            say("fullscreenAdDidPauseForAd $networkName")
        override fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String) =
            say("fullscreenAdDidResumeAfterAd $networkName")
    }
    ad.load(RTBFullscreenRequestConfiguration(3, BUNDLE, false))
    until { AdExample.callbacks.isNotEmpty() }
    println("show: " + ad.show(AdExample.activity))
    waitMs(200)
    shot("fullscreen")
    find(StartGame.top(), WebView::class.java)?.let { println("creative: " + shadowOf(it).lastLoadDataWithBaseURL.data.substringAfter("</script>")) }
    until { visible("closeButton") }
    shot("fullscreen-close-shown")
    if (!visible("closeButton")) return
    StartGame.tap(StartGame.find("closeButton"))
    until { AdExample.callbacks.last().startsWith("fullscreenAdDidResumeAfterAd") }
    shot("fullscreen-closed")
}

/** A rewarded video loads (its VAST media file cached from the server), shows in VastRewardedActivity, plays to its end for
 *  the reward, and the user closes it. */
fun rewarded() {
    setUp(AdExample.activity, AdExample.server.url())
    AdExample.server.put("/video.mp4", File("src/test/resources/ads/rtb-rewarded.mp4"))
    AdExample.server.put("/endcard.png", File("src/test/resources/ads/image.png"))
    devicePlays(5000)
    val ad = RTBRewardedVideoAd(AdExample.activity)
    ad.delegate = rewardedDelegate()
    println("load: " + ad.load(RTBRewardedVideoRequestConfiguration(4, BUNDLE)))
    until { AdExample.callbacks.isNotEmpty() }
    println("load while an ad is held: " + ad.load(RTBRewardedVideoRequestConfiguration(4, BUNDLE)))
    println("show: " + ad.show(AdExample.activity))
    waitMs(1500)
    shot("rewarded-playing")
    until { visible("rtbsdk_button_fullscreen_close") }
    shot("rewarded-close-shown")
    until { AdExample.callbacks.any { it.startsWith("rewardedVideoAdDidReceiveReward") } }
    // An ad with a companion shows it as its end card once loaded
    waitMs(1000)
    shot("rewarded-finished")
    if (!visible("rtbsdk_button_fullscreen_close")) return
    StartGame.tap(StartGame.find("rtbsdk_button_fullscreen_close"))
    until { AdExample.callbacks.last().startsWith("rewardedVideoAdDidResumeAfterAd") }
    shot("rewarded-closed")
}

/** A rewarded video with no fill: the failure callback, and nothing to show. */
fun rewardedNofill() {
    setUp(AdExample.activity, AdExample.server.url())
    val ad = RTBRewardedVideoAd(AdExample.activity)
    ad.delegate = rewardedDelegate()
    ad.load(RTBRewardedVideoRequestConfiguration(4, BUNDLE))
    until { AdExample.callbacks.isNotEmpty() }
    println("show: " + ad.show(AdExample.activity))
    shot("rewarded-nofill")
}

/** The device's media player: under Robolectric it plays any file as a video of this length. */
fun devicePlays(millis: Int) {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(millis, 0) }
}

/** The device's media player when it can't play the file it is given: it never prepares, and tells its error listener. */
fun deviceCannotPlay() {
    var player: ShadowMediaPlayer? = null
    ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    ShadowMediaPlayer.setMediaInfoProvider {
        val failing = player
        Handler(Looper.getMainLooper()).post { failing?.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED) }
        ShadowMediaPlayer.MediaInfo(0, -1)
    }
}

fun rewardedDelegate() = object : RTBRewardedVideoDelegate {
    override fun rewardedVideoAdDidReceiveAd(rewardedVideoAd: RTBRewardedVideoAd, bidInfo: RTBBidInfo, placementID: String) =
        say("rewardedVideoAdDidReceiveAd $bidInfo $placementID")
    override fun rewardedVideoAdDidFailToReceiveAd(rewardedVideoAd: RTBRewardedVideoAd, errorCode: String, errorMessage: String) =
        say("rewardedVideoAdDidFailToReceiveAd $errorCode $errorMessage")
    override fun rewardedVideoAdDidPauseForAd(rewardedVideoAd: RTBRewardedVideoAd, placementID: String) =
        say("rewardedVideoAdDidPauseForAd $placementID")
    override fun rewardedVideoAdDidRecordClick(rewardedVideoAd: RTBRewardedVideoAd, placementID: String) =
        say("rewardedVideoAdDidRecordClick $placementID")
    override fun rewardedVideoAdDidResumeAfterAd(rewardedVideoAd: RTBRewardedVideoAd, placementID: String) =
        say("rewardedVideoAdDidResumeAfterAd $placementID")
    override fun rewardedVideoAdDidReceiveReward(rewardedVideoAd: RTBRewardedVideoAd, placementID: String) =
        say("rewardedVideoAdDidReceiveReward $placementID")
}

fun bannerDelegate() = object : RTBBannerViewDelegate {
    override fun bannerViewDidReceiveAd(bannerView: RTBBannerView, bidInfo: RTBBidInfo, networkName: String) =
        say("bannerViewDidReceiveAd $bidInfo $networkName")
    override fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String) =
        say("bannerViewDidFailToReceiveAd $error $networkName")
    override fun bannerViewDidFailToRender(error: String, networkName: String) =
        say("bannerViewDidFailToRender $error $networkName")
    override fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String) =
        say("bannerViewDidRecordClick $networkName")
    override fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String) =
        say("bannerViewDidPauseForAd $networkName")
    override fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String) =
        say("bannerViewDidResumeAfterAd $networkName")
}

/** A tap on the creative's first link: the WebView hands the link's URL to its client, as a tap on a device does. */
@Suppress("DEPRECATION")
fun tapLink(creative: WebView, html: String) {
    val link = Regex("href=\"([^\"]*)\"").find(html) ?: return
    shadowOf(creative).webViewClient.shouldOverrideUrlLoading(creative, link.groupValues[1])
}

/** Runs the main looper while the SDK's requests go to the server, until done or about 10 s have passed. */
fun until(done: () -> Boolean) {
    for (i in 0 until 400) {
        if (done()) return
        waitMs(100)
        Thread.sleep(25)
    }
}

/** Lets the trackers the SDK fires reach the server. */
fun pause() {
    for (i in 0 until 8) {
        waitMs(50)
        Thread.sleep(25)
    }
}

fun visible(id: String) = try {
    StartGame.find(id).isShown
} catch (e: IllegalStateException) {
    false
}

fun <T : View> find(view: View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
    return null
}
