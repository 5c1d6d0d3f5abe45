// Stand-in for the display SDK's missing public exception: what failed (its type) and why.
package com.callara.displaysdk.exception

class SASException @JvmOverloads constructor(val type: Type, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: type.toString(), cause) {
    enum class Type { PENDING_AD_LOADING, AD_LOADING_ERROR }
}
