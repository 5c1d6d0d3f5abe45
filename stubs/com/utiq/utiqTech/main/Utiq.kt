// Stand-in for the Utiq SDK (com.utiq.utiqTech.main.Utiq): nothing initialises it in this app, so it is not
// initialised, has no consent, and a fetch of the ID connect data fails.
package com.utiq.utiqTech.main

import com.teavaro.core.error.BaseError
import com.utiq.utiqTech.data.models.IdConnectData

object Utiq {
    var isInitialized = false
        private set
    var isConsentAccepted = false
        private set

    fun fetchIdConnectData(onSuccess: (IdConnectData) -> Unit, onFailure: (BaseError) -> Unit) {
        onFailure(BaseError("Utiq is not initialized"))
    }
}
