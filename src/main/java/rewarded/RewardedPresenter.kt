/*
 * Passes each video event to delegate, which RewardedPresenterDecorator assigns to itself when it
 * is constructed; events that arrive while delegate is null are dropped. It also builds a
 * RewardedEventReceiver whose listener is this presenter.
 */
package rewarded

import android.content.Context
import ads.contentinfo.VastAdData
import app.rewarded.RewardedEventReceiver
import video.VideoEventListener

/**
 * Forwards video events to its delegate.
 */
internal class RewardedPresenter(
    val context: Context?,
    mAd: VastAdData
) : VideoEventListener {
    
    var delegate: RewardedPresenterDecorator? = null
    var firstDecorator: RewardedPresenterDecorator? = null
    var secondDecorator: RewardedPresenterDecorator? = null
    /**
     * launchRewardedActivity refuses to start while this is true.
     */
    var isDestroyed = false
    val broadcastRegistration: RewardedEventReceiver?
    
    init {
        // Without a context or application context this stays null, and launchRewardedActivity
        // then returns without starting anything.
        broadcastRegistration = if (context == null || context.applicationContext == null) {
            null
        } else {
            RewardedEventReceiver(context).also { receiver -> receiver.listener = this }
        }
    }
    
    override fun onVideoDismissed(reason: Int) {
        delegate?.onVideoDismissed(reason)
    }
    
    override fun onVideoFinished() {
        delegate?.onVideoFinished()
    }
    
    override fun onVideoSkipped() {
        delegate?.onVideoSkipped()
    }
    
    override fun onVideoStarted() {
        delegate?.onVideoStarted()
    }
}
