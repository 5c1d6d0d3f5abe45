// Stand-in for Unity Ads' offerwall bridge, built on its coroutine scope.
package com.unity3d.services.ads.offerwall

import kotlinx.coroutines.CoroutineScope

class OfferwallAdapterBridge(val scope: CoroutineScope)
