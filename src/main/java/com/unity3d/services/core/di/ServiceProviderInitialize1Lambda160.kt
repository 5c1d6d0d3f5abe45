/*
 * Builds the coroutine exception handler as an SDKErrorHandler whose four collaborators all come
 * from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.SDKErrorHandler
import com.unity3d.services.core.request.metrics.SDKMetricsSender

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ServiceProviderInitialize1Lambda160(private val registry: ServicesRegistry) :
    Function0<CoroutineExceptionHandler> {
  /**
   * Kotlin evaluates arguments left to right, so the io_dispatcher, flow reader, diagnostic sender
   * and metrics sender are resolved in that order. A failed lookup stops the ones after it, and
   * each call builds a new handler.
   */
  public override fun invoke(): CoroutineExceptionHandler = SDKErrorHandler(registry.resolveService<CoroutineDispatcher>(ServiceKey(
      "io_dispatcher", CoroutineDispatcher::class)), registry.resolveService<AlternativeFlowReader>(ServiceKey("", AlternativeFlowReader::class)),
      registry.resolveService<SendDiagnosticEvent>(ServiceKey("", SendDiagnosticEvent::class)),
      registry.resolveService<SDKMetricsSender>(ServiceKey("", SDKMetricsSender::class)))
}
