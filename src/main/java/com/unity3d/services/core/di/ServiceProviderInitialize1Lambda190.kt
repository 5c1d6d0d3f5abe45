/*
 * Builds a CommonSafeCallbackInvoke bound to the dispatcher named main_dispatcher and returns it
 * as the SafeCallbackInvoke interface, with a new instance on each invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonSafeCallbackInvoke
import com.unity3d.ads.core.domain.SafeCallbackInvoke

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda190(private val registry: ServicesRegistry) :
    Function0<SafeCallbackInvoke> {
  public override fun invoke(): SafeCallbackInvoke =
      CommonSafeCallbackInvoke(registry.resolveService<CoroutineDispatcher>(ServiceKey("main_dispatcher", CoroutineDispatcher::class)))
}
