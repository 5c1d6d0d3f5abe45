// Stand-in for the Open Measurement SDK (the IAB OM SDK build the RTB SDK bundles, com.iab.omid.library.addapptr),
// which is not in this build: one measurement session of a native video ad (the view it watches, its friendly
// obstructions, started and finished) and the types that configure it. It measures nothing; it logs what it is told.
package com.iab.omid.library.addapptr.adsession

import android.util.Log
import android.view.View

enum class CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }

enum class ImpressionType { DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String): Partner {
            require(name.isNotBlank() && version.isNotBlank()) { "Name or version is empty" }
            return Partner(name, version)
        }
    }
}

/**
 * This stub has no factory, so no instance can be made. The OM SDK builds these through
 * createVerificationScriptResource methods.
 */
class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: java.net.URL, val parameters: String?)

class AdSessionContext private constructor(val partner: Partner, val omidJsScript: String, val verificationScripts: List<VerificationScriptResource>) {
    companion object {
        /**
         * contentUrl and customReferenceData are dropped here. The verification list is copied.
         */
        @JvmStatic
        fun createNativeAdSessionContext(partner: Partner, omidJsScript: String, verificationScripts: List<VerificationScriptResource>,
                                         contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, omidJsScript, ArrayList(verificationScripts))
    }
}

class AdSessionConfiguration private constructor(val creativeType: CreativeType, val impressionOwner: Owner, val mediaEventsOwner: Owner) {
    companion object {
        /**
         * impressionType and isolateVerificationScripts are ignored. The only check is that the
         * impression owner is not NONE.
         */
        @JvmStatic
        fun createAdSessionConfiguration(creativeType: CreativeType, impressionType: ImpressionType, impressionOwner: Owner,
                                         mediaEventsOwner: Owner, isolateVerificationScripts: Boolean): AdSessionConfiguration {
            require(impressionOwner != Owner.NONE) { "Impression owner is none" }
            return AdSessionConfiguration(creativeType, impressionOwner, mediaEventsOwner)
        }
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    var adView: View? = null
        private set
    val obstructions = ArrayList<View>()
    var started = false
        private set
    var finished = false
        private set
    internal var hasAdEvents = false

    fun registerAdView(view: View?) {
        if (!finished) adView = view
    }

    /**
     * The purpose and detailed reason are ignored, so the stub keeps only the view.
     */
    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose?, detailedReason: String?) {
        if (!finished && view !in obstructions) obstructions.add(view)
    }

    fun start() {
        if (started) return
        started = true
        log("session started, ${configuration.creativeType}, partner ${context.partner.name}")
    }

    fun finish() {
        if (finished) return
        finished = true
        adView = null
        obstructions.clear()
        log("session finished")
    }

    internal fun checkRunning() {
        check(started) { "AdSession is not started" }
        check(!finished) { "AdSession is finished" }
    }

    companion object {
        /**
         * This stub does not check that the SDK is active. The OM SDK throws IllegalStateException
         * ("Method called before OM SDK activation") here.
         */
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) = AdSession(configuration, context)

        internal fun log(message: String) {
            Log.d("OMID", message)
        }
    }
}

/** The ad's loaded and impression events of a session. */
class AdEvents private constructor(private val session: AdSession) {
    fun loaded(properties: com.iab.omid.library.addapptr.adsession.media.VastProperties) {
        session.checkRunning()
        AdSession.log("loaded, $properties")
    }

    companion object {
        @JvmStatic
        fun createAdEvents(session: AdSession): AdEvents {
            check(!session.hasAdEvents) { "AdEvents already exists for AdSession" }
            check(!session.finished) { "AdSession is finished" }
            session.hasAdEvents = true
            return AdEvents(session)
        }
    }
}
