/*
 * Reads the device's hardware name and SDK level from android.os.Build as strings.
 */
package app.device

import android.os.Build

@Suppress("DEPRECATION")
object DeviceInfo2 {

    fun getHardware(): String {
        return Build.HARDWARE
    }

    fun getSdkVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }
}
