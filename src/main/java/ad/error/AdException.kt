/*
 * Exception that carries an AdErrorType code, with a message taken from that code or passed in
 * explicitly.
 */
package ad.error

class AdException : Exception {
    @JvmField
    val errorCode: AdErrorType

    constructor(errorCode: AdErrorType) : super(errorCode.message) {
        this.errorCode = errorCode
    }

    constructor(errorCode: AdErrorType, message: String?) : super(message) {
        this.errorCode = errorCode
    }
}
