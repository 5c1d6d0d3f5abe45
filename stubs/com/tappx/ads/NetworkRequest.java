// Stand-in for the Tappx SDK's network request type (not in this build): AdEventListener2 names it.
package com.tappx.ads;

public class NetworkRequest {
}
