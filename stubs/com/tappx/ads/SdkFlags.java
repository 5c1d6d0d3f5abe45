// Stand-in for the Tappx SDK's switches (not in this build): banners load as inline ads when forceInline is set.
package com.tappx.ads;

public class SdkFlags {

    public static boolean forceInline = false;
}
