// Stand-in for the display SDK's missing URL opener: hands a clicked ad's URL to the app that shows it (the browser).
package sdk.display

import android.content.Context
import android.content.Intent
import android.net.Uri

class BrowserLauncher(private val context: Context) {
    fun open(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
