// Stand-in for the RTB SDK's loaded rewarded session (ad.AdSession, also named AdSession2) and the cache callback
// wrapper, which are not in this build. The session is what RTBRewardedVideoAd hands to the rewarded activity
// (RewardedActivityBase.currentSession): the ad data, the cached ad and its companion.
package ad

import ads.contentinfo.TypedContent
import ads.contentinfo.VastAdData
import android.content.Context
import android.os.Handler
import android.os.Looper
import cache.CacheAdInfo
import logging.Log2

class AdSession internal constructor(
    internal val controller: VastAdData,
    val adInfo: CacheAdInfo?,
    val vast: String?,
    internal val vpaid: TypedContent?,
    val currentTagInfo: String?,
) {
    val companionAd = adInfo?.companionAd
}

/** Hands the loader's answer to the callback on the main thread, logging failures. */
internal class CacheLoadCallbackWrapper(private val logger: VideoProcessorLogger, context: Context, private val callback: CacheCallback) : CacheCallback {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCacheSuccess(adInfo: CacheAdInfo?, adType: String?, content: TypedContent?, adId: String?, urls: List<String>?) {
        handler.post { callback.onCacheSuccess(adInfo, adType, content, adId, urls) }
    }

    override fun onCacheError(error: Throwable?) {
        if (Log2.isLoggable(6)) Log2.log(6, Log2.format(logger.tagProvider, "Caching the ad failed: ${error?.message}"))
        handler.post { callback.onCacheError(error) }
    }
}
