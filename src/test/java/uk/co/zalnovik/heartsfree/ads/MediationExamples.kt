/*
 * Calls the mediation layer's parts as an embedding app would, printing what they return through
 * say() and taking screenshots through shot(); each example first initialises the layer with the
 * host activity. consent() stores TCF strings in the app's default preferences and reads them back
 * through the layer. rewarded() runs HouseRewardedVideo, an ad served by the app itself, through
 * load, show, reward and close, with a listener that prints each notification. debug() sets up
 * state and an accelerometer with debugScreen(), opens the screen with shake() and walks its
 * sections with taps and back(). Nothing here resets the flags and lists set on the layer's static
 * state.
 */
package uk.co.zalnovik.heartsfree.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.PPIDManager
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentConfiguration
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import uk.co.zalnovik.heartsfree.R
import uk.co.zalnovik.heartsfree.StartGame
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.AdExample.say
import uk.co.zalnovik.heartsfree.AdExample.shot

/** The mediation layer's own jobs, as an app that embeds it calls them (README, ad SDK examples). */
object MediationExamples {
    /** The consent a CMP left in the app's preferences, read by the layer; the managed consent's one "needs UI" call; the PPID. */
    @JvmStatic
    fun consent() {
        val activity = AdExample.activity
        AATKit.init(activity)
        // storeConsent commits synchronously, so the strings are in place when the reader below is
        // created.
        storeConsent(activity, "1101", "0100", "1~89.2977~dv.", true)
        val reader = TCF2ConsentReader(activity)
        for (purpose in 1..5) say("TCF purpose $purpose consent: ${reader.consentForPurpose(purpose)}")
        say("TCF vendor 2 consent: ${reader.consentForVendor(2)}, legitimate interest for vendor 1: ${reader.legitimateInterestForVendor(1)}")
        // The additional-partner data is updated before each network is asked about its consent.
        ConsentVendorsHandler.updateMorePartnersData(activity)
        for (network in listOf(AdNetwork.FACEBOOK, AdNetwork.PUBNATIVE, AdNetwork.APPLOVIN, AdNetwork.ADMOB))
            say("additional consent for $network: ${ConsentVendorsHandler.getConsentForNetwork(network)}")
        // The callback is set before the opt-in and consent-required flags change, so any notice
        // that follows from those changes reaches it.
        ManagedConsentManager.setCallbackToConsentNeedsUi { say("managed consent needs its UI") }
        ManagedConsentManager.consentoptin = true
        ManagedConsentManager.consentoptin = true
        ConsentHelper.isConsentRequired = true
        PPIDManager.automaticPpidEnabled = true
        // getPPID is called twice in one line, so the two values printed can be compared.
        say("PPID: ${PPIDManager.getPPID()}, again: ${PPIDManager.getPPID()}")
        shot("consent")
    }

    /** A rewarded ad of the layer: loaded, shown, rewarded and closed, each step reaching the app's listener. */
    @JvmStatic
    fun rewarded() {
        AATKit.init(AdExample.activity)
        val ad = HouseRewardedVideo()
        ad.setRewardedAdSSVInfo(RewardedAdSSVInfo("player-1", "level=3"))
        ad.interactionListener = listener()
        // The load result only says whether loading started. The loaded notice is posted and
        // arrives later, hence the 500 ms wait before isReady.
        say("load started: ${ad.load(AdExample.activity, AdConfig(AdNetwork.ADMOB, "house:rewarded"), "waterfall-1", null)}")
        AdExample.waitMs(500)
        say("ready: ${ad.isReady()}")
        say("show started: ${ad.show()}")
        shot("shown")
        // watchToEnd finishes the ad by hand: reward, removal of the view, then dismissal.
        ad.watchToEnd()
        AdExample.waitMs(200)
        shot("closed")
        say("ready after closing: ${ad.isReady()}")
    }

    /**
     * The debug screen: a shake opens it with the layer's state, its sections open in turn, the debug log switches on, the
     * report is shared and the screen closes; the app opens it again itself.
     */
    @JvmStatic
    fun debug() {
        val activity = AdExample.activity
        // debugScreen must come first, because it enables the screen and registers the
        // accelerometer that the shake is read from.
        val helper = debugScreen(activity)
        shake(activity)
        shot("home")
        StartGame.tap(StartGame.find("placement_button"))
        shot("placements")
        StartGame.tap(StartGame.find("frame_layout"))
        shot("placement info")
        StartGame.tap(StartGame.find("button_creatives_hostory"))
        shot("creative history")
        // Three backs leave the creative history, placement info and placements screens, in that
        // order, and return to the home screen.
        repeat(3) { back() }
        for (section in listOf("consent_button", "third_parties_button")) {
            StartGame.tap(StartGame.find(section))
            // Each screenshot is named without the "_button" suffix, as "consent" and
            // "third_parties".
            shot(section.removeSuffix("_button"))
            back()
        }
        StartGame.tap(StartGame.find("switch_debug_log"))
        AdExample.waitMs(50)
        // The print shows whether the tap turned on verbose logging.
        say("debug log: ${Logger.isLoggable(Log.VERBOSE)}")
        StartGame.tap(StartGame.find("shareToEmail"))
        AdExample.waitMs(100)
        // The share goes out as an intent; the last intent StartGame recorded, if any, is printed
        // with describe().
        StartGame.opened.lastOrNull()?.let { say("shares: ${describe(it)}") }
        StartGame.tap(StartGame.find("close_button"))
        shot("closed")
        // The ?. prints null when the helper has no dialog.
        say("shown: ${helper.dialog?.isShowing}")
        // The second opening comes from the app itself, without a shake.
        helper.showDebugDialog()
        AdExample.waitMs(100)
        shot("opened again")
        say("shown: ${helper.dialog?.isShowing}")
    }

    /** The layer's state that the debug screen shows, an accelerometer, and the screen enabled as the app enables it. */
    fun debugScreen(activity: Activity): DebugScreenHelper {
        AATKit.init(activity)
        // These lists grow on every call; only the placements below are guarded against being
        // added twice.
        SupportedNetworks.networks += listOf(AdNetwork.ADMOB, AdNetwork.APPLOVIN, AdNetwork.KIDOZ, AdNetwork.TAPPX)
        SupportedNetworks.disabledNetworks += AdNetwork.FACEBOOK
        SupportedNetworks.networksWithRemovedSdks += AdNetwork.INMOBI
        ConsentHelper.configuration = ConsentConfiguration(CMPImplementation("SourcePoint CMP", ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2))
        AdRequestParams.setTestApp(null, 154)
        // Placements are added only when none exist, so calling debugScreen again does not
        // duplicate them.
        if (PlacementBuilder.getPlacements().isEmpty()) {
            // A plain blue 320 by 50 bitmap is the banner's creative snapshot in its single
            // history entry.
            val snapshot = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 110, 200)) }
            PlacementBuilder.add(PlacementImplementation(AdType.BANNER, "MainBanner").apply {
                debugInfo = PlacementDebugInfo("MainBanner", "Banner320x50", PlacementDebugInfo.FrequencyCappingDebugInfo(3, 0, 10, 0, 0, 0),
                    30, 0, 0, "KIDOZ", false, true, arrayOf(PlacementHistoryInfo("KIDOZ", "123:token", 1_700_000_000_000, snapshot, "creativeId:42")), "KIDOZ")
            })
            PlacementBuilder.add(PlacementImplementation(AdType.REWARDED, "Rewarded"))
        }
        // A Robolectric accelerometer is added to the activity's sensor manager, so shake() finds
        // it as the default accelerometer.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensor).setMaximumRange(39.2f)
        shadowOf(activity.getSystemService(SensorManager::class.java)).addSensor(sensor)
        // The delegate gives the helper the application and activity it works in, and the screen
        // is configured before it is enabled.
        return DebugScreenHelper(object : DebugScreenHelper.Delegate {
            override fun getApplication() = activity.application
            override fun getActivity() = activity
        }).apply {
            configureDebugScreen(AATKitDebugScreenConfiguration(null, R.drawable.face_01, "Hearts Free",
                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left, "support@example.com"))
            enableDebugScreen(true)
        }
    }

    /** The user presses the back key: the top window (a dialog) gets it. */
    fun back() {
        val top = StartGame.top()
        // Down then up, like a real key press, sent to the top window so an open dialog gets it
        // rather than the activity.
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        AdExample.waitMs(100)
    }

    /** The user shakes the device: the accelerometer reads 25 m/s² sideways beside gravity. */
    fun shake(activity: Activity) {
        val sensorManager = activity.getSystemService(SensorManager::class.java)!!
        // A single event with 25 on x and gravity on z, delivered to the listeners registered with
        // the sensor manager.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!)
            .setValues(floatArrayOf(25f, 0f, SensorManager.GRAVITY_EARTH)).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
        AdExample.waitMs(100)
    }

    /**
     * Prints a share intent on one line: its action, type, recipients, subject, attached URIs and
     * text, with newlines in the text shown as " / ".
     */
    fun describe(intent: Intent) = "${intent.action} ${intent.type} to ${intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList()}, " +
        "subject \"${intent.getStringExtra(Intent.EXTRA_SUBJECT)}\", screenshots ${intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)}, " +
        "text \"${intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()?.replace("\n", " / ")}\""

    fun storeConsent(context: Context, purposes: String?, vendors: String?, additional: String?, legitimate: Boolean) {
        // The package name plus "_preferences" is the app's default shared preferences file, where
        // the TCF keys are read from; commit() writes before returning.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit().apply {
            putString("IABTCF_PurposeConsents", purposes)
            putString("IABTCF_VendorConsents", vendors)
            // putString with a null value removes the key; legitimate is stored as "1" or "0".
            putString("IABTCF_VendorLegitimateInterests", if (legitimate) "1" else "0")
            putString("IABTCF_AddtlConsent", additional)
        }.commit()
    }

    /** The app's listener: prints each notification. */
    fun listener() = object : Ad.Listener {
        override fun onAdLoaded(ad: Ad) = say("loaded")
        override fun onAdFailedToLoad(ad: Ad, message: String?) = say("failed to load: $message")
        override fun onAdShown(ad: Ad) = say("shown")
        override fun onAdClicked(ad: Ad) = say("clicked")
        override fun onPauseForAd(ad: Ad) = say("pause for ad")
        override fun onUserEarnedIncentive(ad: Ad, reward: AATKitReward?) = say("reward: ${reward?.amount} ${reward?.currency}")
        override fun onNetworkImpression(ad: Ad, impression: AATKitNetworkImpression?) = say("impression: $impression")
        override fun onAdDismissed(ad: Ad) = say("closed")
    }

    /** A rewarded ad that the app serves itself: it loads at once and shows a full screen text until it is watched. */
    class HouseRewardedVideo : RewardedVideoAd() {
        private var view: TextView? = null

        override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
            // Posting the notice makes "loaded" arrive after load() has returned true, not during
            // the call.
            handler.post { notifyListenerThatAdWasLoaded() }
            return true
        }

        override fun showInternal(): Boolean {
            // Refuses to show until the loaded notice has made the ad ready.
            if (!isReady()) return false
            view = TextView(activity).apply {
                // The text prints null for any part of info that is missing.
                text = "Rewarded ad for ${info?.userId} (${info?.customString})"
                setBackgroundColor(Color.DKGRAY)
                setTextColor(Color.WHITE)
            }
            AdExample.content.addView(view)
            // Pause for ad is announced before shown, and the listener prints them in that order.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }

        fun watchToEnd() {
            notifyListenerThatUserEarnedIncentive(AATKitReward("coins", "10"))
            // The view is removed before the dismissal notice, so the "closed" screenshot shows
            // the content without it.
            AdExample.content.removeView(view)
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun unloadInternal() {
            // Only the reference is dropped; watchToEnd has already taken the view off the screen.
            view = null
        }
    }
}
