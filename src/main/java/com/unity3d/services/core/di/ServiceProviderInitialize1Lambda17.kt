/*
 * Provides the privacy byte-string DataStore by passing a registry Context and the dispatcher
 * named io_dispatcher to the module's privacyDataStore.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda17(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
  /**
   * The Context is resolved before the dispatcher. Whether repeated calls share one store depends
   * on privacyDataStore, not on this class.
   */
  public override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> = moduleInstance.privacyDataStore(registry.resolveService<Context>(ServiceKey("", Context::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("io_dispatcher", CoroutineDispatcher::class)))
}
