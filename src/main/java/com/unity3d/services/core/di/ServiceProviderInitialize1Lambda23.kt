/*
 * Provides the GL info byte-string DataStore through the module's glInfoDataStore, passing a
 * Context, the io_dispatcher and a data migration from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda23(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
  /**
   * The migration key pairs the glinfo name with the DataMigration class without its type
   * argument, while the lookup asks for a DataMigration of ByteStringStore.
   */
  public override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> = moduleInstance.glInfoDataStore(registry.resolveService<Context>(ServiceKey("", Context::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
      registry.resolveService<DataMigration<ByteStringStoreOuterClass.ByteStringStore>>(ServiceKey("glinfo", DataMigration::class)))
}
