package ads.bannerview

import app.mraid.LifecycleListener

class ViewLifecycleForwarder(
    private val owner: AdContainer
) : LifecycleListener {

    override fun onStart() = Unit

    override fun onPause() {
        // Requires viewTracker to be set whenever a pause arrives.
        owner.viewTracker!!.onHidden(owner.adData)
    }

    override fun onResume() {
        val tracker = owner.viewTracker
        if (tracker != null) {
            tracker.onShown(owner.adData)
            tracker.onReady(owner.adData)
        }
        val listener = DrawListenerRemover(owner)
        // Each resume adds a fresh draw listener that removes itself after its first draw.
        val viewTreeObserver = owner.layoutView!!.viewTreeObserver
        viewTreeObserver.addOnDrawListener(listener)
    }
}
