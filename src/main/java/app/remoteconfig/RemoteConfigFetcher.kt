/*
 * Fetches a remote configuration by building a config manager with a local listener, starting the
 * fetch, and suspending until the listener delivers a result through a rendezvous channel. The
 * manager factory can be swapped through the constructor and defaults to the companion's client
 * builder. Listener errors and timeouts surface as AdStorageException, while outside cancellation
 * propagates unchanged.
 */
package app.remoteconfig

import android.content.Context
import app.error.AdStorageException
import configmanager.DefaultRemoteConfigManager
import configmanager.RemoteConfigListener
import configmanager.RemoteConfigManager
import configmanager.RemoteConfiguration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import sdk.display.SasLog
import sdk.display.SdkPlatform
import sdk.display.SdkVersion

class RemoteConfigFetcher(
    private val context: Context,
    private val timeoutMs: Long = 5000,
    private val delegateRemoteConfigManagerFactory: (Context, RemoteConfigListener) -> RemoteConfigManager = { ctx, listener ->
        createClient(ctx, listener)
    }
) : ConfigSource {

    companion object {
        /**
         * The sas.config.url system property, when set, replaces the built-in endpoint template.
         */
        private fun createClient(ctx: Context, listener: RemoteConfigListener): RemoteConfigManager =
            DefaultRemoteConfigManager(ctx, listener, System.getProperty("sas.config.url", "https://mobileconfig.sascdn.com/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER"),
                null, SdkVersion.versionCode(), SdkPlatform.identifier())
    }

    override suspend fun fetch(versionId: Long): RemoteConfiguration {
        val channel = Channel<RemoteConfiguration>(Channel.RENDEZVOUS)
        val listener = object : RemoteConfigListener {
            override fun onConfigurationReceived(remoteConfiguration: RemoteConfiguration) {
                // The callback cannot suspend, so a new coroutine performs the send. If the
                // receiver has already given up and closed the channel, the send throws and the
                // exception is swallowed here.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        channel.send(remoteConfiguration)
                    } catch (_: Exception) {
                    }
                }
            }

            override fun onError(e: Exception) {
                // Closing with the error makes the pending receive throw that error, which the
                // catch below turns into an AdStorageException.
                channel.close(e)
            }
        }
        val delegate = delegateRemoteConfigManagerFactory(context, listener)
        delegate.fetchConfiguration(versionId.toInt(), false)
        val config = try {
            withTimeout(timeoutMs) {
                channel.receive()
            }
        } catch (e: Exception) {
            // Closing ensures any late send from the listener fails instead of waiting forever for
            // a receiver.
            channel.close()
            // TimeoutCancellationException extends CancellationException, so it is excluded
            // explicitly. A timeout becomes an AdStorageException, while the caller's own
            // cancellation is rethrown as is.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            throw AdStorageException(e.localizedMessage ?: "Cause : $e")
        }
        // For example, a configuration advertising version code 20 while this SDK reports 19 logs
        // both warnings. The config is returned either way.
        if (config.sdkUpdate().versionCode() > SdkVersion.versionCode()) {
            SasLog.TEASER_LOG_INSTANCE.warning("[CALLARA] Warning: a newer version of the SDK exists!")
            SasLog.TEASER_LOG_INSTANCE.warning("[CALLARA] Warning: ${config.sdkUpdate().message()}")
        }
        return config
    }
}
