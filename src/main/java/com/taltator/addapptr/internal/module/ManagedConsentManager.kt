/*
 * Runs a "consent needs UI" callback at most once, when a callback is registered and consentoptin
 * is true. Setting either one calls callbackInvoke, so the two may be set in any order.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
object ManagedConsentManager {
    private var callbackToConsentNeedsUi: (() -> Unit)? = null

    /**
     * Once this turns false it is never set back to true here, so later callbacks do not fire.
     */
    var canCallNeedsUserInterface = true
        private set
    var consentoptin: Boolean = false
        set(value) {
            field = value
            callbackInvoke()
        }

    private fun callbackInvoke() {
        if (!canCallNeedsUserInterface) return

        // Only a call that reaches a callback uses up the one invocation.
        if (serverNeedConsent()) {
            callbackToConsentNeedsUi?.let {
                canCallNeedsUserInterface = false
                it.invoke()
            }
        }
    }

    fun serverNeedConsent() = consentoptin

    fun setCallbackToConsentNeedsUi(callback: () -> Unit) {
        callbackToConsentNeedsUi = callback
        callbackInvoke()
    }

}
