// Stand-in for the RTB SDK's cached VAST ad (cache.CacheAdInfo; its files also name it loader.CacheAdInfo), which is
// not in this build: what loader.AdCacheLoader read from the VAST answer, with the local copy of its media file.
package cache

import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Icon
import com.melnoto.sdk.internal.vast.core.vpaid.models.vast.Tracking

class CacheAdInfo(
    /** The cached media file */
    val videoPath: String,
    val mediaUrl: String,
    /** Seconds of the linear ad's <Duration> */
    val duration: Int,
    val impressionUrls: ArrayList<String>,
    val trackingUrls: ArrayList<Tracking?>,
    val clickThrough: String?,
    val clickTrackers: ArrayList<String>,
    val errorUrls: ArrayList<String>,
    val icon: Icon?,
    val companionAd: CompanionAd?,
) {
    /** Seconds until the player may be closed; the linear ad's skipoffset, or the bid's close delay. */
    var skipAdTime: Int = 0
    var vpaidCreativeURL: String? = null
}

/** A companion (end card) image of the VAST answer. */
class CompanionAd(val resourceUrl: String?)
