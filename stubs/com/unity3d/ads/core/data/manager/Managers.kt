// Stand-ins for Unity Ads' offerwall and SCAR managers (only their types are named).
package com.unity3d.ads.core.data.manager

interface OfferwallManager

interface ScarManager
