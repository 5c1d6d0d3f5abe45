// Stand-in for the display SDK's missing renderer of loaded ads into the app's views.
package adview

import android.content.Context

class AdRenderer(private val context: Context)
