/*
 * Carries a context icon's image and click URLs, size, alignment and view and click tracker lists.
 */
package ads.contentinfo

import alignment.HorizontalAlignment
import alignment.VerticalAlignment

class ContextIconData(
    val iconUrl: String?,
    val clickUrl: String?,
    val width: Int,
    val height: Int,
    val positionX: HorizontalAlignment,
    val positionY: VerticalAlignment,
    val viewTrackers: ArrayList<String>,
    val clickTrackers: ArrayList<String>
)
