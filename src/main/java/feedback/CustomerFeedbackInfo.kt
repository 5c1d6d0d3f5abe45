/*
 * Holds the request and SDK context sent with a customer feedback report. It covers the site,
 * page, format and insertion identifiers, the keyword targeting and extra parameters, the
 * reporting SDK's name, versions and primary flag, and the user identity. When the ad is mediated,
 * it also carries the primary SDK and adapter versions.
 */
package feedback

import identity.AdIdentity

data class CustomerFeedbackInfo(
    val siteId: Int,
    val pageIdOrName: String,
    val formatId: Int,
    val keywordTargeting: String?,
    val formatType: Int,
    val networkId: Int,
    val insertionId: String,
    val extraParameters: Map<String, Any>?,
    val sdkName: String,
    val sdkVersion: String,
    val sdkVersionId: Int,
    val primarySdkFlag: Boolean,
    val identity: AdIdentity,
    val primarySdkName: String?,
    val primarySdkVersion: String?,
    val mediationAdapterVersion: String?
) {
    /**
     * Replaces the generated data-class text, so the printed name is SCSCustomerFeedbackInfo and
     * primarySdkFlag is labelled isPrimarySdk; null optional fields print as null.
     */
    override fun toString(): String {
        return "SCSCustomerFeedbackInfo(siteId=$siteId, pageIdOrName=$pageIdOrName, formatId=$formatId" +
            ", keywordTargeting=$keywordTargeting, formatType=$formatType, networkId=$networkId, insertionId=$insertionId" +
            ", extraParameters=$extraParameters, sdkName=$sdkName, sdkVersion=$sdkVersion, sdkVersionId=$sdkVersionId" +
            ", isPrimarySdk=$primarySdkFlag, identity=$identity, primarySdkName=$primarySdkName, primarySdkVersion=$primarySdkVersion" +
            ", mediationAdapterVersion=$mediationAdapterVersion)"
    }
}
