// Stand-in for the mediation layer's entry point: the app hands it its context once, and it names its version.
package com.taltator.addapptr

import android.content.Context

object AATKit {
    internal lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getVersion(): String = "3.12.0-gravite"
}
