package validation

/**
 * Holds the checks for AUID values. Currently every value is accepted.
 */
internal object AuidValidator {

    /**
     * Returns without throwing for any input, the empty string included.
     */
    internal fun validate(auid: String) {
        // No checks are performed.
    }
}
