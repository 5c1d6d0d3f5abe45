// Stand-in for the display SDK's missing ad identity of a feedback report: the advertising id (none on this device).
package identity

data class AdIdentity(val advertisingId: String?)
