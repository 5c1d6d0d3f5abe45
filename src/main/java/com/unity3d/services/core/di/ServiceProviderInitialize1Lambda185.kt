/*
 * Creates the GetAdPlayer use case as a CommonGetAdPlayer fed by ten registry lookups: device and
 * session data, diagnostics, a dispatcher and a scope, open measurement, the SCAR and offerwall
 * managers, the ad repository and lifecycle data.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class ServiceProviderInitialize1Lambda185(private val registry: ServicesRegistry) :
    Function0<GetAdPlayer> {
  /**
   * Arguments resolve left to right in the order the CommonGetAdPlayer constructor expects. The
   * dispatcher is the one named default_dispatcher, and every other lookup is keyed by class only.
   * A new instance is built on each invoke, and adding or reordering a dependency means editing
   * this list to match the constructor.
   */
  public override fun invoke(): GetAdPlayer = CommonGetAdPlayer(registry.resolveService<DeviceInfoRepository>(ServiceKey("", DeviceInfoRepository::class)),
      registry.resolveService<SessionRepository>(ServiceKey("", SessionRepository::class)),
      registry.resolveService<SendDiagnosticEvent>(ServiceKey("", SendDiagnosticEvent::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)),
      // The scope is registered under AdPlayerScope and passed on as a plain scope
      registry.resolveService<CoroutineScope>(ServiceKey("", AdPlayerScope::class)),
      registry.resolveService<OpenMeasurementRepository>(ServiceKey("", OpenMeasurementRepository::class)),
      registry.resolveService<ScarManager>(ServiceKey("", ScarManager::class)),
      registry.resolveService<OfferwallManager>(ServiceKey("", OfferwallManager::class)),
      registry.resolveService<AdRepository>(ServiceKey("", AdRepository::class)),
      registry.resolveService<LifecycleDataSource>(ServiceKey("", LifecycleDataSource::class)))
}
