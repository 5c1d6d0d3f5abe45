/*
 * Carries a parsed `RTBResponse` as the successful `RtbResult`, printed as Success(...).
 */
package rtb2

import rtb.RTBResponse as RtbResponse

data class SuccessResult(val value: RtbResponse): RtbResult() {
    override fun toString(): String = "Success(value=$value)"
}
