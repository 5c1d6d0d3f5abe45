// Stand-in for the display SDK's missing ad-load reporter (its remote logger): logs each step of an ad call through
// android.util.Log.
package reporting

import android.util.Log
import model.AdPlacement

open class AdLoadReporter {
    open fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) {
        Log.d(TAG, "ad request for page ${adPlacement.pageId}: $url $parameters")
    }

    open fun onAdResponse(response: String, isEmpty: Boolean) {
        Log.d(TAG, if (isEmpty) "empty ad response" else "ad response of ${response.length} characters")
    }

    open fun onAdRequestTimeout(exception: Exception) {
        Log.w(TAG, "ad request timed out: ${exception.message}")
    }

    open fun onAdRequestError(exception: Exception) {
        Log.w(TAG, "ad request failed: $exception")
    }

    private companion object {
        const val TAG = "AdLoadReporter"
    }
}
