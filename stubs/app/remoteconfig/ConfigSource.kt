// Stand-in for the display SDK's missing source of the remote configuration (RemoteConfigFetcher implements it).
package app.remoteconfig

import configmanager.RemoteConfiguration

interface ConfigSource {
    suspend fun fetch(versionId: Long): RemoteConfiguration
}
