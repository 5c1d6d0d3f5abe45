// Stand-ins for Unity Ads' use cases, each built from the services the registry resolves for it.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Each interface here declares no method, and each class only holds the services it is built with.
 * The Unity Ads use cases are instead called to do their work.
 */
interface SendDiagnosticEvent

interface SendWebViewClientErrorDiagnostics

interface HandleGatewayAdResponse

interface GetRequestPolicy

interface GetAdRequest

interface GetAdPlayerConfigRequest

interface AndroidGetLifecycleFlow

interface AndroidGetIsAdActivity

interface GetAdPlayer

class CommonGetAdPlayer(
    val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository,
    val sendDiagnosticEvent: SendDiagnosticEvent, val dispatcher: CoroutineDispatcher, val scope: CoroutineScope,
    val openMeasurementRepository: OpenMeasurementRepository, val scarManager: ScarManager,
    val offerwallManager: OfferwallManager, val adRepository: AdRepository, val lifecycleDataSource: LifecycleDataSource,
) : GetAdPlayer

interface Load

class AndroidLoad(
    val dispatcher: CoroutineDispatcher, val getAdRequest: GetAdRequest, val getAdPlayerConfigRequest: GetAdPlayerConfigRequest,
    val getRequestPolicy: GetRequestPolicy, val handleGatewayAdResponse: HandleGatewayAdResponse,
    val sessionRepository: SessionRepository, val gatewayClient: GatewayClient, val adRepository: AdRepository,
    val sendDiagnosticEvent: SendDiagnosticEvent,
) : Load

interface SafeCallbackInvoke

class CommonSafeCallbackInvoke(val dispatcher: CoroutineDispatcher) : SafeCallbackInvoke

class CleanUpWhenOpportunityExpires(val dispatcher: CoroutineDispatcher)

class AndroidHandleFocusCounters(
    val sessionRepository: SessionRepository, val focusRepository: FocusRepository,
    val getIsAdActivity: AndroidGetIsAdActivity, val dispatcher: CoroutineDispatcher,
)

class AndroidGetWebViewContainerUseCase(
    val context: Context, val webViewClient: AndroidWebViewClient,
    val sendWebViewClientErrorDiagnostics: SendWebViewClientErrorDiagnostics,
    val mainDispatcher: CoroutineDispatcher, val defaultDispatcher: CoroutineDispatcher,
)
