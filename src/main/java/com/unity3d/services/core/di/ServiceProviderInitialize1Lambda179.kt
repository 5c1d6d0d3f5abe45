/*
 * Creates a new AdPlayerScope on the dispatcher registered as default_dispatcher each time invoke
 * runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda179(private val registry: ServicesRegistry) :
    Function0<AdPlayerScope> {
  public override fun invoke(): AdPlayerScope =
      AdPlayerScope(registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
