/*
 * Builds a FocusRepository from the Android lifecycle flow use case and the default_dispatcher,
 * both taken from the registry in that order on every invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda201(private val registry: ServicesRegistry) :
    Function0<FocusRepository> {
  public override fun invoke(): FocusRepository = FocusRepository(registry.resolveService<AndroidGetLifecycleFlow>(ServiceKey("", AndroidGetLifecycleFlow::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
