package ads.bannerview

import app.mraid.LifecycleListener

class ViewLifecycleForwarder(
    private val owner: AdContainer
) : LifecycleListener {

    override fun onLoadStarted() = Unit

    override fun onRenderError() {
        // Skips tracking when no viewTracker is attached.
        owner.viewTracker?.onHidden(owner.adData)
    }

    override fun onLoadFinished() {
        val tracker = owner.viewTracker
        if (tracker != null) {
            tracker.onShown(owner.adData)
            tracker.onReady(owner.adData)
        }
        val listener = DrawListenerRemover(owner)
        // Each finished load adds a fresh draw listener that removes itself after its first draw.
        val viewTreeObserver = owner.layoutView!!.viewTreeObserver
        viewTreeObserver.addOnDrawListener(listener)
    }
}
