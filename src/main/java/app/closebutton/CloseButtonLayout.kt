/*
 * Provides a transparent RelativeLayout holding one ImageButton that closes an ad, plus a factory
 * for a standalone close Button. The inner button starts invisible. setCloseButtonVisible shows
 * the layout and the button and raises the layout, while setCloseRegionActive toggles only the
 * layout. updateLayout pins the layout to the top-right of the view whose id is in anchorId, so
 * anchorId must be set first.
 */
package app.closebutton

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout

import app.ad.manager.DrawableIds
import app.ad.manager.VisxAdController

class CloseButtonLayout(context: Context) : RelativeLayout(context) {
    val closeButton: ImageButton = ImageButton(context)
    var anchorId = 0
    /**
     * CloseHandler reads this to size the layout as 50 * scale pixels, so 1.5 gives 75.
     */
    var scale = 0f


    init {
        initViews()
    }

    fun updateLayout(){
        
            val parentId = anchorId
            val density = 24
            val headerParams = LayoutParams(density, density)

            // Align the layout to the right and top edges of the anchor view
            headerParams.addRule(ALIGN_RIGHT, parentId)
            headerParams.addRule(ALIGN_TOP, parentId)
            layoutParams = headerParams
    }

    fun initViews() {

        /*
        Responsible for setting color of the button and the layout.
         */
        closeButton.setBackgroundColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        closeButton.apply {

            setImageResource(DrawableIds.CLOSE_BUTTON)
        }

        /*
        Close button starts hidden, centered in this layout.
         */
        closeButton.visibility = INVISIBLE
        val closeParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // MATCH_PARENT equals -1, the same value as RelativeLayout.TRUE, so this turns the
        // centering rule on.
        closeParams.addRule(CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        closeButton.setLayoutParams(closeParams)
        addView(closeButton)
    }

    fun setCloseButtonVisible(visible: Boolean) {
        if (visible) {
            // Showing the button also makes the layout visible, because a visible child inside a
            // GONE parent is still not drawn. Hiding leaves the layout's own visibility unchanged.
            setCloseRegionActive(true)
            closeButton.visibility = View.VISIBLE
            bringToFront()
        } else {
            closeButton.visibility = View.INVISIBLE
        }
    }

    fun setCloseRegionActive(active: Boolean) {
        visibility = if (active) View.VISIBLE else GONE
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // Both views get the listener, so a tap on the button or on the layout around it runs the
        // same close action.
        closeButton.setOnClickListener(l)
    }

    abstract class CloseButtonFactory {
        companion object {
            @JvmStatic
            fun createCloseButton(visxAdController: VisxAdController, visxAdView: WebView?): Button {
                val closeButton = Button(visxAdController.context)
                closeButton.text = ""
                closeButton.background =
                    visxAdController.context.getDrawable(DrawableIds.CLOSE_BUTTON)
                // The alignment rules only work inside a RelativeLayout parent, so for any other
                // parent the button keeps default params. Its size is 24 scaled by density, so
                // density 2.75 gives 66 pixels.
                if (visxAdView != null && visxAdView.parent is RelativeLayout) {
                    val cbSize = (visxAdController.density * 24).toInt()
                    val closeButtonParams = RelativeLayout.LayoutParams(cbSize, cbSize)
                    val id = visxAdView.id
                    closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, id)
                    closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, id)
                    closeButton.layoutParams = closeButtonParams
                }
                return closeButton
            }
        }
    }

    companion object {
        const val DEFAULT_OFFSET = 0
    }
}
