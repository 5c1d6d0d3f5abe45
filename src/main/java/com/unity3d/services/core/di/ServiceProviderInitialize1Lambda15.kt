/*
 * Supplies a Job made by the module's publicApiJob from the diagnostic event repository, which is
 * looked up in the registry on each invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

import kotlinx.coroutines.Job

internal class ServiceProviderInitialize1Lambda15(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<Job> {
  public override fun invoke(): Job = moduleInstance.publicApiJob(registry.resolveService<DiagnosticEventRepository>(ServiceKey("", DiagnosticEventRepository::class)))
}
