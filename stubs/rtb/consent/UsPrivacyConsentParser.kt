// Stand-in for the RTB SDK's consent types (rtb.consent) that are not in this build: the holder of the IAB US Privacy
// string that RtbConsentHelper reads from the preferences, and the versions of the TCF consent data.
package rtb.consent

class UsPrivacyConsentParser {
    /** The IABUSPrivacy_String, e.g. "1YNN"; null when the app's CMP has stored none. */
    var usPrivacyString: String? = null
}

enum class ConsentVersion { CONSENT_VERSION_UNKNOWN, CONSENT_VERSION_2 }
