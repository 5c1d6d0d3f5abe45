/*
 * Reports the device type and the default locale's language code. getDeviceType returns TV when
 * AppContextHolder.isTelevision() is true and mobile otherwise.
 */
package app

import java.util.Locale

internal object DeviceInfo2 : DeviceInfoProvider {

    /**
     * Codes are -1 for unknown, 0 for mobile and 1 for TV.
     */
    enum class DeviceType(val code: Int) {
        DEVICE_TYPE_UNKNOWN(-1),
        DEVICE_TYPE_MOBILE(0),
        DEVICE_TYPE_TV(1);
    }

    override fun getDeviceType(): DeviceInfo2.DeviceType {
        if (AppContextHolder.isTelevision()) {
            return DeviceInfo2.DeviceType.DEVICE_TYPE_TV;
        }
        return DeviceInfo2.DeviceType.DEVICE_TYPE_MOBILE;
    }

    override fun getLanguage2(): String {
        return Locale.getDefault().language
    }
}
