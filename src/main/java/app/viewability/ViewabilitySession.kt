/*
 * Wraps one Open Measurement (OMID) native ad session that tracks a rewarded video view.
 * startSession must run first: it builds the context and configuration, registers the view,
 * creates the ad and media event objects and starts the session. sendLoaded, startMedia and
 * onVolumeChanged then report through those objects and send nothing while theirs is null. Flags
 * stop one-time events from repeating. Every OMID call sits in a try block, so an Exception is
 * logged and not rethrown.
 */
package app.viewability

import com.iab.omid.library.addapptr.adsession.AdEvents
import com.iab.omid.library.addapptr.adsession.AdSession
import com.iab.omid.library.addapptr.adsession.AdSessionConfiguration
import com.iab.omid.library.addapptr.adsession.AdSessionContext
import com.iab.omid.library.addapptr.adsession.CreativeType
import com.iab.omid.library.addapptr.adsession.ImpressionType
import com.iab.omid.library.addapptr.adsession.Owner
import com.iab.omid.library.addapptr.adsession.VerificationScriptResource
import com.iab.omid.library.addapptr.adsession.media.MediaEvents
import com.iab.omid.library.addapptr.adsession.media.Position
import com.iab.omid.library.addapptr.adsession.media.VastProperties

import ad.RewardedVideoView

import app.util.AdSessions
import logging.LogTag
import logging.Log2

class ViewabilitySession {
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null
    /**
     * Set once start is reported, so startMedia sends it only once per session.
     */
    var mediaStarted = false
    var adFinished = false
    var adPaused = false
    var adSkipped = false
    var mediaEnded = false
    var firstQuartileSent = false
    var midpointSent = false
    var thirdQuartileSent = false
    var nativeSessionTag: LogTag =
        LogTag { nativeVideoSessionName() }
    val logSource: LogTag get() = nativeSessionTag
    /**
     * Starts true to match the volume of 0 sent by startMedia, so the first unmute counts as a
     * change.
     */
    var muted = true
    val sessionTag: LogTag =
        LogTag { adSessionName() }
    val verificationScripts = ArrayList<VerificationScriptResource>()

    companion object {
        @JvmStatic
        fun adSessionName(): String {
            return "GraviteViewabilityAdSession"
        }

        @JvmStatic
        fun nativeVideoSessionName(): String {
            return "GraviteViewabilityNativeVideoAdSession"
        }
    }

    fun sendLoaded() {
        val sessionTag: LogTag =
            nativeSessionTag

        try {
            // Describes a non-skippable, non-autoplay, standalone ad. loaded is sent only if
            // startSession created adEvents.
            val vastProperties: VastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(false, Position.STANDALONE)

            if (adEvents != null) {
                adEvents!!.loaded(vastProperties)
                return
            }
        } catch (e: Exception) {
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(sessionTag, "OM SDK Ad Session - Exception $e"))
            }
        }
    }

    fun startMedia(videoDuration: Float) {
        val localTag: LogTag =
            nativeSessionTag

        try {
            if (mediaEvents != null && !mediaStarted) {
                // Reports the duration with a start volume of 0. For example, startMedia(30f)
                // sends 30 seconds, and a second call is ignored.
                mediaEvents!!.start(videoDuration, 0.0f)
                mediaStarted = true
            }
        } catch (e: Exception) {
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(localTag, "OM SDK Ad Session - Exception $e"))
            }
        }
    }

    fun startSession(view: RewardedVideoView, verificationScripts: ArrayList<VerificationScriptResource>?) {
        val localTag: LogTag =
            nativeSessionTag
        if (verificationScripts != null) {
            // Appends, so scripts from each call build up in the list passed to the context.
            this.verificationScripts.addAll(verificationScripts)
        }
        try {
            val context = AdSessionContext.createNativeAdSessionContext(
                AdSessions.partner,
                AdSessions.omidJsScript,
                this.verificationScripts,
                "",
                ""
            )
            // Native owners for both impressions and media events mean the app side, not a script,
            // must send those events.
            val config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false
            )
            adSession = AdSession.createAdSession(config, context)
            if (adSession != null) {
                adSession!!.registerAdView(view)
            }
            if (adSession != null) {
                adEvents = AdEvents.createAdEvents(adSession!!)
            }
            // A failure here leaves mediaEvents null while the session still starts, so only media
            // reporting is lost.
            try {
                if (adSession != null) {
                    mediaEvents = MediaEvents.createMediaEvents(adSession!!)
                }
            } catch (e: Exception) {
                if (Log2.isLoggable(6)) {
                    Log2.log(6, Log2.format(localTag, "OM SDK Ad Session - Exception $e"))
                }
            }
            // The event objects are created before start because OMID requires them to exist
            // before the session starts.
            if (adSession != null) {
                adSession!!.start()
            }
        } catch (e: Exception) {
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(localTag, "OM SDK Ad Session - Exception $e"))
            }
        }
    }

    fun onVolumeChanged(mute: Boolean) {
        val localTag: LogTag =
            nativeSessionTag
        try {
            // Repeating the current value does nothing. From the default, unmuting sends volume 1
            // and muting again sends 0. The muted state still updates when no event can be sent.
            if (mute != muted) {
                muted = mute
                if (mediaEvents != null && !mediaEnded) {
                    mediaEvents!!.volumeChange(if (mute) 0f else 1f)
                }
            }
        } catch (e: Exception) {
            if (Log2.isLoggable(6)) {
                Log2.log(6, Log2.format(localTag, "OM SDK Ad Session - Exception $e"))
            }
        }
    }
}
