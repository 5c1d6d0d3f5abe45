// Stand-ins for the display SDK's missing OM verification model: a vendor's verification group with its script
// resources and its tracking events (a status and a URL each).
package adverification

class AdVerificationGroup(
    val vendorKey: String?,
    val parameters: String?,
    val resources: List<VerificationResource>,
    val verifications: List<AdVerification>,
)

class AdVerification(val status: String, val url: String)

class VerificationResource(val type: ResourceType, val url: String) {
    enum class ResourceType { JAVASCRIPT, EXECUTABLE }
}
