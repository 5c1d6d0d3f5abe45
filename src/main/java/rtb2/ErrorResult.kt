/*
 * Carries an `RtbResponseError` as the failed `RtbResult`, printed as Error(...).
 */
package rtb2

data class ErrorResult(val responseError: RtbResponseError): RtbResult() {
    override fun toString(): String = "Error(responseError=$responseError)"
}
