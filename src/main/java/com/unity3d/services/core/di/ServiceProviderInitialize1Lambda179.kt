package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope

import la.i0_2

/**
 * AdPlayerScope is built on the "default_dispatcher" entry, not on the main one.
 */
internal class ServiceProviderInitialize1Lambda179(private val registry: ServicesRegistry) :
    Function0<AdPlayerScope> {
  public override fun invoke(): AdPlayerScope =
      AdPlayerScope(registry.resolveService<i0_2>(ServiceKey("default_dispatcher", i0_2::class)))
}
