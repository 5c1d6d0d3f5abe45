// Stand-in for the image library's network observer type, which NetworkMonitor implements and MemoryCallbacks creates:
// one shape for both (NetworkMonitor's names).
package network2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

interface ConnectivityListener {
    fun isConnected(): Boolean

    fun shutdown()

    fun interface Listener {
        fun onConnectivityChanged(isOnline: Boolean)
    }

    companion object {
        /** A [NetworkMonitor] when enabled and the app may read the network state; otherwise one that takes the device as online. */
        fun create(context: Context, isEnabled: Boolean, listener: Listener, logger: Any?): ConnectivityListener {
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            if (isEnabled && connectivityManager != null &&
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    return NetworkMonitor(connectivityManager, listener)
                } catch (e: Exception) {
                    android.util.Log.w("ConnectivityListener", "network callback not registered", e)
                }
            }
            return object : ConnectivityListener {
                override fun isConnected() = true
                override fun shutdown() {}
            }
        }
    }
}
