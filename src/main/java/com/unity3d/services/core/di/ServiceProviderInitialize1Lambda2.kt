/*
 * Returns whatever CoroutineDispatcher the module's mainDispatcher gives, reading nothing from the
 * registry.
 */
package com.unity3d.services.core.di

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda2(private val moduleInstance: UnityAdsModule) :
    Function0<CoroutineDispatcher> {
  public override fun invoke(): CoroutineDispatcher = moduleInstance.mainDispatcher()
}
