// Stand-in for the display SDK's missing advertising id provider: the id Google Play services give, none on this device.
package app

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertiserIdProvider private constructor(private val context: Context) {
    val advertisingId: String?
        get() = try { AdvertisingIdClient.getAdvertisingIdInfo(context).id } catch (e: Exception) { null }

    companion object {
        private var instance: AdvertiserIdProvider? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): AdvertiserIdProvider =
            instance ?: AdvertiserIdProvider(context.applicationContext).also { instance = it }
    }
}
