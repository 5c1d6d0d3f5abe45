/*
 * Works out what kind of data connection the device has, and whether it is online or on Wi-Fi,
 * using the platform ConnectivityManager and TelephonyManager. currentConnectionType gets its
 * context from AppContextHolder and calls isWifiConnected first. Only when that is false does it
 * read the radio network type and map it to a ConnectionType. isOnline and isWifiConnected both
 * check the transports of the active network, but differ when a call throws: isOnline answers true
 * and isWifiConnected answers false. No state is kept between calls.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import app.AppContextHolder

object NetworkUtils {

    /**
     * Codes run 0 to 6 in declaration order, from UNKNOWN to WIFI.
     */
    enum class ConnectionType(val code:Int) {
        NETWORK_CONNECTION_TYPE_UNKNOWN(0),
        NETWORK_CONNECTION_TYPE_2G(1),
        NETWORK_CONNECTION_TYPE_3G(2),
        NETWORK_CONNECTION_TYPE_3G_PLUS(3),
        NETWORK_CONNECTION_TYPE_H_PLUS(4),
        NETWORK_CONNECTION_TYPE_4G(5),
        NETWORK_CONNECTION_TYPE_WIFI(6)
    }

    /**
     * 获取网络连接类型
     */
    @JvmStatic
    fun currentConnectionType(): ConnectionType {
        var connection = ConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
        val context = AppContextHolder.getContext()
        // With no context the result is UNKNOWN, before Wi-Fi is even checked.
        context ?: return connection
        if (!isWifiConnected(context)) {
            var networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN
            // If anything here throws, networkType stays NETWORK_TYPE_UNKNOWN, which the mapping
            // below turns into 2G.
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // dataNetworkType exists from API 24 (N); older devices use networkType.
                networkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    telephonyManager.dataNetworkType
                } else {
                    telephonyManager.networkType
                }
            } catch (e: Throwable) {
            }
            // Each check runs only while connection is still UNKNOWN, so the first match wins:
            // HSPA+, then LTE, then the table below.
            if (connection == ConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN &&
                networkType == TelephonyManager.NETWORK_TYPE_HSPAP
            ) {
                // HSPA+
                connection = ConnectionType.NETWORK_CONNECTION_TYPE_H_PLUS
            }
            if (connection == ConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN && networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                // LTE是4G(标准)
                connection = ConnectionType.NETWORK_CONNECTION_TYPE_4G
            }
            if (connection == ConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN) {
                // Example: UMTS gives 3G with code 2. Any type not listed, apart from HSPAP and
                // LTE, ends up as 2G, the same as UNKNOWN.
                connection = when (networkType) {
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA -> ConnectionType.NETWORK_CONNECTION_TYPE_3G_PLUS
                    TelephonyManager.NETWORK_TYPE_UMTS -> ConnectionType.NETWORK_CONNECTION_TYPE_3G
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> ConnectionType.NETWORK_CONNECTION_TYPE_2G
                    else -> ConnectionType.NETWORK_CONNECTION_TYPE_2G // 默认为2g
                }
            }

        } else {
            connection = ConnectionType.NETWORK_CONNECTION_TYPE_WIFI
        }

        return connection
    }

    /**
     * 是否在线
     */
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // With no active network the result is false.
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // A null capabilities object becomes false through == true. Only Wi-Fi, cellular and
            // Ethernet transports count as online.
            return capabilities?.let {
                (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            } == true
        } catch (e: Throwable) {
            // Any failure while querying counts as online.
            return true
        }
    }

    /**
     * 是否连接WiFi
     */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            return capabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } == true
        } catch (e: Throwable) {
        }

        // This line is reached only after an exception, so failures read as not on Wi-Fi.
        return false
    }
}
