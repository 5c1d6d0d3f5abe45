// Stand-in for the Open Measurement SDK (the IAB OM SDK build the RTB SDK bundles, com.iab.omid.library.addapptr),
// which is not in this build: the video events of a session and the VAST properties of its loaded event. It logs them.
package com.iab.omid.library.addapptr.adsession.media

import com.iab.omid.library.addapptr.adsession.AdSession
import com.iab.omid.library.addapptr.adsession.Owner

enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

data class VastProperties(val skippable: Boolean, val skipOffset: Float?, val autoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(autoPlay: Boolean, position: Position) = VastProperties(false, null, autoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    fun start(duration: Float, mediaPlayerVolume: Float) = event("start, duration $duration s, volume $mediaPlayerVolume")

    fun firstQuartile() = event("firstQuartile")

    fun midpoint() = event("midpoint")

    fun thirdQuartile() = event("thirdQuartile")

    fun volumeChange(mediaPlayerVolume: Float) = event("volumeChange $mediaPlayerVolume")

    private fun event(what: String) {
        check(session.started && !session.finished) { "AdSession is not running" }
        android.util.Log.d("OMID", "media $what")
    }

    companion object {
        @JvmStatic
        fun createMediaEvents(session: AdSession): MediaEvents {
            check(session.configuration.mediaEventsOwner == Owner.NATIVE) { "Media events are not owned by native" }
            check(!session.started) { "MediaEvents must be created before the session starts" }
            return MediaEvents(session)
        }
    }
}
