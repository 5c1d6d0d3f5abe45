// Stand-in for the Smaato SDK's entry point (com.smaato.sdk.core.SmaatoSdk), which is not in this build: it keeps the
// publisher id it is initialised with and the app's targeting keywords.
package com.smaato.sdk.core

import android.app.Application

object SmaatoSdk {
    @JvmStatic
    var publisherId: String? = null
        private set

    @JvmStatic
    var keywords: String? = null

    @JvmStatic
    fun init(application: Application, publisherId: String) {
        this.publisherId = publisherId
    }
}
