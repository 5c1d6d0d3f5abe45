/*
 * Inflates a two-container panel for after the video: the second container replays, and the first
 * triggers the call to action and is shown only when showCallToAction is true. The panel starts
 * hidden. Show and hide post their visibility change to the main dispatcher, so callers on other
 * threads do not touch the view directly. Clicks are forwarded as actions to the listener and
 * dropped when none is set.
 */
package postvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import app.ui.binding.LinearPairBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PostVideoLayout(
    context: Context,
    showCallToAction: Boolean
) : RelativeLayout(context), PostVideoLayoutController {
    
    override val postVideoLayout: ViewGroup = this
    
    override var postVideoLayoutControllerListener: PostVideoLayoutController.PostVideoListener? = null
    
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * attachToParent is true, so the inflated children are added directly to this layout.
     */
    private val binding: LinearPairBinding = LinearPairBinding.inflate(LayoutInflater.from(context), this, true)
    
    init {
        binding.secondContainer.setOnClickListener(::onReplayClick)
        binding.firstContainer.setOnClickListener(::onCallToActionClick)
        binding.firstContainer.isVisible = showCallToAction
        // isVisible = false sets GONE, so the hidden panel takes no layout space.
        isVisible = false
    }
    
    override fun showLayout() {
        scope.launch { isVisible = true }
    }
    
    override fun hideLayout() {
        scope.launch { isVisible = false }
    }
    
    private fun onReplayClick(view: View) {
        postVideoLayoutControllerListener?.onPostVideoAction(PostVideoLayoutController.PostVideoListener.Action.REPLAY)
    }
    
    private fun onCallToActionClick(view: View) {
        postVideoLayoutControllerListener?.onPostVideoAction(PostVideoLayoutController.PostVideoListener.Action.CALL_TO_ACTION)
    }
}
