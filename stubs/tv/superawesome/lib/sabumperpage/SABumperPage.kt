// Stand-in for the SuperAwesome SDK's bumper page (the page shown before leaving the app): it keeps the app name and
// logo the app gives it.
package tv.superawesome.lib.sabumperpage

import android.graphics.drawable.Drawable

object SABumperPage {
    var name: String? = null
        private set
    var logo: Drawable? = null
        private set

    @JvmStatic
    fun overrideName(name: String) {
        this.name = name
    }

    @JvmStatic
    fun overrideLogo(logo: Drawable?) {
        this.logo = logo
    }
}
