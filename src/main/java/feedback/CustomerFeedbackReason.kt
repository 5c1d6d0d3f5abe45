/*
 * Pairs a numeric feedback reason id with its message text.
 */
package feedback

data class CustomerFeedbackReason(val id: Int, val message: String) {
    override fun toString(): String {
        return "SCSCustomerFeedbackReason(id=$id, message=$message)"
    }
}
