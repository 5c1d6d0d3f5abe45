// Stand-in for the web-ad SDK's touch image button (com.zendelia.visx): an image button that takes touches while enabled.
package app.appset

import android.content.Context
import android.widget.ImageButton

open class TouchImageButton(context: Context) : ImageButton(context) {
    fun isEnabledForTouch(): Boolean = isEnabled
}
