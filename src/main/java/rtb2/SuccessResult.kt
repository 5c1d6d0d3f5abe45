package rtb2

import rtb.RtbResponse

/**
 * Success result passed to onResult; it prints as "Success(...)".
 */
data class SuccessResult(val value: RtbResponse): RtbResult() {
    override fun toString(): String = "Success(value=$value)"
}
