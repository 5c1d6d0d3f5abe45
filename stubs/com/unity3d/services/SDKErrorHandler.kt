// Stand-in for Unity Ads' coroutine exception handler: logs what its coroutines throw.
package com.unity3d.services

import android.util.Log
import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.request.metrics.SDKMetricsSender
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class SDKErrorHandler(
    val ioDispatcher: CoroutineDispatcher, val alternativeFlowReader: AlternativeFlowReader,
    val sendDiagnosticEvent: SendDiagnosticEvent, val sdkMetricsSender: SDKMetricsSender,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // This only logs. Unity Ads' handler also reports the exception as a diagnostic event or
        // metric.
        Log.e("UnityAds", "Unity Ads SDK encountered an exception", exception)
    }
}
