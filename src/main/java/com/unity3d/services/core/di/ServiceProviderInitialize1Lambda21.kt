/*
 * Provides the native configuration byte-string DataStore through the module's
 * nativeConfigurationDataStore.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda21(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
  /**
   * The Context and the io_dispatcher are resolved from the registry in that order before the
   * module method runs.
   */
  public override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> = moduleInstance.nativeConfigurationDataStore(registry.resolveService<Context>(ServiceKey("", Context::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("io_dispatcher", CoroutineDispatcher::class)))
}
