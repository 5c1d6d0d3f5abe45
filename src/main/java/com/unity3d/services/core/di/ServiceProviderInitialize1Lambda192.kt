/*
 * Builds a CommonCoroutineTimer on the dispatcher named default_dispatcher and returns it typed as
 * CoroutineTimer; each invoke call constructs a new timer.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.utils.CommonCoroutineTimer
import com.unity3d.ads.core.utils.CoroutineTimer

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda192(private val registry: ServicesRegistry) :
    Function0<CoroutineTimer> {
  public override fun invoke(): CoroutineTimer =
      CommonCoroutineTimer(registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
