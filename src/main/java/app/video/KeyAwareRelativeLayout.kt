/*
 * Relative layout that hands a released back key to the VPAID renderer before the input method
 * sees it.
 */
package app.video

import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout

internal class KeyAwareRelativeLayout(context: Context, private val renderer: VpaidAdRenderer) : RelativeLayout(context) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The renderer's result becomes the handled flag; other keys go to default handling.
        return if (event?.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            renderer.onBackPressed()
        } else {
            super.onKeyPreIme(keyCode, event)
        }
    }
}
