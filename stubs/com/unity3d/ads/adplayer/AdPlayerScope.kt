// Stand-ins for Unity Ads' ad player scope (a coroutine scope on the dispatcher it is given) and its web view client.
package com.unity3d.ads.adplayer

import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class AdPlayerScope(val dispatcher: CoroutineDispatcher) : CoroutineScope {
    override val coroutineContext: CoroutineContext = dispatcher + SupervisorJob()
}

open class AndroidWebViewClient : WebViewClient()
