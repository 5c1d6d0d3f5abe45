/*
 * Builds the Load use case as an AndroidLoad wired with nine registry lookups: a dispatcher, the
 * ad and player-config request builders, a request policy, the gateway response handler, the
 * session and ad repositories, the gateway client and the diagnostic sender.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidLoad
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda182(private val registry: ServicesRegistry) :
    Function0<Load> {
  /**
   * The request policy is looked up under the ad_req name, so a policy registered under another
   * name is not used here. Apart from it and default_dispatcher, every lookup uses the class
   * alone. Arguments resolve left to right, matching the AndroidLoad constructor order.
   */
  public override fun invoke(): Load = AndroidLoad(registry.resolveService<CoroutineDispatcher>(ServiceKey("default_dispatcher", CoroutineDispatcher::class)),
      registry.resolveService<GetAdRequest>(ServiceKey("", GetAdRequest::class)),
      registry.resolveService<GetAdPlayerConfigRequest>(ServiceKey("", GetAdPlayerConfigRequest::class)),
      registry.resolveService<GetRequestPolicy>(ServiceKey("ad_req", GetRequestPolicy::class)),
      registry.resolveService<HandleGatewayAdResponse>(ServiceKey("", HandleGatewayAdResponse::class)),
      registry.resolveService<SessionRepository>(ServiceKey("", SessionRepository::class)),
      registry.resolveService<GatewayClient>(ServiceKey("", GatewayClient::class)),
      registry.resolveService<AdRepository>(ServiceKey("", AdRepository::class)),
      registry.resolveService<SendDiagnosticEvent>(ServiceKey("", SendDiagnosticEvent::class)))
}
