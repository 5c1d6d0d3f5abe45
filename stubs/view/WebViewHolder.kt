// Stand-in for the display SDK's missing holder of an ad's web view: the frame an HTML ad is shown in.
package view

import android.content.Context
import android.widget.FrameLayout

class WebViewHolder(context: Context) : FrameLayout(context)
