// Stand-in for the display SDK's missing load configuration that an adapter gets with its ad: the lifecycle controller
// made for this load, which watches the ad once it shows.
package app.ad2

import lifecycle.EventTracker

class AdLoadConfig(val lifecycleController: EventTracker)
