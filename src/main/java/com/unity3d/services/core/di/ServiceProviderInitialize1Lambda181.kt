/*
 * Assembles the use case that yields WebView containers from a Context, the WebView client, the
 * client error diagnostics sender and two dispatchers, all taken from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda181(private val registry: ServicesRegistry) :
    Function0<AndroidGetWebViewContainerUseCase> {
  /**
   * Both dispatchers share a class and differ only by name, so main_dispatcher must stay fourth
   * and default_dispatcher fifth. Swapping them would still compile, because the types match.
   */
  public override fun invoke(): AndroidGetWebViewContainerUseCase = AndroidGetWebViewContainerUseCase(registry.resolveService<Context>(ServiceKey("", Context::class)),
      registry.resolveService<AndroidWebViewClient>(ServiceKey("", AndroidWebViewClient::class)),
      registry.resolveService<SendWebViewClientErrorDiagnostics>(ServiceKey("", SendWebViewClientErrorDiagnostics::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("main_dispatcher", CoroutineDispatcher::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
