package app.ad2

import app.error.AdNetworkException

/**
 * Data model to store all mediation ad parameters from [Ad2] `vast`.
 *
 * @param mediationAdapterClassName Class name of the mediation adapter.
 * @param sdkId The mediated SDK ID. Optional.
 * @param sdkName The mediated SDK name. Optional.
 * @param serverSideParametersString The server side parameters string.
 * @param clientSideParameters The client side parameters. Optional.
 */
data class MediationAd(
    val mediationAdapterClassName: String,
    val sdkId: Int?,
    val sdkName: String?,
    val serverSideParametersString: String,
    val clientSideParameters: Map<*, *>?
) {

    companion object {
        /**
         * Creates [MediationAd] from [Ad2] `vast`.
         * @throws [AdNetworkException] When a compulsory property is missing (mediation class name or server side parameters).
         */
        fun create(ad: Ad2): MediationAd {
            // The adapter class name and the server side parameters are the only required fields,
            // and a missing one throws instead of building a partial ad.
            val adapterClassName: String = ad.mediationAdapterClassName()
                ?: throw AdNetworkException("Invalid mediation ad: missing mediation adapter class name.")
            val serverSideParametersString: String = ad.serverSideParametersString()
                ?: throw AdNetworkException("Invalid mediation ad: missing server side parameters string.")
            // The SDK ID, SDK name and client side parameters are passed through as they are and
            // may be null.
            return MediationAd(
                adapterClassName,
                ad.sdkId(),
                ad.sdkName(),
                serverSideParametersString,
                ad.clientSideParameters()
            )
        }
    }
}
