/*
 * Holds an error description; the code is always `RtbErrorCode.UNKNOWN`, and `equals` compares
 * only the description.
 */
package rtb2

data class RtbResponseError(val errorDescription: String) {
     val rtbResponseError = RtbErrorCode.UNKNOWN

    override fun hashCode(): Int = rtbResponseError.hashCode() * 31 + errorDescription.hashCode()

    override fun toString(): String =
        "RTBResponseError(rtbResponseError=$rtbResponseError, errorDescription=$errorDescription)"
}
