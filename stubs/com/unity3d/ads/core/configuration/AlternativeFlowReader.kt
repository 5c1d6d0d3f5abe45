// Stand-in for Unity Ads' reader of its alternative flow setting (only its type is named).
package com.unity3d.ads.core.configuration

interface AlternativeFlowReader
