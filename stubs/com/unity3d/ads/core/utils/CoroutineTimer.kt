// Stand-in for Unity Ads' coroutine timer, built on a dispatcher.
package com.unity3d.ads.core.utils

import kotlinx.coroutines.CoroutineDispatcher

interface CoroutineTimer

class CommonCoroutineTimer(val dispatcher: CoroutineDispatcher) : CoroutineTimer
