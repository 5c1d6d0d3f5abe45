/*
 * Tells a listener whether any network with internet capability exists. Construction registers a
 * callback for internet-capable networks, and shutdown unregisters it, so shutdown is needed once
 * the monitor is no longer used. Each availability or loss event triggers a scan of all networks,
 * and isConnected runs the same kind of scan on demand.
 */
package network2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * A [ConnectivityListener] implementation that tracks networks with internet capability.
 */
internal class NetworkMonitor(private val connectivityManager: ConnectivityManager, private val listener: ConnectivityListener.Listener) :
    ConnectivityListener {

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateConnectivity(network, true)
        }

        override fun onLost(network: Network) {
            updateConnectivity(network, false)
        }
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback
        )
    }

    private fun hasInternetCapability(network: Network): Boolean {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    private fun updateConnectivity(network: Network, connected: Boolean) {
        var noNetwork = true

        for (current in connectivityManager.allNetworks) {
            // The callback's own network takes the state the event reported instead of its queried
            // capabilities; every other network is checked for internet capability.
            val isConnected = if (current == network) {
                connected
            } else {
                hasInternetCapability(current)
            }

            if (isConnected) {
                noNetwork = false
                break
            }
        }

        // Called on every available or lost event, even when the overall answer is unchanged, so
        // the listener can receive the same value repeatedly.
        listener.onConnectivityChanged(noNetwork.not())
    }

    override fun isConnected(): Boolean {
        connectivityManager.allNetworks.forEach {
            if (hasInternetCapability(it)) {
                return true
            }
        }
        return false
    }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
