/*
 * Provides the privacy FSM byte-string DataStore through the module's privacyFsmDataStore, given a
 * registry Context and the io_dispatcher.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1Lambda19(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
  /**
   * Same shape as the privacyDataStore provider; the only difference is which module method is
   * called.
   */
  public override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> = moduleInstance.privacyFsmDataStore(registry.resolveService<Context>(ServiceKey("", Context::class)),
      registry.resolveService<CoroutineDispatcher>(ServiceKey("io_dispatcher", CoroutineDispatcher::class)))
}
