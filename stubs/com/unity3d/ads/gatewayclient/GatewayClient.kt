// Stand-in for Unity Ads' gateway client (only its type is named).
package com.unity3d.ads.gatewayclient

interface GatewayClient
