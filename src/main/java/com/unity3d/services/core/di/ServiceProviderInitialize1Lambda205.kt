/*
 * Builds an OfferwallAdapterBridge on the CoroutineScope registered under the offerwall_scope
 * name, not the class key alone, with a new bridge on each call.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge

import kotlinx.coroutines.CoroutineScope

internal class ServiceProviderInitialize1Lambda205(private val registry: ServicesRegistry) :
    Function0<OfferwallAdapterBridge> {
  public override fun invoke(): OfferwallAdapterBridge = OfferwallAdapterBridge(registry.resolveService<CoroutineScope>(ServiceKey("offerwall_scope", CoroutineScope::class)))
}
