// Stand-in for Unity Ads' app lifecycle source (only its type is named).
package com.unity3d.ads.core.data.datasource

interface LifecycleDataSource
