/*
 * Passes an MRAID openUrl message and the container's ad data to the view tracker, if one is
 * attached.
 */
package ads.bannerview

import app.mraid.MraidSettings

class ViewEventForwarder(
    private val owner: AdContainer
) : MraidSettings {

    override fun openUrl(message: String) {
        val tracker = owner.viewTracker ?: return
        tracker.onEvent(message, owner.adData)
    }
}
