/*
 * Drives the ad mediation library's network adapters one at a time inside the example activity,
 * each with a placement key and sometimes an extra key string. Progress goes out through say, and
 * screenshots through shot. Most functions go through load, which picks the load call by the ad's
 * kind, adds a banner's view to the content, waits, then asks ready and show. Functions whose
 * adapters make HTTP calls first point a system property (tappx.url, feedad.url or calsavex.url)
 * at AdExample.server. They then poll AdExample.callbacks with until for entries such as loaded,
 * failed… or reward… before reading results. The banner, DisplayIO and RTB functions build their
 * AdConfig and call load on the adapter themselves, because they need a different size, key form
 * or extra steps.
 */
package uk.co.zalnovik.heartsfree.ads

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.NativeAd
import android.content.pm.PackageInfo
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.taltator.addapptr.internal.ad.banners.DisplayIOBanner
import com.taltator.addapptr.internal.ad.banners.GraviteRTBBanner
import com.taltator.addapptr.internal.ad.banners.IronSourceBanner
import com.taltator.addapptr.internal.ad.banners.MintegralBanner
import com.taltator.addapptr.internal.ad.fullscreens.MintegralFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AppLovinMaxNativeAd
import com.taltator.addapptr.internal.ad.rewardedvideos.AdMobRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinMaxRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.DFPRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FacebookRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.GraviteRTBRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.HuaweiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.InMobiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.IronSourceRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.UnityRewardedVideo
import com.taltator.addapptr.internal.ad.banners.KidozBanner
import com.taltator.addapptr.internal.ad.fullscreens.KidozFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SuperAwesomeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.TappxFullscreen
import com.taltator.addapptr.internal.ad.rewardedvideos.FeedAdRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.KidozRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmaatoRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmartAdServerRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SuperAwesomeRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.TappxRewardedVideo
import com.taltator.addapptr.internal.config.AdConfig
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.AdExample.say
import uk.co.zalnovik.heartsfree.AdExample.shot
import uk.co.zalnovik.heartsfree.AdExample.waitMs
import uk.co.zalnovik.heartsfree.StartGame

/** The mediation layer's network adapters, each given a placement key and the app's activity, as the layer loads them. */
object AdapterExamples {
    /** Loads one adapter's ad with that key, prints what it reports, and shows a banner's view. */
    fun load(ad: Ad, network: AdNetwork, key: String, extra: String? = null) {
        // The library is initialised on every call, so any network function can be the first one
        // run.
        AATKit.init(AdExample.activity)
        ad.interactionListener = MediationExamples.listener()
        // Native ads fall into the else branch and get FULLSCREEN, because only banners are told
        // apart.
        val config = AdConfig(network, key, extra, if (ad is BannerAd) AdType.BANNER else AdType.FULLSCREEN)
        // Each kind has its own load signature: banners take a 320x50 size, and banners and
        // fullscreens take the "waterfall-1" name. Any other Ad subclass is not loaded, and
        // started is false.
        val started = when (ad) {
            is BannerAd -> ad.load(AdExample.activity, config, BannerSize.Banner320x50, null, "waterfall-1", null)
            is FullscreenAd -> ad.load(AdExample.activity, config, "waterfall-1", null)
            is NativeAd -> ad.load(AdExample.activity, config, null)
            else -> false
        }
        say("${ad.javaClass.simpleName} load started: $started")
        // A banner whose adapter made no view adds nothing to the content.
        if (ad is BannerAd) ad.bannerView?.let { AdExample.content.addView(it) }
        AdExample.waitMs(300)
        // ready and show are asked even when the load did not start, so the output also records
        // what a failed adapter returns.
        say("${ad.javaClass.simpleName} ready: ${ad.isReady()}, shows: ${ad.show()}")
        shot(ad.javaClass.simpleName)
    }

    @JvmStatic fun admob() = load(AdMobRewardedVideo(), AdNetwork.ADMOB, "ca-app-pub-1:1234")

    /**
     * The fourth argument becomes AdConfig's extra: a pipe-separated list of key=value pairs that
     * the adapter reads beside the key.
     */
    @JvmStatic fun dfp() = load(DFPRewardedVideo(), AdNetwork.DFP, "/6499/rewarded", "prebidHost=rubicon|prebidAccount=1001|prebidAdUnit=unit-1")

    @JvmStatic fun facebook() = load(FacebookRewardedVideo(), AdNetwork.FACEBOOK, "12345_67890")

    @JvmStatic fun applovin() = load(AppLovinRewardedVideo(), AdNetwork.APPLOVIN, "sdkkey:zone1")

    @JvmStatic fun applovinmax() {
        load(AppLovinMaxRewardedVideo(), AdNetwork.APPLOVINMAX, "sdkkey:unit1")
        // The native adapter goes through load's NativeAd branch, with a FULLSCREEN config and no
        // waterfall name.
        load(AppLovinMaxNativeAd(), AdNetwork.APPLOVINMAX, "sdkkey:native1")
    }

    @JvmStatic fun mintegral() {
        load(MintegralBanner(), AdNetwork.MINTEGRAL, "app1:key1:placement1:unit1")
        load(MintegralFullscreen(), AdNetwork.MINTEGRAL, "app1:key1:placement2:unit2", "isAppOpen=1")
        // The same fullscreen adapter is loaded twice: first with a four-part key and an isAppOpen
        // extra, then with only a two-part key.
        load(MintegralFullscreen(), AdNetwork.MINTEGRAL, "app1:key1")
    }

    @JvmStatic fun ironsource() {
        load(IronSourceBanner(), AdNetwork.IRONSOURCENEW, "appkey:0")
        load(IronSourceRewardedVideo(), AdNetwork.IRONSOURCENEW, "appkey:1")
    }

    @JvmStatic fun unity() = load(UnityRewardedVideo(), AdNetwork.UNITY, "1234567:rewardedVideo")

    @JvmStatic fun inmobi() = load(InMobiRewardedVideo(), AdNetwork.INMOBI, "inmobi:account1:1600000000000")

    @JvmStatic fun huawei() = load(HuaweiRewardedVideo(), AdNetwork.HUAWEI, "testx9dtjwj8hp")

    /** KidoZ: the multi-size banner, the interstitial and the rewarded ad each report KidoZ's no fill. */
    @JvmStatic fun kidoz() {
        AATKit.init(AdExample.activity)
        val banner = KidozBanner()
        banner.interactionListener = MediationExamples.listener()
        // This banner is loaded directly, because it needs BannerSize.MultipleSizes and the
        // two-argument AdConfig. Its view is never added and show is not asked, unlike in load.
        say("KidozBanner load started: ${banner.load(AdExample.activity, AdConfig(AdNetwork.KIDOZ, "123:token"), BannerSize.MultipleSizes, null, "waterfall-1", null)}")
        AdExample.waitMs(300)
        load(KidozFullscreen(), AdNetwork.KIDOZ, "123:token")
        load(KidozRewardedVideo(), AdNetwork.KIDOZ, "123:token")
    }

    @JvmStatic fun superawesome() {
        load(SuperAwesomeFullscreen(), AdNetwork.SUPERAWESOME, "30471")
        load(SuperAwesomeRewardedVideo(), AdNetwork.SUPERAWESOME, "30479")
    }

    /** Tappx asks the stand-in server (tappx.url), which has no ad without -Dad; with an ad the full screen shows. */
    @JvmStatic fun tappx() {
        // The property is set before both loads, so both adapters read the same server address.
        System.setProperty("tappx.url", AdExample.server.url())
        load(TappxFullscreen(), AdNetwork.TAPPX, "pub-1-interstitial")
        load(TappxRewardedVideo(), AdNetwork.TAPPX, "pub-1-rewarded")
        // Waits until two results are in the whole callbacks list, whether loaded or failed, which
        // matches the two loads above.
        until { AdExample.callbacks.count { it.startsWith("failed") || it == "loaded" } == 2 }
    }

    @JvmStatic fun smaato() = load(SmaatoRewardedVideo(), AdNetwork.SMAATO, "1100042525:130563103")

    @JvmStatic fun smart() = load(SmartAdServerRewardedVideo(), AdNetwork.SMARTAD, "104808:663262:12167")

    @JvmStatic fun feedad() {
        System.setProperty("feedad.url", AdExample.server.url())
        load(FeedAdRewardedVideo(), AdNetwork.FEEDAD, "token-1:rewarded-1")
        // Only a failure ends this wait, so a successful load here keeps polling until until gives
        // up.
        until { AdExample.callbacks.any { it.startsWith("failed") } }
    }

    /** DisplayIO: the banner adapter starts the tree's com.calsavex.ads SDK with the key's app id (calsavex.url at the
     * stand-in server's https front, which serves calsavex-init.json's placements) and loads the key's placement: the
     * server's ad bound into the banner view, or the SDK's no fill reported as the load failure. */
    @JvmStatic fun displayio() {
        // Any front left by an earlier example is closed before a new one starts on the current
        // server URL.
        CalsavexExamples.front?.close()
        CalsavexExamples.front = TlsFront.start(AdExample.server.url())
        // The init answer is served from the JSON resource at /serving/init. calsavex.url is then
        // pointed at the https front rather than the server itself.
        AdExample.server.put("/serving/init", File("src/test/resources/ads/calsavex-init.json"))
        System.setProperty("calsavex.url", CalsavexExamples.front.url())
        // Robolectric reports this package as the current WebView provider, so code that asks for
        // one finds it.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo())
        AATKit.init(AdExample.activity)
        val banner = DisplayIOBanner()
        banner.interactionListener = MediationExamples.listener()
        // The key joins APP_ID and the placement with a colon, giving "7000:7006"; the type is
        // given explicitly as BANNER.
        val config = AdConfig(AdNetwork.DISPLAYIO, "${CalsavexExamples.APP_ID}:7006", null, AdType.BANNER)
        say("DisplayIOBanner load started: ${banner.load(AdExample.activity, config, BannerSize.Banner300x250, null, "waterfall-1", null)}")
        // The view is only read once the adapter has reported either a load or a failure.
        until { AdExample.callbacks.any { it == "loaded" || it.startsWith("failed") } }
        banner.bannerView?.let {
            // The grey background makes the banner's area visible in the screenshot, even around a
            // smaller creative.
            it.setBackgroundColor(0xFFBDBDBD.toInt())
            AdExample.content.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        pause()
        // Both sizes print as null when the adapter produced no view.
        say("banner view: ${banner.bannerView?.width}x${banner.bannerView?.height} px")
        say("additional info: ${banner.getAdditionalInfo()}, price: ${banner.getPrice()?.value} ${banner.getPrice()?.currency}")
        shot("DisplayIOBanner")
    }

    /** The RTB network's banner adapter loads the stand-in server's bid (with AdMob and Meta bidders, which have no
     * signals here) and shows it; the user taps the creative's link. */
    @JvmStatic fun rtbBanner() {
        setUp(AdExample.activity, AdExample.server.url())
        val ad = GraviteRTBBanner()
        AATKit.init(AdExample.activity)
        ad.interactionListener = MediationExamples.listener()
        // The extra holds two bidding keys separated by a pipe, and the key puts BUNDLE before the
        // placement number.
        val config = AdConfig(AdNetwork.GRAVITERTB, "$BUNDLE:1", "admobBiddingKey=ca-app-pub-1/banner|metaBiddingKey=app1:placement1", AdType.BANNER)
        say("load started: ${ad.load(AdExample.activity, config, BannerSize.Banner320x50, null, "waterfall-1", null)}")
        // The banner is read once the callbacks list holds more than one entry.
        until { AdExample.callbacks.size > 1 }
        ad.bannerView?.let { AdExample.content.addView(it) }
        say("additional info: ${ad.getAdditionalInfo()}, price: ${ad.getPrice()?.value} ${ad.getPrice()?.currency}, reported as ${ad.getConfigForReporting()}")
        shot("rtb-banner")
        // With no banner view or no WebView inside it, the example ends here, before the tap and
        // the last screenshot.
        val creative = ad.bannerView?.let { find(it, WebView::class.java) } ?: return
        // The link is tapped inside the HTML that the creative's WebView last loaded, as the
        // Robolectric shadow recorded it.
        tapLink(creative, shadowOf(creative).lastLoadDataWithBaseURL.data)
        pause()
        shot("rtb-banner-clicked")
    }

    /** The RTB network's rewarded adapter loads the server's VAST bid, shows it in the RTB SDK's player until the
     * reward, and the user closes it. */
    @JvmStatic fun rtbRewarded() {
        setUp(AdExample.activity, AdExample.server.url())
        // The video file is served at /video.mp4 for the bid's player to fetch.
        AdExample.server.put("/video.mp4", File("src/test/resources/ads/rtb-rewarded.mp4"))
        devicePlays(5000)
        AATKit.init(AdExample.activity)
        val ad = GraviteRTBRewardedVideo()
        ad.interactionListener = MediationExamples.listener()
        // Here AdConfig is built without an ad type, and the rewarded adapter is loaded directly
        // rather than through load.
        say("load started: ${ad.load(AdExample.activity, AdConfig(AdNetwork.GRAVITERTB, "$BUNDLE:4", "metaBiddingKey=app1:placement1"), "waterfall-1", null)}")
        until { AdExample.callbacks.size > 1 }
        say("additional info: ${ad.getAdditionalInfo()}, price: ${ad.getPrice()?.value} ${ad.getPrice()?.currency}")
        say("show started: ${ad.show()}")
        // Playback is given 1.5 s before the first screenshot.
        waitMs(1500)
        shot("rtb-rewarded-playing")
        // The finished screenshot waits until a reward… entry has arrived in callbacks.
        until { AdExample.callbacks.any { it.startsWith("reward") } }
        shot("rtb-rewarded-finished")
        // If the player's close button is not visible, the example stops here, without tapping or
        // taking the closed screenshot.
        if (!visible("rtbsdk_button_fullscreen_close")) return
        StartGame.tap(StartGame.find("rtbsdk_button_fullscreen_close"))
        pause()
        shot("rtb-rewarded-closed")
    }
}
