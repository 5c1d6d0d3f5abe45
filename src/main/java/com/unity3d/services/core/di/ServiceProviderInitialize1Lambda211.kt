package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires

import la.i0_2

/**
 * Receives only the "default_dispatcher" entry, and no other registered service is resolved.
 */
internal class ServiceProviderInitialize1Lambda211(private val registry: ServicesRegistry) :
    Function0<CleanUpWhenOpportunityExpires> {
  public override fun invoke(): CleanUpWhenOpportunityExpires =
      CleanUpWhenOpportunityExpires(registry.resolveService<i0_2>(ServiceKey("default_dispatcher", i0_2::class)))
}
