/*
 * Callback for caching an ad. Success passes the info, type, content, id and URLs; failure passes
 * the error.
 */
package ad;

import ads.contentinfo.TypedContent;
import java.util.List;
import cache.CacheAdInfo;

public interface CacheCallback {
    void onCacheSuccess(CacheAdInfo adInfo, String adType, TypedContent content, String adId, List<String> urls);
    void onCacheError(Throwable error);
}
