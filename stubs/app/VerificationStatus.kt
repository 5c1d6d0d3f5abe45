// Stand-in for the display SDK's missing state of an ad verification (OM SDK verification scripts).
package app

enum class VerificationStatus {
    VERIFICATION_EXECUTED,
    VERIFICATION_NOT_EXECUTED
}
