// Stand-ins for Unity Ads' repositories; the focus repository is built from the lifecycle flow and a dispatcher.
package com.unity3d.ads.core.data.repository

import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import kotlinx.coroutines.CoroutineDispatcher

interface AdRepository

interface DeviceInfoRepository

interface OpenMeasurementRepository

interface SessionRepository

interface DiagnosticEventRepository

class FocusRepository(val getLifecycleFlow: AndroidGetLifecycleFlow, val dispatcher: CoroutineDispatcher)
