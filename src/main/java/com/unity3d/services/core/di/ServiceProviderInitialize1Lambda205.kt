package com.unity3d.services.core.di

import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge

import la.m0_2

/**
 * Uses the scope stored under the "offerwall_scope" key, not the ad player scope.
 */
internal class ServiceProviderInitialize1Lambda205(private val registry: ServicesRegistry) :
    Function0<OfferwallAdapterBridge> {
  public override fun invoke(): OfferwallAdapterBridge = OfferwallAdapterBridge(registry.resolveService<m0_2>(ServiceKey("offerwall_scope", m0_2::class)))
}
