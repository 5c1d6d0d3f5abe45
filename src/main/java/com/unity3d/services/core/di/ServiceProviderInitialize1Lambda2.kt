package com.unity3d.services.core.di

import la.i0_2

/**
 * Needs no registry, because the value comes straight from the module's mainDispatcher().
 */
internal class ServiceProviderInitialize1Lambda2(private val moduleInstance: UnityAdsModule) :
    Function0<i0_2> {
  public override fun invoke(): i0_2 = moduleInstance.mainDispatcher()
}
