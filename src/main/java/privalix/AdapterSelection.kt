package privalix

import app.ad2.Ad2
import com.callara.displaysdk.adadapter.AdAdapter
import app.ad2.BaseAd

/**
 * Result of an [AdapterSelector] call.
 * @property selectedAdapter [AdAdapter] selected by an [AdapterSelector]
 * @property selectedAd [Ad] that has been loaded by the [selectedAdapter].
 * @property selectedBaseAd [BaseAd] that wraps [selectedAd].
 */
class AdapterSelection(
    val selectedAdapter: AdAdapter,
    val selectedAd: Ad2,
    val selectedBaseAd: BaseAd
)
