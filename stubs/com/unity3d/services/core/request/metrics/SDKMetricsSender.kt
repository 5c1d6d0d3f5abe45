// Stand-in for Unity Ads' metrics sender (only its type is named).
package com.unity3d.services.core.request.metrics

interface SDKMetricsSender
