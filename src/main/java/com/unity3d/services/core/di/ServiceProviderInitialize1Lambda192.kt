package com.unity3d.services.core.di

import com.unity3d.ads.core.utils.CommonCoroutineTimer
import com.unity3d.ads.core.utils.CoroutineTimer

import la.i0_2

/**
 * CommonCoroutineTimer is built on the "default_dispatcher" entry and returned as the
 * CoroutineTimer interface.
 */
internal class ServiceProviderInitialize1Lambda192(private val registry: ServicesRegistry) :
    Function0<CoroutineTimer> {
  public override fun invoke(): CoroutineTimer =
      CommonCoroutineTimer(registry.resolveService<i0_2>(ServiceKey("default_dispatcher", i0_2::class)))
}
