/*
 * Builds CleanUpWhenOpportunityExpires with the dispatcher named default_dispatcher as its only
 * dependency, creating a new instance on each invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda211(private val registry: ServicesRegistry) :
    Function0<CleanUpWhenOpportunityExpires> {
  public override fun invoke(): CleanUpWhenOpportunityExpires =
      CleanUpWhenOpportunityExpires(registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)))
}
