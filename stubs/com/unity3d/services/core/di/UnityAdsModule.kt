// Stand-in for Unity Ads' module of the services it makes itself: the main dispatcher, the public API's job, and its
// DataStores (files in the app's files folder, read and written by androidx.datastore).
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class UnityAdsModule {
    fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    /**
     * The repository argument goes unused here; the job is a bare SupervisorJob.
     */
    fun publicApiJob(diagnosticEventRepository: DiagnosticEventRepository): Job = SupervisorJob()

    fun privacyDataStore(context: Context, dispatcher: CoroutineDispatcher) = dataStore(context, dispatcher, "privacy")

    fun privacyFsmDataStore(context: Context, dispatcher: CoroutineDispatcher) = dataStore(context, dispatcher, "privacy_fsm")

    fun nativeConfigurationDataStore(context: Context, dispatcher: CoroutineDispatcher) =
        dataStore(context, dispatcher, "native_configuration")

    fun glInfoDataStore(context: Context, dispatcher: CoroutineDispatcher, migration: DataMigration<ByteStringStore>) =
        dataStore(context, dispatcher, "glinfo", listOf(migration))

    private fun dataStore(context: Context, dispatcher: CoroutineDispatcher, name: String,
                          migrations: List<DataMigration<ByteStringStore>> = listOf()): DataStore<ByteStringStore> =
        DataStoreFactory.create(ByteStringStoreSerializer, null, migrations, CoroutineScope(dispatcher + SupervisorJob())) {
            File(context.filesDir, "datastore/$name.pb")
        }

    private object ByteStringStoreSerializer : Serializer<ByteStringStore> {
        override val defaultValue = ByteStringStore(ByteArray(0))

        /**
         * The whole file is read as raw bytes, with no protocol buffer parsing, so any content is
         * accepted. Only an IOException during the read becomes a CorruptionException.
         */
        override suspend fun readFrom(input: InputStream): ByteStringStore =
            try {
                ByteStringStore(input.readBytes())
            } catch (e: java.io.IOException) {
                throw CorruptionException("Cannot read the store", e)
            }

        override suspend fun writeTo(t: ByteStringStore, output: OutputStream) = output.write(t.data)
    }
}
