/*
 * Assembles AndroidHandleFocusCounters from the session repository, the FocusRepository, the
 * ad-activity check and the default_dispatcher, all resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda204(private val registry: ServicesRegistry) :
    Function0<AndroidHandleFocusCounters> {
  /**
   * The FocusRepository comes from its own registry entry, so that entry must be resolvable here.
   * Lookups run left to right, and each call builds a new instance.
   */
  public override fun invoke(): AndroidHandleFocusCounters = AndroidHandleFocusCounters(registry.resolveService<SessionRepository>(ServiceKey("", SessionRepository::class)),
      registry.resolveService<FocusRepository>(ServiceKey("", FocusRepository::class)),
      registry.resolveService<AndroidGetIsAdActivity>(ServiceKey("", AndroidGetIsAdActivity::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
