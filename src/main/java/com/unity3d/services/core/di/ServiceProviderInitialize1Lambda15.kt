package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

import la.x1_2

/**
 * Builds the value through the module's publicApiJob, passing the DiagnosticEventRepository
 * registered under the empty key.
 */
internal class ServiceProviderInitialize1Lambda15(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<x1_2> {
  public override fun invoke(): x1_2 = moduleInstance.publicApiJob(registry.resolveService<DiagnosticEventRepository>(ServiceKey("", DiagnosticEventRepository::class)))
}
