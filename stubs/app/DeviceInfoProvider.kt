// Stand-in for the display SDK's missing device-info interface, which app/DeviceInfo2 implements.
package app

internal interface DeviceInfoProvider {
    fun getDeviceType(): DeviceInfo2.DeviceType
    fun getLanguage2(): String
}
