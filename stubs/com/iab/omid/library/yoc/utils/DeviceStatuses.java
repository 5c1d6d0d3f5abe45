// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a TV's output device, as the HDMI audio receiver last heard.
package com.iab.omid.library.yoc.utils;

import com.iab.omid.library.yoc.adsession.OutputDeviceStatus;

public final class DeviceStatuses {
    public static OutputDeviceStatus ctvStatus = OutputDeviceStatus.UNKNOWN;
}
