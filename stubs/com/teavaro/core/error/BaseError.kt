// Stand-in for the Teavaro core library's error type, which the Utiq SDK reports failures with.
package com.teavaro.core.error

open class BaseError(override val message: String) : Exception(message)
